/*
 * Loads the msgrmgr native library at class initialization; each boolean method here is
 * implemented in that library.
 */
package com.alroza.utility;

public class MessengerServiceManager {
    static{
        System.loadLibrary("msgrmgr");
    }

    public native boolean enable();
    public native boolean disable();
    public native boolean start();
    public native boolean stop();
    public native boolean isRunning();
    public native boolean isDisabled();
}
