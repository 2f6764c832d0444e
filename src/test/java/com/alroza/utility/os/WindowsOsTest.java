/*
 * Runs OperationSystem, FeatureFactory, LocalNetworkInfo and WindowsNtMessage with os.name set to
 * "Windows 10" so they take their Windows branches, while the processes they start still run on
 * this machine. OperationSystem keeps the Windows version and server flag in static fields, which
 * cached() overwrites through reflection to test the naming rules build by build. Other tests
 * cover PowerManagement's listener handling, the feature's script names and operations, and the
 * Net Send lines recorded in StandinLog.
 */
package com.alroza.utility.os;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.alroza.utility.StandinLog;
import com.alroza.utility.WindowsNtMessage;
import com.alroza.utility.net.LocalNetworkInfo;
import com.alroza.utility.os.power.Hibernate;
import com.alroza.utility.os.power.PowerEventListener;
import com.alroza.utility.os.power.PowerManagement;

/** OperationSystem, LocalNetworkInfo and WindowsFeature as they run on Windows (os.name set). */
class WindowsOsTest {
	/**
	 * Static because the BeforeAll and AfterAll methods that save and restore it are static.
	 */
	private static String osName;

	@BeforeAll
	static void windows() throws Exception {
		// the JDK picks its process launcher by os.name once: let it do so before the change
		new ProcessBuilder("true").start().waitFor();
		osName = System.getProperty("os.name");
		System.setProperty("os.name", "Windows 10");
	}

	@AfterAll
	static void back() {
		System.setProperty("os.name", osName);
	}

	/**
	 * Writes OperationSystem's private static windowsVersionNumber and windowsIsServerEdition;
	 * null for both leaves them unset, so OperationSystem has to find the version itself.
	 */
	private static void cached(String version, Boolean server) throws Exception {
		Field v = OperationSystem.class.getDeclaredField("windowsVersionNumber");
		Field s = OperationSystem.class.getDeclaredField("windowsIsServerEdition");
		v.setAccessible(true);
		s.setAccessible(true);
		v.set(null, version);
		s.set(null, server);
	}

	@Test
	void osNameFromStandInVersion() throws Exception {
		cached(null, null);
		assertEquals("Windows 10", OperationSystem.getOsName());
		assertTrue(OperationSystem.getOperatingSystem().startsWith("Windows 10 "));
		// The text ends with the build and architecture in parentheses.
		assertTrue(OperationSystem.getOperatingSystem().endsWith("(10.0.19045 64-bit)"));
	}

	@Test
	void osNameRulesByBuild() throws Exception {
		// Workstation builds split between 21999 (Windows 10) and 22631 (Windows 11); on servers,
		// 26100, 20348 and version 6.3 map to 2025, 2022 and 2012 R2.
		cached("10.0.22631", false);
		assertEquals(OperationSystem.WIN_11, OperationSystem.getOsName());
		cached("10.0.21999", false);
		assertEquals(OperationSystem.WIN_10, OperationSystem.getOsName());
		cached("10.0.26100", true);
		assertEquals(OperationSystem.WIN_2025, OperationSystem.getOsName());
		cached("10.0.20348", true);
		assertEquals(OperationSystem.WIN_2022, OperationSystem.getOsName());
		cached("6.3", true);
		assertEquals(OperationSystem.WIN_2012_R2, OperationSystem.getOsName());
		cached("", false);
		assertEquals(OperationSystem.WIN_NEW, OperationSystem.getOsName());
	}

	@Test
	void localNetworkInfoFillsGatewayAndMacFromNetworkInfo() throws Exception {
		List<String> route = Files.readAllLines(Paths.get("/proc/net/route"));
		// Skips unless /proc/net/route has a default route, a line whose second
		// whitespace-separated field, the destination, is 00000000.
		assumeTrue(route.stream().anyMatch(l -> l.split("\\s+").length > 2 && l.split("\\s+")[1].equals("00000000")),
				"no default route on this machine");
		LocalNetworkInfo info = LocalNetworkInfo.getInstance();
		int ip = toInt(info.getLocalhostIp()), mask = toInt(info.getSubnetMask()), gw = toInt(info.getGateway());
		assertFalse(info.getGateway().isLoopbackAddress());
		assertEquals(ip & mask, gw & mask);
		// Lower-casing and turning dashes into colons accepts either MAC notation.
		assertEquals("00:00:00:00:00:00", info.getMacAddress("127.0.0.1").toLowerCase().replace('-', ':'));
	}

	private static int toInt(InetAddress a) {
		byte[] b = a.getAddress();
		return (b[0] & 0xff) << 24 | (b[1] & 0xff) << 16 | (b[2] & 0xff) << 8 | (b[3] & 0xff);
	}

