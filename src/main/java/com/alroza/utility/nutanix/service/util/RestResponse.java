package com.alroza.utility.nutanix.service.util;

import com.alroza.utility.Logger;

/**
 * The status code and body of one Prism REST call; a failed connection has code 0.
 */
public class RestResponse {
	/**
	 * Code 0 means the request never got an HTTP answer; any other value is the server's status.
	 */
	private final int responseCode;
	private final StringBuilder response;

	public RestResponse(int responseCode, String response) {
		this.responseCode = responseCode;
		// A null body is stored as empty text, so getResponse never returns null.
		this.response = new StringBuilder(response == null ? "" : response);
	}

	public int getResponseCode() {
		return responseCode;
	}

	/**
	 * Returns the held builder itself; a caller that appends to it changes this response.
	 */
	public StringBuilder getResponse() {
		return response;
	}

	public void errorPrint() {
		Logger.println(Logger.LEVEL_WRONG, "Nutanix REST response code: " + responseCode + ", response: " + response);
	}
}
