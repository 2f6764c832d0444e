/*
 * Reboots through a native method from the library named reboot, loaded when the class
 * initializes; the argument map is ignored.
 */
package com.alroza.utility.os.power;

import com.alroza.utility.Logger;

import java.util.Map;

public class RebootWin implements Shutdown {
	private static volatile RebootWin instance = null;

	static {
		// If the library cannot be loaded, class initialization fails with UnsatisfiedLinkError,
		// so the first getInstance call throws instead of returning.
		System.loadLibrary("reboot");
	}

    public static RebootWin getInstance() {
        RebootWin localRef = instance;
        if (null != localRef) {
            return localRef;
        }
        synchronized (RebootWin.class) {
            if (null == instance) {
               instance = new RebootWin();
            }
            return instance;
        }
    }

    private RebootWin() {

	}

    public native boolean invoke();

    public boolean invoke(Map<String, String> args) {
        Logger.println(Logger.LEVEL_TRACE, "rebootWin is invoking.");
    	return invoke();
    }

}
