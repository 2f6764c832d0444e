/*
 * Shuts a Windows machine down through a native call: loading the class loads the "shutdown"
 * library, and getInstance hands out one shared instance. invoke(Map) logs a trace line, calls the
 * native invoke(), and logs an error when that returns false.
 */
package com.alroza.utility.os.power;

import com.alroza.utility.Logger;

import java.util.Map;

public class ShutdownWin implements Shutdown {
    
    private static volatile ShutdownWin instance = null; 

    static {
        // If the library can't be found, class initialization throws, so getInstance fails as
        // well.
        System.loadLibrary("shutdown");
    }
    
    public static ShutdownWin getInstance() {
        if (instance != null) {
            return instance;
        }
        synchronized(ShutdownWin.class) {
            if (instance == null) {
                instance = new ShutdownWin();
            }
            return instance;
        }
    }

    /** 
     * Constructor
     */
    private ShutdownWin() {
    }

    public native boolean invoke();
    
    @Override
    /* (non-Javadoc)
     * See interface for description
     */
    public boolean invoke(Map<String, String> params) {
        Logger.println(Logger.LEVEL_TRACE, "shutdownWin is invoking.");

        if (invoke()) {
            return true;
        }
        
        Logger.println("shutdownWin invoke failed");
        return false;
    }

}
