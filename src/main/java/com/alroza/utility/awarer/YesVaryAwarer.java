/*
 * Listener that accepts every boolean, int, long and String change; Float and list changes still
 * throw from VaryAwarer.
 */
package com.alroza.utility.awarer;

/***
 * 单目的永远返回true的侦听
 *
 */
public class YesVaryAwarer extends VaryAwarer{
	@Override
	public boolean onChanged(boolean elder, boolean newer) {
		return true;
	}
	@Override
	public boolean onChanged(int elder, int newer) {
		return true;
	
	}
	@Override
	public boolean onChanged(long elder, long newer) {
		return true;
	}
	@Override
	public boolean onChanged(String elder, String newer) {
		return true;
		
	}
}
