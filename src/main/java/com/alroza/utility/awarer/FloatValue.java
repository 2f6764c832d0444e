/*
 * Holds a Float that tells its awarer before each change and calls done afterward. setUnwareValue
 * writes without notifying, and store and restore move the value through an XML node's text.
 */
package com.alroza.utility.awarer;

import com.alroza.utility.Logger;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * 被关注的对象
 **/
public class FloatValue extends Notice {
	
	//内容
	protected Float value;
	
	public synchronized Float value(){
		return value;
	}

	//实现关注
	public synchronized void setValue(Float f){
		//only when the value changes, it will be set
		if(f.equals(value)){
			return;
		}
		
		//在旧值被刷新前，notice相关关注者
		if (awarer!=null) try {
			// value starts as null, so the first non-null write always counts as a change and the
			// listener sees elder as null.
			awarer.onChanged(value, f);
		} catch (Exception e) {}
		value=f;
		if (awarer!=null) awarer.done();
	}
	
	//不通知refresher。
	public class ReadOnly extends FloatValue{
		@Override
		public synchronized void setValue(Float f) {
		}
	}

	//不通知关注者
	public synchronized void setUnwareValue(Float n){
		value=n;
	}
	
	public void store(Node node, Document doc){
		try{
			node.setTextContent(String.valueOf(value));
		}catch(DOMException e){}
	}
	
	public void restore(Node node){
		// Unparseable text is logged and the old value is kept.
		try {
			value=Float.valueOf(node.getTextContent());
		} catch (NumberFormatException e) {
			Logger.println(e);
		}
	}

	@Override
	public String toString() {
		return "FloatValue [value=" + value + "]";
	}

}
