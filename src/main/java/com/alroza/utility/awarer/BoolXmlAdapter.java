/*
 * Maps BoolValue to and from Boolean for JAXB; unmarshal calls setValue on a fresh instance, which
 * has no awarer to notify.
 */
package com.alroza.utility.awarer;

import jakarta.xml.bind.annotation.adapters.XmlAdapter;

public class BoolXmlAdapter extends XmlAdapter<Boolean, BoolValue>{
	/**
	 * 转为xml
	 */
	@Override
	public Boolean marshal(BoolValue b) throws Exception {
		return b.value();
	}

	/**
	 * 转为java对象
	 */
	@Override
	public BoolValue unmarshal(Boolean b) throws Exception {
		BoolValue bv=new BoolValue();
		bv.setValue(b);
		return bv;
	}
}
