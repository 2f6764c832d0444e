package com.alroza.utility.logout;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.ConnectException;
import java.net.Socket;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

/** The desktop logout coordinator on 127.0.0.1:53567 with a desktop client of the test's own. */
class DesktopInteractiveServerTest {
	/**
	 * Each latch counts down on its callback, so a count still at 1 means the callback never
	 * fired.
	 */
	private final CountDownLatch done = new CountDownLatch(1);
	private final CountDownLatch aborted = new CountDownLatch(1);

	private DesktopInteractiveServer server() {
		DesktopInteractiveServer server = new DesktopInteractiveServer();
		server.interactiveAware = new DesktopInteractiveAware() {
			public void done() {
				done.countDown();
			}

			public void abort() {
				aborted.countDown();
			}
		};
		return server;
	}

	/** Returns once the server has registered the client, so logout tells it exactly once. */
	private static Socket connect(DesktopInteractiveServer server) throws Exception {
		// Retries the connect up to 50 times, 100 ms apart, while the server starts listening,
		// then waits up to 2 s for clients to become non-empty.
		for (int i = 0; i < 50; i++) {
			try {
				Socket s = new Socket("127.0.0.1", DesktopInteractiveServer.SERVICE_PORT);
				// Reads time out after 5 s, so a missing reply fails the test instead of hanging
				// it.
				s.setSoTimeout(5000);
				for (int j = 0; j < 100 && server.clients.isEmpty(); j++)
					Thread.sleep(20);
				return s;
			} catch (ConnectException e) {
				Thread.sleep(100);
			}
		}
		throw new ConnectException("server did not listen");
	}

	@Test
	void logoutHoldAbortAndTerminate() throws Exception {
		DesktopInteractiveServer server = server();
		try (Socket client = connect(server)) {
			BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), "ASCII"));
			PrintWriter out = new PrintWriter(client.getOutputStream(), true);
			server.logout();
			assertEquals("logout", in.readLine());
			long before = System.currentTimeMillis();
			out.print("HOLD\r\n");
			out.flush();
			// Polls up to 2.5 s for HOLD to set the expiry, which must be at least
			// LOGOUT_PROLONG_TIME after HOLD was sent.
			for (int i = 0; i < 50 && server.clientLogoutExpiredTime.value == 0; i++)
				Thread.sleep(50);
			assertTrue(server.clientLogoutExpiredTime.value >= before + DesktopInteractiveServer.LOGOUT_PROLONG_TIME);
			out.print("abort\r\n");
			out.flush();
			assertTrue(aborted.await(3, TimeUnit.SECONDS));
			// Waiting past CLIENT_READY_TIME shows that abort cancelled the logout: done never
			// fires.
			Thread.sleep(DesktopInteractiveServer.CLIENT_READY_TIME + 300);
			assertEquals(1, done.getCount());
			server.terminate();
			assertEquals("terminate", in.readLine());
			// null means the server closed the connection after sending terminate.
			assertNull(in.readLine());
		}
		server.join(5000);
		assertTrue(!server.isAlive());
	}

	@Test
	void doneOnceTheDeadlinePasses() throws Exception {
		DesktopInteractiveServer server = server();
		try (Socket client = connect(server)) {
			BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), "ASCII"));
			long start = System.currentTimeMillis();
			server.logout();
			assertEquals("logout", in.readLine());
			assertTrue(done.await(6, TimeUnit.SECONDS));
			// done must not fire before CLIENT_READY_TIME after logout, with 50 ms of slack for
			// timer granularity.
			assertTrue(System.currentTimeMillis() - start >= DesktopInteractiveServer.CLIENT_READY_TIME - 50);
		}
		server.join(5000);
		assertTrue(!server.isAlive());
	}
}
