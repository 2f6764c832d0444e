/*
 * Durations in milliseconds; MINUTE is 60 * 1000 = 60000.
 */
package com.alroza.utility;

public class Time {
	
	public final static long SECOND = 1000;
	public final static long MINUTE = 60 * SECOND;
}
