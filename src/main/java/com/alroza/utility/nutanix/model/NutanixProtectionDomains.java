package com.alroza.utility.nutanix.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Prism's "protection_domains" answer: the domains stand in its "entities".
 */
public class NutanixProtectionDomains {
	/**
	 * The list starts empty, so an answer parsed without "entities" yields an empty list rather
	 * than null.
	 */
	private List<NutanixProtectionDomain> entities = new ArrayList<NutanixProtectionDomain>();

	public List<NutanixProtectionDomain> getEntities() {
		return entities;
	}
}
