/*
 * Checks HttpConnectHandler and HttpsConnectHandler against the JDK's HttpServer and HttpsServer
 * on an ephemeral loopback port. The handler records each request as method, URI, body and any
 * Cookie header, and answers "status of <path>" with a session cookie, or 404 for /missing. Tests
 * can therefore assert both what a handler sent and what it read back. The server is stopped after
 * each test.
 */
package com.alroza.utility.net;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Vector;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLHandshakeException;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

/** HttpConnectHandler and HttpsConnectHandler against the JDK's servers on 127.0.0.1. */
class HttpHandlersTest {
	private HttpServer server;
	/**
	 * A synchronized list, because entries are added on the server's thread and read on the test
	 * thread.
	 */
	private final Vector<String> requests = new Vector<>();

	private void handle(HttpExchange ex) throws java.io.IOException {
		// The body is read in full before the reply is sent.
		String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		String cookie = ex.getRequestHeaders().getFirst("Cookie");
		requests.add(ex.getRequestMethod() + " " + ex.getRequestURI() + " " + body + (cookie == null ? "" : " cookie=" + cookie));
		byte[] answer = ("status of " + ex.getRequestURI().getPath()).getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().add("Set-Cookie", "session=42");
		// The length is answer's byte count, so the client receives a fixed-length body.
		ex.sendResponseHeaders(ex.getRequestURI().getPath().equals("/missing") ? 404 : 200, answer.length);
		ex.getResponseBody().write(answer);
		ex.close();
	}

	private String start(HttpServer s, String scheme) {
		server = s;
		server.createContext("/", this::handle);
		server.start();
		// Port 0 at create lets the system pick a free port, and getAddress reports the one
		// chosen.
		return scheme + "://127.0.0.1:" + server.getAddress().getPort();
	}

	@AfterEach
	void stop() {
		if (server != null)
			server.stop(0);
	}

	private static String read(InputStream in) throws Exception {
		return new String(in.readAllBytes(), StandardCharsets.UTF_8);
	}

	@Test
	void httpGetPostAndCookie() throws Exception {
		String base = start(HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0), "http");
		HttpConnectHandler get = new HttpConnectHandler();
		// The query string stays in the recorded URI, while the reply names only the path.
		assertTrue(get.connect(base + "/ups?id=1", HttpConnectHandler.REQUEST_METHOD_GET));
		assertEquals("status of /ups", read(get.getResponse()));
		assertEquals("session=42", get.getCookie());
		get.disConnect();

		HttpConnectHandler post = new HttpConnectHandler();
		assertTrue(post.connect(base + "/event", HttpConnectHandler.REQUEST_METHOD_POST, "power=off"));
		assertEquals("status of /event", read(post.getResponse()));
		HttpConnectHandler withCookie = new HttpConnectHandler();
		assertTrue(withCookie.connect(base + "/event", HttpConnectHandler.REQUEST_METHOD_POST, "power=on", "session=42"));
		read(withCookie.getResponse());
		// A GET has an empty body, so the record ends in a space.
		assertEquals("GET /ups?id=1 ", requests.get(0));
		assertEquals("POST /event power=off", requests.get(1));
		assertEquals("POST /event power=on cookie=session=42", requests.get(2));

		HttpConnectHandler missing = new HttpConnectHandler();
		assertTrue(missing.connect(base + "/missing", HttpConnectHandler.REQUEST_METHOD_GET));
		// On a 404, connect is still expected to return true, but getResponse to return null.
		assertNull(missing.getResponse());
		// Nothing is expected to listen on loopback port 1, so the connect fails and returns
		// false.
		assertFalse(new HttpConnectHandler().connect("http://127.0.0.1:1/none", HttpConnectHandler.REQUEST_METHOD_GET));
	}

	@Test
	void httpsWithSelfSignedCertificate() throws Exception {
		SSLContext ssl = standin.Tls.selfSigned("127.0.0.1");
		HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(ssl));
		String base = start(https, "https");

		HttpsConnectHandler get = new HttpsConnectHandler();
		assertTrue(get.connect(base + "/ups", HttpsConnectHandler.REQUEST_METHOD_GET));
		assertEquals(HttpsConnectHandler.HTTP_OK, get.getResponseCode());
		assertEquals("status of /ups", read(get.getResponse()));
		assertEquals("session=42", get.getCookie());
		get.disConnect();

		HttpsConnectHandler post = new HttpsConnectHandler();
		assertTrue(post.connect(base + "/event", HttpsConnectHandler.REQUEST_METHOD_POST, "power=off"));
		assertEquals(HttpsConnectHandler.HTTP_OK, post.getResponseCode());
		HttpsConnectHandler withCookie = new HttpsConnectHandler();
		// The cookie given as the fourth argument arrives in the request's Cookie header.
		assertTrue(withCookie.connect(base + "/missing", HttpsConnectHandler.REQUEST_METHOD_POST, "power=on", "session=42"));
		assertEquals(404, withCookie.getResponseCode());
		assertEquals("POST /event power=off", requests.get(1));
		assertEquals("POST /missing power=on cookie=session=42", requests.get(2));

		// The handler's trust stays with its own connections; others still check the certificate.
		HttpsURLConnection other = (HttpsURLConnection) new URL(base + "/ups").openConnection();
		// Host name checking is switched off, so the handshake failure can only come from
		// certificate trust.
		other.setHostnameVerifier((host, session) -> true);
		assertThrows(SSLHandshakeException.class, other::getResponseCode);
	}
}
