/*
 * Restarts the service by running ./bin/restartService.cmd relative to the JVM working directory;
 * an IOException from exec is logged by its message and turned into false.
 */
package com.alroza.utility.os.power;

import com.alroza.utility.Logger;

import java.io.IOException;

public class RestartServiceWin implements RestartService
{

    private static volatile RestartServiceWin instance = null;

    /**
     * The volatile read skips the lock once the instance exists, and the second check inside the
     * lock stops two threads from both constructing it.
     */
    public static RestartServiceWin getInstance ()
    {
        RestartServiceWin localRef = instance;
        if (null != localRef) {
            return localRef;
        }

        synchronized (RestartServiceWin.class) {
            if (null == instance) {
               instance = new RestartServiceWin();
            }
            return instance;
        }

    }

    public boolean invoke() {
        try {
            Runtime.getRuntime().exec("./bin/restartService.cmd");
            return true;
        } catch (IOException e) {
            Logger.println("invoke restart service fail: " + e.getMessage());
            return false;

        }
    }

}
