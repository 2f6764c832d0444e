/*
 * Stops the watchdog service on Windows by launching a .cmd script from one lazily created, shared
 * instance, and reports whether the launch succeeded.
 */
package com.alroza.utility.os.power;

import com.alroza.utility.Logger;

import java.io.IOException;

public class StopWatchdogServiceWin implements StopWatchdogService {
    
    private static volatile StopWatchdogServiceWin instance = null; 

    public static StopWatchdogServiceWin getInstance() {
        // Double-checked locking, so only one instance is created; volatile makes it fully visible
        // to other threads.
        if (instance != null) {
            return instance;
        }
        synchronized(StopWatchdogServiceWin.class) {
            if (instance == null) {
                instance = new StopWatchdogServiceWin();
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
         * Stop the watchdog service. 
         */
        try {
            // The path is resolved against the working directory, and true means only that the
            // process was started, not that the service stopped.
            Runtime.getRuntime().exec("./bin/stopWatchdogService.cmd");
            return true;
        } catch (IOException e) {
            Logger.println("invoke stop watchdog service fail: " + e.getMessage());
            return false;
        }
    }

}
