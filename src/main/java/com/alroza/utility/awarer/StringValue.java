/*
 * Holds a String that tells its awarer before each real change and calls done afterward. setValue
 * drops null writes, while setUnwareValue accepts any value without notifying.
 */
package com.alroza.utility.awarer;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * 被关注的对象
 **/
public class StringValue extends Notice {
	//内容
	protected String value;
	
	public StringValue() {
	
	}
	
	public synchronized String value(){
		return value;
	}
	
	//实现关注
	public synchronized void setValue(String s){
		//only when the value changes, it will be set; null is ignored
		if(s==null || s.equals(value)){
			return;
		}
		//在旧值被刷新前，notice相关关注者
		if (awarer!=null) try {
			// value starts as null, so the first real write passes null as elder; a failing
			// listener does not block the change.
			awarer.onChanged(value, s);
		} catch (Exception e) {}
		value=s;
		if (awarer!=null) awarer.done();
	}

	//不通知noticer。
	public class ReadOnly extends StringValue{
		@Override
		public synchronized void setValue(String s) {
		}
	}
	
	//不通知关注者
	public synchronized void setUnwareValue(String s){
		value=s;
	}

	public void store(Node node, Document doc){
		try{
			node.setTextContent(value);
		}catch(DOMException e){}
	}
	public void store(Node node, Document doc,boolean encrypt){
		try{
			node.setTextContent(value);
		}catch(DOMException e){}
	}
	
	public void restore(Node node){
		// Restoring bypasses listeners and sets an empty string when the node has no text.
		value=node.getTextContent();
	}
	public void restore(Node node, boolean encrypt){
		value=node.getTextContent();
	}

	@Override
	public String toString() {
		return "StringValue [value=" + value + "]";
		
	}
}
