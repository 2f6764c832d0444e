/*
 * Holds a long that tells its awarer before each real change and calls done afterward.
 * setUnwareValue skips both, and store and restore go through an XML node's text.
 */
package com.alroza.utility.awarer;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * 被关注的对象
 **/
public class LongValue extends Notice {
	//内容
	protected long value;
	
	public synchronized long value(){
		return value;
	}

	//实现关注
	public synchronized void setValue(long l){
		//only when the value changes, it will be set
		if(l==value){
			return;
		}
		
		//在旧值被刷新前，notice相关关注者
		if (awarer!=null) try {
			// Listener answers and exceptions are ignored, so the write always goes through.
			awarer.onChanged(value, l);
		} catch (Exception e) {}
		value=l;
		if (awarer!=null) awarer.done();
	}
	
	//不通知refresher。
	public class ReadOnly extends LongValue{
		@Override
		public synchronized void setValue(long l) {
		}
	}
	
	//不通知关注者
	public synchronized void setUnwareValue(long n){
		value=n;
	}
	
	public void store(Node node, Document doc){
		try{
			node.setTextContent(String.valueOf(value));
		}catch(DOMException e){}
	}
	
	public void restore(Node node){
		// Unlike IntValue, non-numeric text here throws NumberFormatException to the caller.
		value=Long.valueOf(node.getTextContent());
	}

	@Override
	public String toString() {
		return "LongValue [value=" + value + "]";
	}
	
	

}
