/*
 * Checks that FeatureFactory picks a Linux-family feature from os.version and the
 * virtual-appliance setting, and that each operation runs its script, judged by what StandinLog
 * records or by the status the feature reports. The tests share three things: StandinLog's
 * contents, a firewall.state file in the working directory and the os.version property. Each is
 * cleared or restored around every test. serviceAndWatchdog is static so the macOS and Windows
 * tests can run the same sequence against their own feature.
 */
package com.alroza.utility.os;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.alroza.utility.StandinLog;
import com.alroza.utility.os.power.ShutdownLinux;
import com.alroza.utility.os.power.ShutdownVma;

/** FeatureFactory on Linux, with the application's scripts stood in by stubs/bin. */
class LinuxFeatureTest {
	/**
	 * Read when JUnit builds the instance, before any test changes it, so restore() can undo the
	 * ESX and xen values for the next getFeature call.
	 */
	private final String osVersion = System.getProperty("os.version");

	@BeforeEach
	void clear() throws Exception {
		StandinLog.clear();
		// With no such file the firewall query reports on; a leftover "off" would flip
		// firewallStatus's first assertion.
		Files.deleteIfExists(Paths.get("firewall.state"));
	}

	@AfterEach
	void restore() throws Exception {
		System.setProperty("os.version", osVersion);
		Files.deleteIfExists(Paths.get("firewall.state"));
		StandinLog.clear();
	}

	@Test
	void shutdownAndRebootPassTheirArguments() throws Exception {
		FeatureFactory feature = FeatureFactory.getFeature();
		assertTrue(feature instanceof LinuxFeature);
		Map<String, String> args = new LinkedHashMap<>();
		args.put("SHUTDOWN_DELAY", "30");
		assertTrue(feature.getShutdown().invoke(args));
		// waitFor returns the log once the text appears; the map entry reaches the script as
		// SHUTDOWN_DELAY='30'.
		assertTrue(StandinLog.waitFor("SHUTDOWN_DELAY='30'").contains("shutdown.sh"));
		StandinLog.clear();
		assertTrue(feature.getReboot().invoke(new LinkedHashMap<>()));
		assertTrue(StandinLog.waitFor("reboot.sh").contains("reboot.sh"));
	}

	@Test
	void restartServiceAndWatchdog() throws Exception {
		serviceAndWatchdog(FeatureFactory.getFeature());
	}

	/** Restart, watchdog start and stop through the feature's scripts, and the status they leave. */
	static void serviceAndWatchdog(FeatureFactory feature) throws Exception {
		assertTrue(feature.getRestartService().invoke());
		assertTrue(StandinLog.waitFor("restartService").contains("restartService"));
		assertTrue(feature.getStartWatchdogService().invoke());
		// Waiting for the script's entry before the query lets the status reflect what the start
		// did.
		StandinLog.waitFor("startWatchdogService");
		assertTrue(feature.queryWatchdogServiceStatus().invoke());
		assertTrue(feature.getStopWatchdogService().invoke());
		StandinLog.waitFor("stopWatchdogService");
		assertFalse(feature.queryWatchdogServiceStatus().invoke());
	}

	@Test
	void firewallStatus() throws Exception {
		FeatureFactory feature = FeatureFactory.getFeature();
		assertTrue(feature.queryFirewallStatus().invoke());
		Files.write(Paths.get("firewall.state"), "off\n".getBytes());
		assertFalse(feature.queryFirewallStatus().invoke());
	}

	@Test
	void hibernateEntersAfterItsDelay() throws Exception {
		FeatureFactory feature = FeatureFactory.getFeature();
		// Support is expected exactly when /sys/power/state exists and lists "disk", so the check
		// holds on machines that can and cannot hibernate.
		boolean disk = Files.exists(Paths.get("/sys/power/state"))
				&& new String(Files.readAllBytes(Paths.get("/sys/power/state"))).contains("disk");
		assertEquals(disk, feature.isHibernateSupport());
		long start = System.currentTimeMillis();
		// The argument is a delay in milliseconds: hibernate.sh must be logged no sooner than 300
		// ms after start.
		assertTrue(feature.getHibernate().enter(300));
		assertTrue(StandinLog.waitFor("hibernate.sh").contains("hibernate.sh"));
		assertTrue(System.currentTimeMillis() - start >= 300);
	}

	@Test
	void shellScriptNameRules() {
		FeatureFactory feature = FeatureFactory.getFeature();
		// Matching ignores case and only the last extension counts, so "a.sh.bak" fails; filtering
		// strips just the final ".sh", and appending adds ".sh" only when missing.
		assertTrue(feature.isScriptNameValid("run.SH"));
		assertFalse(feature.isScriptNameValid("run"));
		assertFalse(feature.isScriptNameValid("run."));
		assertFalse(feature.isScriptNameValid("a.sh.bak"));
		assertEquals("x.tar", feature.filterScriptExtensionName("x.tar.sh"));
		assertEquals("run.sh", feature.appendScriptExtensionName("run"));
		assertEquals("run.sh", feature.appendScriptExtensionName("run.sh"));
	}

	@Test
	void featureChoiceByOsVersionAndVirtualAppliance() throws Exception {
		// A version ending in -ESX gives EsxFeature without desktop or hibernate support; one
		// ending in -xen gives XenFeature, whose shutdown is the ShutdownLinux singleton.
		System.setProperty("os.version", "2.6.18-ESX");
		FeatureFactory esx = FeatureFactory.getFeature();
		assertTrue(esx instanceof EsxFeature);
		assertFalse(esx.isDesktopSupport());
		assertFalse(esx.isHibernateSupport());
		System.setProperty("os.version", "2.6.18-xen");
		FeatureFactory xen = FeatureFactory.getFeature();
		assertTrue(xen instanceof XenFeature);
		assertFalse(xen.isHibernateResumeSupport());
		assertSame(ShutdownLinux.getInstance(), xen.getShutdown());
		System.setProperty("os.version", osVersion);
		assertTrue(FeatureFactory.getFeature().isDesktopSupport());

		Path config = Paths.get("etc/config.properties");
		Files.createDirectories(config.getParent());
		Files.write(config, "isVirtualAppliance=true\n".getBytes());
		try {
			// Resetting everRead makes OperationSystem read the file just written, so
			// isVirtualAppliance=true selects VmaFeature with the ShutdownVma singleton.
			OperationSystem.everRead = false;
			FeatureFactory vma = FeatureFactory.getFeature();
			assertTrue(vma instanceof VmaFeature);
			assertSame(ShutdownVma.getInstance(), vma.getShutdown());
			assertFalse(vma.isDesktopSupport());
		} finally {
			Files.delete(config);
			Files.delete(config.getParent());
			// Both resets drop the flag already read, so later tests get the non-appliance
			// features again.
			OperationSystem.everRead = false;
			OperationSystem.setVirtualApplianceFlag(false);
		}
	}
}
