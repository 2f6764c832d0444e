/*
 * Follows the same connect, read and cookie flow as the HTTP handler over HttpsURLConnection, and
 * adds getResponseCode. Every connect overload first calls initSSL, which stores a new socket
 * factory in the sslSocketFactory field and returns a hostname verifier. Both are set on the
 * connection before the request method. The fields u, uc and httpc are then read by getResponse,
 * getResponseCode, getCookie and disConnect, so these need a prior successful connect. The
 * overloads that take a body write it as UTF-8 and, in finally, pass the writer, the buffer and
 * the raw stream to IdleResourceUtil.
 */
package com.alroza.utility.net;

import com.alroza.utility.IdleResourceUtil;
import com.alroza.utility.Logger;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

public class HttpsConnectHandler {
	private URL u;
	private URLConnection uc;
	private HttpsURLConnection httpc;
	/**
	 * Starts as the JVM's default factory and is replaced by initSSL on each connect. If the
	 * context setup throws, it keeps whatever value it last held.
	 */
	private SSLSocketFactory sslSocketFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
	
	/**
	 * Caches the last status read, so getResponseCode returns 0 until a read succeeds, and on a
	 * failed read it returns the earlier value.
	 */
	int responseCode = 0;

	public static final int HTTP_OK = 200;

	public static final String REQUEST_METHOD_GET = "GET";
	public static final String REQUEST_METHOD_POST = "POST";

	public boolean connect(String url, String requestMethod) {
		try {
			// Called first so that the sslSocketFactory field already holds the new factory when
			// it is set on the connection below.
			HostnameVerifier hv = initSSL();
			
			u = new URL(url);
			uc = u.openConnection();
			httpc = (HttpsURLConnection) uc;
			httpc.setSSLSocketFactory(sslSocketFactory);
			httpc.setHostnameVerifier(hv);
			httpc.setRequestMethod(requestMethod);
			// The same three-second connect timeout as the HTTP handler, written here as a
			// literal.
			httpc.setConnectTimeout(3000);
			httpc.connect();
			return true;
		} catch (MalformedURLException e) {
			Logger.println(Logger.LEVEL_WRONG, e.getLocalizedMessage());
		} catch (IOException e) {
		}
		return false;
	}
	
	/**
	 * HTTP Post
	 * @param requestMethod REQUEST_METHOD_POST
	 */
	public boolean connect(String url, String requestMethod, String output) {
		OutputStreamWriter out = null;
		OutputStream raw = null;
		BufferedOutputStream buffered = null;
		IdleResourceUtil idleResourceUtil = new IdleResourceUtil();
		try {
			HostnameVerifier hv = initSSL();
			
			u = new URL(url);
			uc = u.openConnection();
			httpc = (HttpsURLConnection) uc;
			httpc.setDoOutput(true);
			httpc.setSSLSocketFactory(sslSocketFactory);
			httpc.setHostnameVerifier(hv);
			httpc.setRequestMethod(requestMethod);
			httpc.setConnectTimeout(3000);
			
			httpc.connect();

			raw = httpc.getOutputStream();
			buffered = new BufferedOutputStream(raw);
			out = new OutputStreamWriter(buffered, "UTF-8");
			out.write(output);
			out.flush();
			out.close();
			return true;
		} catch (MalformedURLException e) {
			Logger.println(Logger.LEVEL_WRONG, e.getLocalizedMessage());
		} catch (IOException e) {
		}
		finally {
			// Closes in order: writer, then buffer, then raw stream. On success the writer was
			// closed above, and closing an OutputStreamWriter also closes the streams it wraps. On
			// failure, only the streams built before the error are non-null.
			idleResourceUtil.cleanUp(out);
			idleResourceUtil.cleanUp(buffered);
			idleResourceUtil.cleanUp(raw);
		}
		return false;
	}

	/**
	 * HTTP Post with Cookie
	 * 
	 * @param requestMethod REQUEST_METHOD_POST
	 */
	public boolean connect(String url, String requestMethod, String output, String cookie) {
		OutputStreamWriter out = null;
		OutputStream raw = null;
		OutputStream buffered = null;
		IdleResourceUtil idleResourceUtil = new IdleResourceUtil();
		try {
			HostnameVerifier hv = initSSL();
			u = new URL(url);
			uc = u.openConnection();
			httpc = (HttpsURLConnection) uc;
			httpc.setDoOutput(true);
			httpc.setSSLSocketFactory(sslSocketFactory);
			httpc.setHostnameVerifier(hv);
			httpc.setRequestMethod(requestMethod);
			// Request properties must be set before connect, so the cookie goes in here.
			setCookie(cookie);
			httpc.setConnectTimeout(3000);

			httpc.connect();

			raw = httpc.getOutputStream();
			buffered = new BufferedOutputStream(raw);
			out = new OutputStreamWriter(buffered, "UTF-8");
			out.write(output);
			out.flush();
			out.close();
			return true;
		} catch (MalformedURLException e) {
			Logger.println(Logger.LEVEL_WRONG, e.getLocalizedMessage());
		} catch (IOException e) {
		}
		finally {
			idleResourceUtil.cleanUp(out);
			idleResourceUtil.cleanUp(buffered);
			idleResourceUtil.cleanUp(raw);
		}
		return false;
	}

	public void disConnect() {
		httpc.disconnect();
	}

	public InputStream getResponse() {
		try {
			InputStream in = httpc.getInputStream();
			return new BufferedInputStream(in);
		} catch (IOException e) {
		}
		return null;
	}
	
	public int getResponseCode() {
		try {
			// If the request has not been sent yet, reading the status sends it.
			responseCode = httpc.getResponseCode();
		} catch (IOException e) {
		}
		return responseCode;
	}

	public String getCookie() {
		String headerName = null;
		// Starts at index 1 because index 0 is the status line, whose key is null and would stop
		// the loop at once. Returns only the first Set-Cookie value.
		for (int i = 1; (headerName = uc.getHeaderFieldKey(i)) != null; i++) {
			if (headerName.equalsIgnoreCase("Set-Cookie")) {
				return httpc.getHeaderField(i);
			}
		}
		return null;
	}

	private void setCookie(String cookie) {
		if (cookie != null) {
			httpc.setRequestProperty("Cookie", cookie);
		}
	}

	private HostnameVerifier initSSL() {
		TrustManager[] trustAllCerts = new TrustManager[] { new X509TrustManager() {

			@Override
			public X509Certificate[] getAcceptedIssuers() {
				return null;
			}

			@Override
			public void checkClientTrusted(X509Certificate[] certs, String authType) {
				isClientTrusted(certs);
			}

			@Override
			public void checkServerTrusted(X509Certificate[] certs, String authType) {
				isServerTrusted(certs);
			}

			public boolean isServerTrusted(X509Certificate[] certs) {
				// accept all
				return true;
			}

			public boolean isClientTrusted(X509Certificate[] certs) {
				// accept all
				return true;
			}

		} };

		try {
			// Install the all-trusting trust manager on this handler's connections only
			SSLContext sc = SSLContext.getInstance("SSL");
			sc.init(null, trustAllCerts, new SecureRandom());
			// This writes the handler's field, which is how the connect methods pick up the new
			// factory after calling initSSL.
			sslSocketFactory = sc.getSocketFactory();
		} catch (Exception e) {
		}
		HostnameVerifier hv = new HostnameVerifier() {

			@Override
			public boolean verify(String urlHostName, SSLSession session) {
				return true;
			}
		};
		// This sets a JVM-wide system property, and it is set again on every connect.
		System.setProperty("java.protocol.handler.pkgs", "javax.net.ssl");
		return hv;
	}
	
}
