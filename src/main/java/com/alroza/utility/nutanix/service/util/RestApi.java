/*
 * Builds each Prism v2 request from the stored address and credentials and returns its status and
 * body as a RestResponse. getInstance creates one instance lazily, using double-checked locking on
 * a volatile field. setAuthData has to run before restCall, because restCall reads ip, username
 * and password exactly as they stand. Both methods are synchronized on the instance, so requests
 * run one at a time and a credential change cannot land in the middle of a request. No exception
 * leaves restCall: each one is logged and returned as response code 0 with its message as the
 * body.
 */
package com.alroza.utility.nutanix.service.util;

import com.alroza.utility.IdleResourceUtil;
import com.alroza.utility.Logger;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.Base64;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * Client of a cluster's Prism REST API v2. One shared instance holds the cluster's address and
 * credentials that every NutanixService call uses.
 */
public class RestApi {
	public static final int PRISM_PORT = 9440;
	public static final String BASE_PATH = "/PrismGateway/services/rest/v2.0/";

	private String ip;
	private String username;
	private String password;

	/**
	 * volatile lets the unlocked first read in getInstance see a fully built instance.
	 */
	private static volatile RestApi instance = null;

	public static RestApi getInstance() {
		// The field is read once into a local, so the common path costs a single volatile read.
		RestApi result = instance;
		if (result != null) {
			return result;
		}
		synchronized (RestApi.class) {
			if (instance == null) {
				instance = new RestApi();
			}
			return instance;
		}
	}

	public synchronized void setAuthData(String ip, String username, String password) {
		this.ip = ip;
		this.username = username;
		this.password = password;
	}

	/**
	 * Sends the request with HTTP Basic authentication and the JSON body, if any. Prism's
	 * self-signed certificate is accepted. A failed connection gives response code 0.
	 */
	public synchronized RestResponse restCall(String subUrl, String body, String method) {
		HttpsURLConnection conn = null;
		IdleResourceUtil idleResourceUtil = new IdleResourceUtil();
		OutputStream out = null;
		InputStream in = null;
		try {
			// subUrl is appended directly after BASE_PATH's trailing slash, and the port is always
			// 9440.
			URL url = new URL("https://" + ip + ":" + PRISM_PORT + BASE_PATH + subUrl);
			conn = (HttpsURLConnection) url.openConnection();
			// A fresh TLS context is built for every call. Its checks accept any certificate
			// chain, and the host name verifier accepts any name, so Prism's self-signed
			// certificate does not fail the handshake.
			conn.setSSLSocketFactory(trustAllContext().getSocketFactory());
			conn.setHostnameVerifier((hostname, session) -> true);
			// 3 s to connect and 30 s per read; a timeout throws and so comes back as code 0.
			conn.setConnectTimeout(3000);
			conn.setReadTimeout(30000);
			conn.setRequestMethod(method);
			String auth = Base64.getEncoder().encodeToString((username + ":" + password).getBytes(StandardCharsets.UTF_8));
			conn.setRequestProperty("Authorization", "Basic " + auth);
			conn.setRequestProperty("Accept", "application/json");
			// Only a non-empty body turns on output and sets the JSON content type; a null or
			// empty body sends the request with no body.
			if (body != null && !body.isEmpty()) {
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/json");
				out = conn.getOutputStream();
				out.write(body.getBytes(StandardCharsets.UTF_8));
				out.flush();
			}
			// This call sends the request and reads the status line.
			int code = conn.getResponseCode();
			in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
			// Codes of 400 and above read the error stream, which can be null; a null stream gives
			// an empty body instead of an exception.
			String text = in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
			return new RestResponse(code, text);
		} catch (Exception e) {
			Logger.println(e);
			// String.valueOf turns a null exception message into the text null.
			return new RestResponse(0, String.valueOf(e.getLocalizedMessage()));
		} finally {
			// cleanUp skips null, so streams that were never opened are passed over; disconnect
			// runs after both streams are closed.
			idleResourceUtil.cleanUp(out);
			idleResourceUtil.cleanUp(in);
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private SSLContext trustAllContext() throws Exception {
		TrustManager[] trustAll = new TrustManager[] { new X509TrustManager() {
			@Override
			public X509Certificate[] getAcceptedIssuers() {
				return new X509Certificate[0];
			}

			@Override
			public void checkClientTrusted(X509Certificate[] certs, String authType) {
			}

			@Override
			public void checkServerTrusted(X509Certificate[] certs, String authType) {
			}
		} };
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(null, trustAll, new SecureRandom());
		return context;
	}
}
