/*
 * Maps IntValue to and from Integer for JAXB; unmarshal uses setUnwareValue, so building the value
 * triggers no listener.
 */
package com.alroza.utility.awarer;

import jakarta.xml.bind.annotation.adapters.XmlAdapter;

public class IntXmlAdapter extends XmlAdapter<Integer, IntValue>{
	/**
	 * 转为xml
	 */
	@Override
	public Integer marshal(IntValue i) throws Exception {
		return i.value();
	}

	/**
	 * 转为java对象
	 */
	@Override
	public IntValue unmarshal(Integer i) throws Exception {
		IntValue iv=new IntValue();
		iv.setUnwareValue(i);
		return iv;
	}
}
