/*
 * Java front end to the native wtsmsg library; every method below runs native code.
 */
package com.alroza.utility;

public class TerminalServiceMessage {

	static {
		// Runs once, at class initialization; if the library is missing, an UnsatisfiedLinkError
		// is thrown then.
		System.loadLibrary("wtsmsg");
	}

	public native void post(String title, String message, String name);
	public native void postServer(String server, String title, String message, String name);
	public native boolean stop();
	public native boolean start();
	public native boolean isRunning();
	public native boolean enable();
	public native boolean disable();
	public native boolean isDisabled();
}
