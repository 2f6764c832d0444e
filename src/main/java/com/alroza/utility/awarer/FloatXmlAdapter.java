/*
 * Maps FloatValue to and from Float for JAXB; unmarshal uses setUnwareValue, so building the
 * instance makes no listener calls and may leave it holding null.
 */
package com.alroza.utility.awarer;

import jakarta.xml.bind.annotation.adapters.XmlAdapter;

public class FloatXmlAdapter extends XmlAdapter<Float, FloatValue>{
	/**
	 * 转为xml
	 */
	@Override
	public Float marshal(FloatValue f) throws Exception {
		return f.value();
	}

	/**
	 * 转为java对象
	 */
	@Override
	public FloatValue unmarshal(Float f) throws Exception {
		FloatValue fv=new FloatValue();
		fv.setUnwareValue(f);
		return fv;
	}
}
