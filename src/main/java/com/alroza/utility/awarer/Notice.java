/*
 * Base for observed values, holding the single listener that their setters notify.
 */
package com.alroza.utility.awarer;

/**被关注对象的基本实现
 *
 */
public class Notice implements AwareNotice {
	public VaryAwarer awarer;
	//被关注对象被注入侦听器
	@Override
	public void setAwarer(VaryAwarer varyAwarer){
		this.awarer=varyAwarer;
	}
}
