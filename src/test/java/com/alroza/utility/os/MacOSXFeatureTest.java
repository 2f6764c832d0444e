/*
 * Runs FeatureFactory and OperationSystem with os.name set to "Mac OS X" for the whole class, so
 * both take their macOS branches on this machine. The pmset answers depend on a pmset.state file
 * in the working directory, which is deleted before each test so each starts from the default
 * values. os.name and os.version are saved in BeforeAll and put back in AfterAll.
 */
package com.alroza.utility.os;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.alroza.utility.StandinLog;
import com.alroza.utility.os.power.EnergySaver;

/** MacOSXFeature and the macOS answers of OperationSystem (os.name set), with stubs/bin's pmset, sw_vers, sysctl. */
class MacOSXFeatureTest {
	/**
	 * Static because the BeforeAll and AfterAll methods that save and restore them are static.
	 */
	private static String osName, osVersion;

	@BeforeAll
	static void mac() throws Exception {
		// the JDK picks its process launcher by os.name once: let it do so before the change
		new ProcessBuilder("true").start().waitFor();
		osName = System.getProperty("os.name");
		osVersion = System.getProperty("os.version");
		System.setProperty("os.name", "Mac OS X");
	}

	@AfterAll
	static void back() throws Exception {
		System.setProperty("os.name", osName);
		System.setProperty("os.version", osVersion);
		Files.deleteIfExists(Paths.get("pmset.state"));
		StandinLog.clear();
	}

	@BeforeEach
	void freshPmset() throws Exception {
		Files.deleteIfExists(Paths.get("pmset.state"));
	}

	@Test
	void energySaverValuesAndDisableAll() throws Exception {
		FeatureFactory feature = FeatureFactory.getFeature();
		assertTrue(feature instanceof MacOSXFeature);
		EnergySaver saver = feature.getEnergySaver();
		// These are the values the pmset answers give when no pmset.state exists.
		assertEquals(300, saver.getShutdownAfterPowerFailure());
		assertEquals(120, saver.getShutdownAtRemainingRuntime());
		assertEquals(20, saver.getShutdownAtBatteryCapacity());
		assertTrue(saver.disableAllOption());
		// The loop lets the change land after disableAllOption returns: it polls battery capacity
		// for up to 50 × 100 ms = 5 s, then all three values are checked.
		for (int i = 0; i < 50 && saver.getShutdownAtBatteryCapacity() != EnergySaver.DISABLED; i++)
			Thread.sleep(100);
		assertEquals(EnergySaver.DISABLED, saver.getShutdownAfterPowerFailure());
		assertEquals(EnergySaver.DISABLED, saver.getShutdownAtRemainingRuntime());
		assertEquals(EnergySaver.DISABLED, saver.getShutdownAtBatteryCapacity());
	}

	@Test
	void hibernateEnabledOnlyInMode25() throws Exception {
		FeatureFactory feature = FeatureFactory.getFeature();
		assertFalse(feature.getHibernate().isEnabled());
		Files.write(Paths.get("pmset.state"), "hibernatemode 25\n".getBytes());
		assertTrue(feature.getHibernate().isEnabled());
	}

	@Test
	void operatingSystemAndModel() {
		// For "10.16" the version shown comes from sw_vers (14.5 here); "10.15.7" is used as
		// os.version gives it.
		System.setProperty("os.version", "10.16");
		assertEquals("Mac OS X 14.5", OperationSystem.getOperatingSystem());
		System.setProperty("os.version", "10.15.7");
		assertEquals("Mac OS X 10.15.7", OperationSystem.getOperatingSystem());
		assertTrue(OperationSystem.isMacBook());
	}

	@Test
	void restartServiceAndWatchdog() throws Exception {
		// Cleared here because this class has no per-test cleanup for StandinLog.
		StandinLog.clear();
		FeatureFactory feature = FeatureFactory.getFeature();
		assertTrue(feature instanceof MacOSXFeature);
		LinuxFeatureTest.serviceAndWatchdog(feature);
	}

	@Test
	void computerUuidOnEachSystem() {
		String mac = OperationSystem.getComputerUuid();
		assertNotNull(mac);
		assertEquals(36, mac.length());
		System.setProperty("os.name", "Linux");
		String linux = OperationSystem.getComputerUuid();
		System.setProperty("os.name", "Windows 10");
		String windows = OperationSystem.getComputerUuid();
		// os.name goes back to macOS before the assertions, so a failure cannot leave the class on
		// Linux or Windows; each branch must return the same 36-character UUID as the macOS one.
		System.setProperty("os.name", "Mac OS X");
		assertEquals(mac, linux);
		assertEquals(mac, windows);
	}
}
