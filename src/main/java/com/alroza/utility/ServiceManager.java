/*
 * Java front end to the native srvmgr library; every method below runs native code.
 */
package com.alroza.utility;

public class ServiceManager {

	static {
		// Runs once, when the class is initialized; if the library cannot be found, an
		// UnsatisfiedLinkError is thrown at that point.
		System.loadLibrary("srvmgr");
	}

	public native boolean install(String servicename);
	public native boolean uninstall();
	public native boolean isInstalled();
	public native boolean stop(String processname);
	public native boolean start(String servicename);
	public native boolean isRunning();
	public native boolean enableAutoStart(String processname);
	public native boolean disableAutoStart();
	public native boolean isAutoStart();
}
