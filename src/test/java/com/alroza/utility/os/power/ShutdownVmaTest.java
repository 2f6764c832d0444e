/*
 * Sets the virtual-appliance flag through etc/config.properties once for the class, so
 * FeatureFactory's shutdown is ShutdownVma. Each test points it at a fresh EsxiStandIn holding
 * three VMs: web (start order 2, tools running), db (order 1, no tools) and log (outside the
 * order, tools running). The tests check the operations the server records.
 */
package com.alroza.utility.os.power;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.alroza.utility.os.FeatureFactory;
import com.alroza.utility.os.OperationSystem;

import standin.EsxiStandIn;

/** ESXi shutdown from a vMA: FeatureFactory's shutdown with yavijava against the ESXi stand-in. */
class ShutdownVmaTest {
	/**
	 * A loopback address, so the server is reachable only from this machine.
	 */
	private static final String ESXI = "127.0.0.6";
	private static final Path CONFIG = Paths.get("etc/config.properties");
	private EsxiStandIn esxi;

	@BeforeAll
	static void virtualAppliance() throws Exception {
		Files.createDirectories(CONFIG.getParent());
		Files.write(CONFIG, "isVirtualAppliance=true\n".getBytes());
		// Reset so OperationSystem reads the file just written.
		OperationSystem.everRead = false;
	}

	@AfterAll
	static void removeConfig() throws Exception {
		Files.deleteIfExists(CONFIG);
		Files.deleteIfExists(CONFIG.getParent());
	}

	@BeforeEach
	void start() throws Exception {
		esxi = new EsxiStandIn(ESXI, "esxi01.local", "root", "secret");
		esxi.addVm("web", 2, true);
		esxi.addVm("db", 1, false);
		esxi.addVm("log", null, true);
	}

	@AfterEach
	void stop() {
		esxi.close();
	}

	private Map<String, String> args(String password, String shutdownVm) {
		Map<String, String> args = new HashMap<>();
		args.put("HOST_ADDRESS", ESXI);
		args.put("HOST_USERNAME", "root");
		args.put("HOST_PASSWORD", password);
		args.put("SHUTDOWN_VM", shutdownVm);
		// Zero durations remove the waits between the VM and host shutdown steps.
		args.put("SHUTDOWN_VM_DURATION", "0");
		args.put("SHUTDOWN_HOST_DURATION", "0");
		return args;
	}

	/**
	 * Polls for up to 100 × 100 ms = 10 s until last is recorded, then returns a copy of the list.
	 */
	private List<String> waitFor(String last) throws Exception {
		for (int i = 0; i < 100 && !esxi.operations().contains(last); i++)
			Thread.sleep(100);
		return esxi.operations();
	}

	@Test
	void vmsInAutoStartOrderThenHost() throws Exception {
		Shutdown shutdown = FeatureFactory.getFeature().getShutdown();
		assertTrue(shutdown instanceof ShutdownVma);
		long start = System.currentTimeMillis();
		assertTrue(shutdown.invoke(args("secret", "true")));
		// invoke returns within a second while the shutdown continues in the background.
		assertTrue(System.currentTimeMillis() - start < 1000);
		// VMs in the start order go first, db (1) before web (2), then log. db has no tools, so it
		// is powered off; the others get a guest shutdown. The host goes last.
		assertEquals(List.of("PowerOffVM_Task db", "ShutdownGuest web", "ShutdownGuest log", "ShutdownHost_Task esxi01.local"),
				waitFor("ShutdownHost_Task esxi01.local"));
	}

	@Test
	void onlyTheHostWithoutShutdownVm() throws Exception {
		assertTrue(FeatureFactory.getFeature().getShutdown().invoke(args("secret", "false")));
		assertEquals(List.of("ShutdownHost_Task esxi01.local"), waitFor("ShutdownHost_Task esxi01.local"));
	}

	@Test
	void missingHostKeyDoesNothing() throws Exception {
		Map<String, String> args = args("secret", "true");
		args.remove("HOST_PASSWORD");
		// Without HOST_PASSWORD invoke reports failure, and a second later no login or operation
		// has reached the server.
		assertFalse(FeatureFactory.getFeature().getShutdown().invoke(args));
		Thread.sleep(1000);
		assertTrue(esxi.operations().isEmpty());
	}

	@Test
	void wrongPasswordShutsNothingDown() throws Exception {
		// invoke still returns true with a wrong password; the login is refused, and a second
		// later nothing has been shut down.
		assertTrue(FeatureFactory.getFeature().getShutdown().invoke(args("wrong", "true")));
		assertEquals(List.of("Login refused"), waitFor("Login refused"));
		Thread.sleep(1000);
		assertEquals(List.of("Login refused"), esxi.operations());
	}
}
