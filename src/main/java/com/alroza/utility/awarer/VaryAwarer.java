/*
 * Base listener for value changes. Each onChanged overload throws OmitOnChangeMethodException
 * unless it is overridden, so a subclass overrides only the types it watches. The boolean result
 * tells a chain such as LinkedVaryAwarer whether to continue; remove and done are empty hooks.
 */
package com.alroza.utility.awarer;

import java.util.ArrayList;

/***
 * 关注
 * 适用于单目的侦听
 *
 */
public abstract class VaryAwarer {

	// 观察
	public boolean onChanged(boolean elder, boolean newer) throws OmitOnChangeMethodException
	{
		// The value setters catch this exception, so an overload that is not overridden simply
		// skips notification there.
		throw new OmitOnChangeMethodException("boolean OnChange(boolean,boolean) not be implemented");
	}
	public boolean onChanged(Float elder, Float newer) throws OmitOnChangeMethodException
	{
		throw new OmitOnChangeMethodException("boolean OnChange(Float,Float) not be implemented");
	}
	public boolean onChanged(int elder, int newer) throws OmitOnChangeMethodException
	{
		throw new OmitOnChangeMethodException("boolean OnChange(int,int) not be implemented");
	}
	public boolean onChanged(long elder, long newer) throws OmitOnChangeMethodException
	{
		throw new OmitOnChangeMethodException("boolean OnChange(long,long) not be implemented");
	}
	public boolean onChanged(String elder, String newer) throws OmitOnChangeMethodException
	{
		throw new OmitOnChangeMethodException("boolean OnChange(String,String) not be implemented");
	}
	public boolean onChanged(ArrayList<Integer> elder, ArrayList<Integer> newer) throws OmitOnChangeMethodException
	{
		// LinkedVaryAwarer and YesVaryAwarer do not override this list overload, so it still
		// throws for them.
		throw new OmitOnChangeMethodException("boolean OnChange(int list,int list) not be implemented");
	}
	
	//关注者的删除
	public void remove(){}
	
	//被关注对象完成一轮刷新
	public void done(){}
	
	//yesaware永远为true
	public static final YesVaryAwarer YES=new YesVaryAwarer();

}
