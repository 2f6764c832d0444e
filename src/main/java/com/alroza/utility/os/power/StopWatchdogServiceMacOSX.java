/*
 * Stops the watchdog service on macOS with the same shell script as on Linux, from one lazily
 * created, shared instance, and reports whether the launch succeeded.
 */
package com.alroza.utility.os.power;

import com.alroza.utility.Logger;

import java.io.IOException;

public class StopWatchdogServiceMacOSX implements StopWatchdogService {
    
    private static volatile StopWatchdogServiceMacOSX instance = null; 

    public static StopWatchdogServiceMacOSX getInstance() {
        // Double-checked locking, so only one instance is created; volatile makes it fully visible
        // to other threads.
        if (instance != null) {
            return instance;
        }
        synchronized(StopWatchdogServiceMacOSX.class) {
            if (instance == null) {
                instance = new StopWatchdogServiceMacOSX();
            }
            return instance;
        }
    }

    @Override
    /* (non-Javadoc)
     * See interface for description
     */
    public boolean invoke() {
        /** 
         * Stop watchdog service.
         */
        try {
            // The path is resolved against the working directory, and true means only that the
            // process was started, not that the service stopped.
            Runtime.getRuntime().exec("./bin/stopWatchdogService.sh");
            return true;
        } catch (IOException e) {
            Logger.println("invoke stop watchdog service fail: " + e.getMessage());
            return false;
        }
    }

}
