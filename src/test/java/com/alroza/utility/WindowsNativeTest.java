/*
 * Runs the Windows helper classes against the libraries placed in target/native and checks what
 * they print or return. WindowsFirewall is driven through main with text verbs, and its true or
 * false answer is captured from System.out by Capture. The file winfw_rules.txt is removed only
 * once all tests have run, so the tests in this class share it. This is why every port and
 * application that a test adds is removed again within that same test.
 */
package com.alroza.utility;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

/** The Windows-only classes through their stand-in libraries (target/native). */
class WindowsNativeTest {

	@AfterAll
	static void removeRules() throws Exception {
		Files.deleteIfExists(Paths.get("winfw_rules.txt"));
	}

	private static String firewall(String... args) throws Exception {
		return Capture.out(() -> WindowsFirewall.main(args));
	}

	@Test
	void firewallCommandVerbs() throws Exception {
		assertEquals("true", firewall("isSupport"));
		assertEquals("true", firewall("addPort", "8080", "tcp", "web"));
		assertEquals("true", firewall("removePort", "8080", "tcp"));
		// Removing the same port a second time gives false.
		assertEquals("false", firewall("removePort", "8080", "tcp"));
		assertEquals("true", firewall("addApplication", "agent", "C:/Program Files/agent.exe"));
		// Removal by application path needs the exact path; a prefix of it matches nothing.
		assertEquals("false", firewall("removeApplication", "C:/Program"));
		assertEquals("true", firewall("removeApplication", "C:/Program Files/agent.exe"));
		assertEquals("false", firewall("removeApplication", "C:/Program Files/agent.exe"));
	}

	@Test
	void firewallRulesKeepProtocolAndPortRange() throws Exception {
		assertEquals("true", firewall("addPort", "53", "udp", "dns"));
		// A rule is matched on port and protocol together, so the tcp form does not remove udp 53.
		assertEquals("false", firewall("removePort", "53", "tcp"));
		assertEquals("true", firewall("removePort", "53", "udp"));
		// 70000 is above 65535 and is refused.
		assertEquals("false", firewall("addPort", "70000", "tcp", "out of range"));
	}

	@Test
	void firewallCommandIsSilentOnWrongArgumentCount() throws Exception {
		// With too few arguments nothing is printed at all, not even false.
		assertEquals("", firewall("addPort", "8080", "tcp"));
		assertEquals("", firewall("removePort", "8080"));
		assertEquals("", firewall());
	}

	@Test
	void serviceManagerInstallStartStopAutoStart() {
		ServiceManager sm = new ServiceManager();
		// start fails until the service has been installed.
		assertFalse(sm.start("svc"));
		assertTrue(sm.install("svc"));
		assertTrue(sm.isInstalled());
		assertTrue(sm.start("svc"));
		assertTrue(sm.isRunning());
		// start is given the name without .exe, while stop and enableAutoStart are given it with
		// .exe; both forms are accepted.
		assertTrue(sm.stop("svc.exe"));
		assertFalse(sm.isRunning());
		assertTrue(sm.enableAutoStart("svc.exe"));
		assertTrue(sm.isAutoStart());
		assertTrue(sm.disableAutoStart());
		assertFalse(sm.isAutoStart());
		assertTrue(sm.uninstall());
		assertFalse(sm.isInstalled());
	}

	@Test
	void messengerServiceDisabledCannotStart() {
		MessengerServiceManager m = new MessengerServiceManager();
		assertTrue(m.disable());
		assertTrue(m.isDisabled());
		// A disabled service refuses to start until enable is called.
		assertFalse(m.start());
		assertTrue(m.enable());
		assertTrue(m.start());
		assertTrue(m.isRunning());
		assertTrue(m.stop());
		assertFalse(m.isRunning());
	}

	@Test
	void vistaMessagesGoThroughTerminalServices() throws Exception {
		WindowsVistaMessage message = new WindowsVistaMessage();
		String local = Capture.out(() -> message.postToLocal("UPS", "on battery"));
		// The expected text shows a local post going to target *, a specific post going to the
		// given target, and the title in square brackets before the message.
		assertEquals("wtsmsg to *: [UPS] on battery", local.trim());
		String specific = Capture.out(() -> message.postToSpecific("server/user", "UPS", "low"));
		assertEquals("wtsmsg to server/user: [UPS] low", specific.trim());
	}

	@Test
	void beep() throws Exception {
		// beep must return true, and the library must print the word beep.
		assertEquals("beep", Capture.out(() -> assertTrue(new WindowsBeep().beep())).trim());
	}
}
