/*
 * Holds a boolean that tells its awarer before each real change and calls done afterward; store
 * and restore copy the value through an XML node's text.
 */
package com.alroza.utility.awarer;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * 被关注的对象
 **/
public class BoolValue extends Notice {
	
	//内容
	protected boolean value;
	
	public synchronized boolean value(){
		return value;
	}

	//实现关注
	public synchronized void setValue(boolean b){
		//only when the value changes, it will be set
		if(b==value){
			return;
		}
		
		//在旧值被刷新前，notice相关关注者
		if (awarer!=null) try {
			// The listener's answer and any exception are ignored, so a refusing or failing
			// listener does not stop the change.
			awarer.onChanged(value, b);
		} catch (Exception e) {}
		value=b;
		if (awarer!=null) awarer.done();
	}
	
	//不通知refresher。
	public class ReadOnly extends BoolValue{
		@Override
		public synchronized void setValue(boolean b) {}
	}
	
	public void store(Node node, Document doc){
		try{
			node.setTextContent(String.valueOf(value));
		}catch(DOMException e){}
	}
	
	public void restore(Node node){
		// Any text other than "true", in any letter case, restores false.
		value=Boolean.valueOf(node.getTextContent());
	}

	@Override
	public String toString() {
		return "BoolValue [value=" + value + "]";
	}

}
