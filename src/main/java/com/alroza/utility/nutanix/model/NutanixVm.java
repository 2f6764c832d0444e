/*
 * Gson-bound record of one VM: uuid and name map by field name, and powerState comes from the JSON
 * key power_state.
 */
package com.alroza.utility.nutanix.model;

import com.google.gson.annotations.SerializedName;

/**
 * One VM of Prism's "vms" answer.
 */
public class NutanixVm {
	private String uuid;
	private String name;
	@SerializedName("power_state")
	private String powerState;

	public String getUuid() {
		return uuid;
	}

	public String getName() {
		return name;
	}

	public String getPowerState() {
		return powerState;
	}
}
