/*
 * Mutable holder for one boolean, read and replaced through getValue and setValue.
 */
package com.alroza.utility;

public class SynchronizedBoolean {
	
	boolean b;
	
	public SynchronizedBoolean(boolean v) { b = v; }
	
	public boolean getValue() { return b; }
	public void setValue(boolean v) { b = v; }
}
