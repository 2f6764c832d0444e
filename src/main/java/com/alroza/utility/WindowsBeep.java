/*
 * Wraps a native beep call, loading the winbeep library when the class initializes.
 */
package com.alroza.utility;

public class WindowsBeep {
	
	static {
		System.loadLibrary("winbeep");
	}
	public native boolean beep();
}
