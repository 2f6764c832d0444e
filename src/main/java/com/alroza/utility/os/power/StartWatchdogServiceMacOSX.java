/*
 * Starts the watchdog service on macOS by launching the same shell script as on Linux, from one
 * lazily created, shared instance.
 */
package com.alroza.utility.os.power;

import com.alroza.utility.Logger;

import java.io.IOException;

public class StartWatchdogServiceMacOSX implements StartWatchdogService {
    
    private static volatile StartWatchdogServiceMacOSX instance = null; 

    public static StartWatchdogServiceMacOSX getInstance() {
        // Double-checked locking, so only one instance is created; volatile makes it fully visible
        // to other threads.
        if (instance != null) {
            return instance;
        }
        synchronized(StartWatchdogServiceMacOSX.class) {
            if (instance == null) {
                instance = new StartWatchdogServiceMacOSX();
            }
            return instance;
        }
    }

    @Override
    /* (non-Javadoc)
     * See interface for description
     */
    public boolean invoke() {
        try {
            // The path is resolved against the working directory, and true means only that the
            // process started; its exit status is ignored.
            Runtime.getRuntime().exec("./bin/startWatchdogService.sh");
            return true;
        } catch (IOException e) {
            Logger.println("invoke start watchdog service fail: " + e.getMessage());
            return false;
        }
    }

}