	@Test
	void powerEventsReachRegisteredListenersInOrder() {
		List<String> seen = new ArrayList<>();
		PowerEventListener first = listener("first", seen), second = listener("second", seen), gone = listener("gone", seen);
		// The feature's hibernate-resumable object is used as a PowerManagement and initialised
		// before any listener is registered.
		PowerManagement pm = (PowerManagement) FeatureFactory.getFeature().getHibernateResumable();
		assertTrue(pm.init());
		pm.register(first);
		pm.register(second);
		// Registering first again adds no second call, gone is removed before any event and hears
		// nothing, and listeners are called in registration order.
		pm.register(first);
		pm.register(gone);
		pm.unregister(gone);
		pm.onPowerSuspend();
		pm.onPowerResume();
		assertEquals(List.of("first suspend", "second suspend", "first resume", "second resume"), seen);

		// A listener that unregisters itself in its callback does not cost the next one the event.
		pm.unregister(first);
		pm.unregister(second);
		seen.clear();
		pm.register(new PowerEventListener() {
			public void onPowerSuspend() {
				seen.add("once suspend");
				pm.unregister(this);
			}

			public void onPowerResume() {
				seen.add("once resume");
			}
		});
		pm.register(second);
		// The once listener removes itself during suspend, yet second still gets suspend, and only
		// second gets the resume.
		pm.onPowerSuspend();
		pm.onPowerResume();
		assertEquals(List.of("once suspend", "second suspend", "second resume"), seen);
		assertTrue(pm.destroy());
	}

	private static PowerEventListener listener(String name, List<String> seen) {
		return new PowerEventListener() {
			public void onPowerSuspend() {
				seen.add(name + " suspend");
			}

			public void onPowerResume() {
				seen.add(name + " resume");
			}
		};
	}

	@Test
	void windowsFeatureShutdownRebootHibernate() {
		FeatureFactory feature = FeatureFactory.getFeature();
		assertTrue(feature instanceof WindowsFeature);
		assertTrue(feature.getShutdown().invoke(new HashMap<>()));
		assertTrue(feature.getReboot().invoke(new HashMap<>()));
		assertTrue(feature.isHibernateSupport());
		Hibernate hibernate = feature.getHibernate();
		// While hibernate is disabled, enter reports failure; after enable, enter(1000) succeeds.
		assertTrue(hibernate.disable());
		assertFalse(hibernate.isEnabled());
		assertFalse(hibernate.enter(0));
		assertTrue(hibernate.enable());
		assertTrue(hibernate.enter(1000));
	}

	@Test
	void windowsScriptsServiceWatchdogFirewall() throws Exception {
		StandinLog.clear();
		FeatureFactory feature = FeatureFactory.getFeature();
		try {
			LinuxFeatureTest.serviceAndWatchdog(feature);
			assertTrue(feature.queryFirewallStatus().invoke());
			Files.write(Paths.get("firewall.state"), "off\n".getBytes());
			assertFalse(feature.queryFirewallStatus().invoke());
			// In this setup a third-party antivirus is reported.
			assertTrue(WindowsFeature.hasThirdPartyAntivirus());
		} finally {
			// This class has no per-test cleanup, and LinuxFeatureTest expects no firewall.state,
			// so the file goes in finally.
			Files.deleteIfExists(Paths.get("firewall.state"));
			StandinLog.clear();
		}
	}

	@Test
	void windowsScriptNameRules() {
		FeatureFactory feature = FeatureFactory.getFeature();
		assertTrue(feature.isScriptNameValid("run.CMD"));
		assertFalse(feature.isScriptNameValid("run.bat"));
		assertFalse(feature.isScriptNameValid("run."));
		assertEquals("x.tar", feature.filterScriptExtensionName("x.tar.cmd"));
		assertEquals("run.cmd", feature.appendScriptExtensionName("run"));
		// The same feature object is reused after os.name changes, so the extension is chosen on
		// each call: Windows 98 accepts only .bat, and appending adds .bat unless the name already
		// ends with it, giving "a.bat.old.bat".
		System.setProperty("os.name", "Windows 98");
		try {
			assertTrue(feature.isScriptNameValid("run.bat"));
			assertFalse(feature.isScriptNameValid("run.cmd"));
			assertEquals("run.bat", feature.appendScriptExtensionName("run"));
			assertEquals("a.bat.old.bat", feature.appendScriptExtensionName("a.bat.old"));
		} finally {
			// Restored in finally so a failed assertion cannot leave later tests on Windows 98.
			System.setProperty("os.name", "Windows 10");
		}
	}

	@Test
	void netSendPostsCleanedMessages() throws Exception {
		StandinLog.clear();
		WindowsNtMessage message = new WindowsNtMessage();
		try {
			// The characters ; | ` & are dropped from the text, so "a;b|c" is sent as "abc"; the
			// title "t" appears in none of the logged commands.
			message.postToAccessed("t", "a;b|c");
			// Each wait lets one call's entry land before the next post; the last wait returns the
			// whole log.
			StandinLog.waitFor("/users");
			message.postToDomain("t", "d`e&f");
			StandinLog.waitFor("/domain");
			message.postToLocal("t", "local");
			StandinLog.waitFor("local");
			message.postToSpecific("PC 01", "t", "to one");
			String log = StandinLog.waitFor("to one");
			assertTrue(log.contains("Net Send /users abc\n"));
			assertTrue(log.contains("Net Send /domain def\n"));
			// postToLocal addresses this machine's host name, and postToSpecific passes "PC 01"
			// with its space kept.
			assertTrue(log.contains("Net Send " + InetAddress.getLocalHost().getHostName() + " local\n"));
			assertTrue(log.contains("Net Send PC 01 to one\n"));
		} finally {
			StandinLog.clear();
		}
	}
}
