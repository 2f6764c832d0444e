/*
 * Mutable holder for one long, read and replaced through getValue and setValue.
 */
package com.alroza.utility;

public class SynchronizedLong {
	
	long l;
	
	public SynchronizedLong(long v) { l = v; }
	
	public long getValue() { return l; }
	public void setValue(long v) { l = v; }
}
