package com.alroza.utility.nutanix.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Prism's "vms" answer: the VMs stand in its "entities".
 */
public class NutanixVms {
	/**
	 * The list starts empty, so an answer without "entities" gives an empty list and no null check
	 * is needed.
	 */
	private List<NutanixVm> entities = new ArrayList<NutanixVm>();

	public List<NutanixVm> getEntities() {
		return entities;
	}
}
