package com.alroza.utility.awarer;

/**
 * 被关注的对象
 **/
public interface AwareNotice {
	//置入关注者
	public void setAwarer(VaryAwarer varyAwarer);
}
