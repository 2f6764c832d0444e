/*
 * Turns the text of a RestResponse into model objects: each method runs the text through
 * JsonSanitizer to get well-formed JSON, then has a fresh Gson map it onto the target class. Any
 * exception on the way, such as a null response or JSON that Gson cannot map, is logged and null
 * is returned, so callers must check the result for null.
 */
package com.alroza.utility.nutanix.service.util;

import com.alroza.utility.Logger;
import com.alroza.utility.nutanix.model.NutanixProtectionDomains;
import com.alroza.utility.nutanix.model.NutanixVm;
import com.alroza.utility.nutanix.model.NutanixVms;
import com.google.gson.Gson;
import com.google.json.JsonSanitizer;

public class NutanixModelConverter {
	public static NutanixVms convertNutanixVms(RestResponse response) {
		Gson gson = new Gson();
		NutanixVms nutanixVms = null;
		try {
			String vaildJsonString = JsonSanitizer.sanitize(response.getResponse().toString());
			nutanixVms = gson.fromJson(vaildJsonString, NutanixVms.class);
		} catch (Exception e) {
			// Swallowed after logging, so the initial null becomes the result.
			Logger.println(e);
		}
		return nutanixVms;
	}

	public static NutanixVm convertNutanixVm(RestResponse response) {
		Gson gson = new Gson();
		NutanixVm nutanixVm = null;
		try {
			String vaildJsonString = JsonSanitizer.sanitize(response.getResponse().toString());
			nutanixVm = gson.fromJson(vaildJsonString, NutanixVm.class);
		} catch (Exception e) {
			Logger.println(e);
		}
		return nutanixVm;
	}

	public static NutanixProtectionDomains convertNutanixProtectionDomains(RestResponse response) {
		Gson gson = new Gson();
		NutanixProtectionDomains nutanixProtectionDomains = null;
		try {
			String vaildJsonString = JsonSanitizer.sanitize(response.getResponse().toString());
			nutanixProtectionDomains = gson.fromJson(vaildJsonString, NutanixProtectionDomains.class);
		} catch (Exception e) {
			Logger.println(e);
		}
		return nutanixProtectionDomains;
	}

}
