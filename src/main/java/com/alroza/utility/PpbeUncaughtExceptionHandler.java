package com.alroza.utility;

import java.util.logging.Level;

/**
 * Global exception handler.
 * Each uncaught exception is logged with the package logger temporarily
 * set to SEVERE level.
 */
public class PpbeUncaughtExceptionHandler implements
		Thread.UncaughtExceptionHandler {
	
	private volatile static PpbeUncaughtExceptionHandler instance;
	
	/**
	 * Double-checked locking; the volatile field makes sure another thread never sees a half-built
	 * instance.
	 */
	public static PpbeUncaughtExceptionHandler getInstance() {
		PpbeUncaughtExceptionHandler result = instance;
		if (result != null)
			return result;
		
		synchronized (PpbeUncaughtExceptionHandler.class) {
			if (instance == null) {
				instance = new PpbeUncaughtExceptionHandler();
			}
			return instance;
		}
	}

	@Override
	public synchronized void uncaughtException(Thread t, Throwable e) {
		// Logging is forced to SEVERE only for this one call; concurrent uncaught exceptions wait
		// their turn, so the level is always put back.
		Level oriLevel = java.util.logging.Logger.getLogger("com.alroza").getLevel();
		java.util.logging.Logger.getLogger("com.alroza").setLevel(Level.SEVERE);
		Logger.println(e);
		java.util.logging.Logger.getLogger("com.alroza").setLevel(oriLevel);
	}
}
