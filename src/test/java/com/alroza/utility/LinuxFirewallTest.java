/*
 * Drives LinuxFirewall against the live iptables INPUT chain and checks each result by counting
 * exact matching lines in iptables-save output. Counts are polled, because a rule may appear only
 * some time after the call returns. After every test, all matching rules are deleted so that one
 * run never builds on another.
 */
package com.alroza.utility;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** LinuxFirewall with the machine's real iptables (these machines and CI run as root). */
class LinuxFirewallTest {
	private static final int PORT = 47913;
	/**
	 * This must match iptables-save's own spelling of the rule character for character, because
	 * rules() compares whole lines.
	 */
	private static final String RULE = "-A INPUT -p tcp -m tcp --dport " + PORT + " -j ACCEPT";

	private static long rules() throws Exception {
		Process p = new ProcessBuilder("iptables-save").redirectErrorStream(true).start();
		String out = new String(p.getInputStream().readAllBytes());
		p.waitFor();
		return out.lines().filter(RULE::equals).count();
	}

	private static long waitForRules(long expected) throws Exception {
		long n = rules();
		// Polls up to 50 times at 100 ms, about 5 s in all. It returns the last count even if the
		// target was never reached, so a failed assertion shows the real number.
		for (int i = 0; i < 50 && n != expected; i++) {
			Thread.sleep(100);
			n = rules();
		}
		return n;
	}

	@AfterEach
	void removeLeftovers() throws Exception {
		// Each pass deletes one copy until none is left, which also clears duplicates left behind
		// by a failed test.
		while (rules() > 0)
			new ProcessBuilder("iptables", "-D", "INPUT", "-p", "tcp", "-m", "tcp", "--dport", "" + PORT, "-j", "ACCEPT").start().waitFor();
	}

	@Test
	void addOnceAndRemove() throws Exception {
		LinuxFirewall firewall = new LinuxFirewall();
		assertTrue(firewall.addPort(PORT, LinuxFirewall.PROTOCOL_TCP, LinuxFirewall.CHAIN_INPUT));
		assertEquals(1, waitForRules(1));
		// Adding the same port a second time still returns true but must not add a second rule;
		// the fixed wait gives a late duplicate time to show up.
		assertTrue(firewall.addPort(PORT, LinuxFirewall.PROTOCOL_TCP, LinuxFirewall.CHAIN_INPUT));
		Thread.sleep(500);
		assertEquals(1, rules());
		assertTrue(firewall.removePort(PORT, LinuxFirewall.PROTOCOL_TCP, LinuxFirewall.CHAIN_INPUT));
		assertEquals(0, waitForRules(0));
	}

	@Test
	void portOutsideRange() {
		LinuxFirewall firewall = new LinuxFirewall();
		// 0 and 65536 lie just outside 1 to 65535.
		assertFalse(firewall.addPort(0, LinuxFirewall.PROTOCOL_TCP, LinuxFirewall.CHAIN_INPUT));
		assertFalse(firewall.addPort(65536, LinuxFirewall.PROTOCOL_UDP, LinuxFirewall.CHAIN_INPUT));
		assertFalse(firewall.removePort(-1, LinuxFirewall.PROTOCOL_TCP, LinuxFirewall.CHAIN_INPUT));
		assertEquals(1, LinuxFirewall.getProtocolType("udp"));
		// TCP in capitals maps to 0, and udp maps to 1.
		assertEquals(0, LinuxFirewall.getProtocolType("TCP"));
	}
}
