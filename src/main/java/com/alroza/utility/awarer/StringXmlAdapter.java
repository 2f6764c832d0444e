/*
 * Maps StringValue to and from String for JAXB; marshal writes a null value as an empty string,
 * and unmarshal sets the text without notifying listeners.
 */
package com.alroza.utility.awarer;

import jakarta.xml.bind.annotation.adapters.XmlAdapter;

/***
 * StringValue与jaxb的对应协助
 *
 */
public class StringXmlAdapter extends XmlAdapter<String, StringValue>{
	/**
	 * 转为xml
	 */
	@Override
	public String marshal(StringValue s) throws Exception {
		if (s.value()==null) return "";
		return s.value();
	}

	/**
	 * 转为java对象
	 */
	@Override
	public StringValue unmarshal(String s) throws Exception {
		StringValue sv=new StringValue();
		sv.setUnwareValue(s);
		return sv;
	}
}
