package com.alroza.utility.awarer;

import jakarta.xml.bind.annotation.adapters.XmlAdapter;

public class FloatXmlAdapter extends XmlAdapter<Float, FloatValue>{
	/**
	 * 转为xml
	 */
	@Override
	public Float marshal(FloatValue i) throws Exception {
		return i.value();
	}

	/**
	 * 转为java对象
	 */
	@Override
	public FloatValue unmarshal(Float i) throws Exception {
		FloatValue iv=new FloatValue();
		// Uses the silent setter so unmarshalling never notifies.
		iv.setUnwareValue(i);
		return iv;
	}
}
