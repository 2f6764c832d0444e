/*
 * Builds relative REST paths and request bodies for cluster, VM and protection domain operations,
 * and sends each one through the shared RestApi instance, handing its RestResponse back unchanged.
 * Queries use GET with an empty body, and state changes use POST. The shutdown, power-off, async
 * and metro methods only fix arguments of setVmPowerState or getProtectionDomains.
 */
package com.alroza.utility.nutanix.service;

import com.alroza.utility.nutanix.service.util.RestApi;
import com.alroza.utility.nutanix.service.util.RestResponse;

import java.text.MessageFormat;

public class NutanixService {
	public static RestResponse getCluster(String uuid) {
		String subUrl = MessageFormat.format("clusters/{0}", uuid);
		RestApi obj = RestApi.getInstance();
		return obj.restCall(subUrl, "", "GET");
	}

	public static RestResponse getClusters() {
		RestApi obj = RestApi.getInstance();
		return obj.restCall("clusters", "", "GET");
	}

	public static RestResponse getVms(boolean includeVmDiskConfig, boolean includeVmNicConfig) {
		RestApi obj = RestApi.getInstance();
		// Booleans concatenate as true or false, so getVms(true, false) requests
		// vms?include_vm_disk_config=true&include_vm_nic_config=false.
		return obj.restCall("vms?include_vm_disk_config=" + includeVmDiskConfig + "&include_vm_nic_config=" + includeVmNicConfig, "", "GET");
	}

	public static RestResponse getVm(String uuid) {
		String subUrl = MessageFormat.format("vms/{0}", uuid);
		RestApi obj = RestApi.getInstance();
		return obj.restCall( subUrl, "", "GET");
	}

	public static RestResponse setVmPowerState(String uuid, String powerState) {
		String subUrl = MessageFormat.format("vms/{0}/set_power_state", uuid);
		RestApi obj = RestApi.getInstance();
		// The JSON body is concatenated by hand, carrying the transition and repeating the uuid as
		// name; powerOffVm("abc") sends { "transition":"OFF", "name":"abc"}.
		String body = "{ \"transition\":\""+powerState+"\", \"name\":\""+uuid+"\"}";
		return obj.restCall(subUrl, body, "POST");
	}

	public static RestResponse shutdownVm(String uuid) {
		return setVmPowerState(uuid, "ACPI_SHUTDOWN");
	}

	public static RestResponse powerOffVm(String uuid) {
		return setVmPowerState(uuid, "OFF");
	}

	public static RestResponse getProtectionDomains(boolean metroAvail, boolean includeDeleted) {
		RestApi obj = RestApi.getInstance();
		return obj.restCall("protection_domains?metro_avail="+metroAvail+"&include_deleted="+includeDeleted, "", "GET");
	}

	public static RestResponse getAsyncDrPds() {
		// Async DR domains are the ones listed with metro_avail=false; deleted domains are
		// excluded both here and in getMetroPds.
		return getProtectionDomains(false, false);
	}

	public static RestResponse setAsyncDrPdsDeactivate(String pdName) {
		String subUrl = MessageFormat.format("protection_domains/{0}/deactivate", pdName);
		RestApi obj = RestApi.getInstance();
		return obj.restCall(subUrl, "", "POST");
	}

	public static RestResponse getMetroPds() {
		return getProtectionDomains(true, false);
	}

	public static RestResponse setMetroPdsDisable(String pdName) {
		String subUrl = MessageFormat.format("protection_domains/{0}/metro_avail_disable", pdName);
		RestApi obj = RestApi.getInstance();
		return obj.restCall(subUrl, "", "POST");
	}

}
