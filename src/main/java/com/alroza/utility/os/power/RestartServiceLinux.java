/*
 * Restarts the service by launching ./bin/restartService.sh, returning true once exec returns and
 * false, after logging the message, when it throws IOException.
 */
package com.alroza.utility.os.power;

import com.alroza.utility.Logger;

import java.io.IOException;

public class RestartServiceLinux implements RestartService
{

    /**
     * Volatile for the unlocked first check in getInstance, which creates the instance once under
     * the class lock.
     */
    private static volatile RestartServiceLinux instance = null;

    public static RestartServiceLinux getInstance ()
    {
        RestartServiceLinux localRef = instance;
        if (null != localRef) {
            return localRef;
        }

        synchronized (RestartServiceLinux.class) {
            if (null == instance) {
               instance = new RestartServiceLinux();
            }
            return instance;
        }

    }

    public boolean invoke() {
        try {
            Runtime.getRuntime().exec("./bin/restartService.sh");
            return true;
        } catch (IOException e) {
            Logger.println("invoke restart service fail: " + e.getMessage());
            return false;

        }
    }

}
