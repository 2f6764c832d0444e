/*
 * Starts the watchdog service on Linux by launching a shell script from one lazily created, shared
 * instance.
 */
package com.alroza.utility.os.power;

import com.alroza.utility.Logger;

import java.io.IOException;

public class StartWatchdogServiceLinux implements StartWatchdogService {
    
    private static volatile StartWatchdogServiceLinux instance = null; 

    public static StartWatchdogServiceLinux getInstance() {
        // Double-checked locking, so only one instance is created; volatile makes it fully visible
        // to other threads.
        if (instance != null) {
            return instance;
        }
        synchronized(StartWatchdogServiceLinux.class) {
            if (instance == null) {
                instance = new StartWatchdogServiceLinux();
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
            // process was launched; its exit code is not read.
            Runtime.getRuntime().exec("./bin/startWatchdogService.sh");
            return true;
        } catch (IOException e) {
            // An IOException means the script could not be started at all.
            Logger.println("invoke start watchdog service fail: " + e.getMessage());
            return false;
        }
    }

}
