/*
 * Launches ./bin/restartService.sh to restart the service; true only means the process started,
 * since the script is not waited for.
 */
package com.alroza.utility.os.power;

import com.alroza.utility.Logger;

import java.io.IOException;

public class RestartServiceMacOSX implements RestartService
{

    private static volatile RestartServiceMacOSX instance = null;

    public static RestartServiceMacOSX getInstance ()
    {
        RestartServiceMacOSX localRef = instance;
        if (null != localRef) {
            return localRef;
        }

        synchronized (RestartServiceMacOSX.class) {
            if (null == instance) {
               instance = new RestartServiceMacOSX();
            }
            return instance;
        }
    }

    /**
     * Only IOException is caught; any other exception from exec, such as a SecurityException,
     * propagates to the caller.
     */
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
