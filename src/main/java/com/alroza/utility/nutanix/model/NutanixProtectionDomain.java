package com.alroza.utility.nutanix.model;

/**
 * One protection domain of Prism's "protection_domains" answer.
 */
public class NutanixProtectionDomain {
	/**
	 * There is no setter; the value comes only from the parsed JSON.
	 */
	private String name;

	public String getName() {
		return name;
	}

	@Override
	public String toString() {
		return "NutanixProtectionDomain [name=" + name + "]";
	}
}
