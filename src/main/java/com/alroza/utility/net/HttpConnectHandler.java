/*
 * Opens an HTTP connection and exposes its response body and first Set-Cookie header. Each connect
 * overload replaces the URL, raw connection and HttpURLConnection view held in fields, and
 * getResponse, getCookie and disConnect then read those fields, so they need a prior successful
 * connect. The overloads that take a body write it as UTF-8 after connecting. Failure is reported
 * as false, and only a malformed URL is logged.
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
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

public class HttpConnectHandler {

	private URL u;
	private URLConnection uc;
	private HttpURLConnection httpc;

	public static final String REQUEST_METHOD_GET = "GET";
	public static final String REQUEST_METHOD_POST = "POST";

	/**
	 * Milliseconds, because setConnectTimeout takes milliseconds, so 3000 is three seconds. It
	 * limits only the connect step, not reading.
	 */
	static final int CONNECT_TIMEOUT = 3000;

	/**
	 * Returns true once the connection is made. An IOException such as a refused connection or a
	 * timeout returns false without logging.
	 */
	public boolean connect(String url, String requestMethod) {
		try {
			u = new URL(url);
			uc = u.openConnection();
			// The cast holds for http and https URLs. Another scheme throws ClassCastException,
			// which neither catch handles.
			httpc = (HttpURLConnection) uc;
			httpc.setRequestMethod(requestMethod);
			httpc.setConnectTimeout(CONNECT_TIMEOUT);
			httpc.connect();
			return true;
		} catch (MalformedURLException e) {
			Logger.println(Logger.LEVEL_WRONG, e.getLocalizedMessage());
		} catch (IOException e) {
		}
		return false;
	}

	public void disConnect() {
		httpc.disconnect();
	}

	/**
	 * HttpURLConnection's getInputStream throws for error statuses such as 404, which makes this
	 * return null. The caller must close the returned stream.
	 */
	public InputStream getResponse() {
		try {
			InputStream in = httpc.getInputStream();
			return new BufferedInputStream(in);
		} catch (IOException e) {
		}
		return null;
	}

	public String getCookie() {
		String headerName = null;
		// Header indexes start at 1 because index 0 holds the status line, whose key is null and
		// would end the loop at once. Only the first Set-Cookie value is returned.
		for (int i = 1; (headerName = uc.getHeaderFieldKey(i)) != null; i++) {
			if (headerName.equalsIgnoreCase("Set-Cookie")) {
				return httpc.getHeaderField(i);
			}
		}
		return null;
	}

	/**
	 * Runs before connect because request properties cannot be changed once the connection is
	 * made.
	 */
	private void setCookie(String cookie) {
		if (cookie != null) {
			httpc.setRequestProperty("Cookie", cookie);
		}
	}

	/**
	 * HTTP Post
	 * 
	 * @param requestMethod REQUEST_METHOD_POST
	 */
	public boolean connect(String url, String requestMethod, String output) {
		OutputStreamWriter out = null;
		IdleResourceUtil idleResourceUtil = new IdleResourceUtil();
		try {
			u = new URL(url);
			uc = u.openConnection();
			httpc = (HttpURLConnection) uc;
			// Must be set before connect so that getOutputStream is allowed.
			httpc.setDoOutput(true);
			httpc.setRequestMethod(requestMethod);
			httpc.setConnectTimeout(CONNECT_TIMEOUT);

			httpc.connect();

			OutputStream raw = httpc.getOutputStream();
			OutputStream buffered = new BufferedOutputStream(raw);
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
			// On success the writer was already closed above. On failure, out is still null if the
			// error came before the writer was built.
			idleResourceUtil.cleanUp(out);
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
		IdleResourceUtil idleResourceUtil = new IdleResourceUtil();
		try {
			u = new URL(url);
			uc = u.openConnection();
			httpc = (HttpURLConnection) uc;
			httpc.setDoOutput(true);
			httpc.setRequestMethod(requestMethod);
			// The cookie is set here, ahead of connect, for the same reason setCookie requires it.
			setCookie(cookie);
			httpc.setConnectTimeout(CONNECT_TIMEOUT);

			httpc.connect();

			OutputStream raw = httpc.getOutputStream();
			OutputStream buffered = new BufferedOutputStream(raw);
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
		}
		return false;
	}

}
