package com.alroza.utility.nutanix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.alroza.utility.net.SshHandler;

import standin.PrismStandIn;
import standin.SshNodeStandIn;

/** NutanixOperation as the host application calls it, against the Prism and SSH stand-ins on loopback. */
class NutanixOperationTest {
	private static final String PRISM = "127.0.0.1", USER = "admin", PASSWORD = "secret";
	private static final String CVM1 = "127.0.0.2", CVM2 = "127.0.0.3", HOST1 = "127.0.0.4", HOST2 = "127.0.0.5";

	private final NutanixOperation nutanix = NutanixOperation.getInstance();
	private PrismStandIn prism;
	private final List<SshNodeStandIn> nodes = new ArrayList<>();
	/**
	 * Journal length before the test; sshJournal slices from here to skip earlier tests' commands.
	 */
	private int journalStart;

	@BeforeEach
	void start() throws Exception {
		journalStart = SshNodeStandIn.journal().size();
		prism = new PrismStandIn(PRISM, USER, PASSWORD);
		prism.addVm("web", "on");
		prism.addVm("vcenter", "on");
		prism.addVm("db", "on");
		prism.addVm("old", "off");
	}

	@AfterEach
	void stop() throws Exception {
		prism.close();
		for (SshNodeStandIn node : nodes)
			node.close();
	}

	private SshNodeStandIn node(String address) throws Exception {
		SshNodeStandIn node = new SshNodeStandIn(address, "nutanix", "nodepass");
		nodes.add(node);
		return node;
	}

	@Test
	void verifyPrismAndNodes() throws Exception {
		assertTrue(nutanix.verifyPrism(PRISM, USER, PASSWORD));
		assertFalse(nutanix.verifyPrism(PRISM, USER, "wrong"));
		node(CVM1);
		assertTrue(nutanix.verifyCvm(CVM1, "nutanix", "nodepass"));
		assertFalse(nutanix.verifyCvm(CVM1, "nutanix", "wrong"));
		assertTrue(nutanix.verifyHost(CVM1, "nutanix", "nodepass"));
		// verifyHost only needs a server that accepts the login, so the CVM1 node serves; nothing
		// listens on 127.0.0.9.
		assertFalse(nutanix.verifyHost("127.0.0.9", "nutanix", "nodepass"));
	}

	@Test
	void vmShutdownAndPowerOff() {
		nutanix.guestShutdownAll(PRISM, USER, PASSWORD, List.of("vcenter"), 0);
		// The exclusion list keeps vcenter running, and old, which is already off, gets no call.
		assertEquals(List.of("web ACPI_SHUTDOWN", "db ACPI_SHUTDOWN"), prism.calls());
		assertEquals("on", prism.powerState("vcenter"));
		nutanix.guestShutdownVm(PRISM, USER, PASSWORD, "vcenter", 0);
		// old is off, so no call is added and the count stays at 3.
		nutanix.guestShutdownVm(PRISM, USER, PASSWORD, "old", 0);
		assertEquals("vcenter ACPI_SHUTDOWN", prism.calls().get(2));
		assertEquals(3, prism.calls().size());
	}

	@Test
	void powerOffByNameAndAll() {
		nutanix.powerOffVm(PRISM, USER, PASSWORD, "db", 0);
		nutanix.powerOffAll(PRISM, USER, PASSWORD, 0);
		// The named VM goes first; powerOffAll then covers the VMs still running in listing order,
		// skipping db and old.
		assertEquals(List.of("db OFF", "web OFF", "vcenter OFF"), prism.calls());
		// With a wrong password no call is made.
		nutanix.powerOffAll(PRISM, USER, "wrong", 0);
		assertEquals(3, prism.calls().size());
	}

	@Test
	void protectionDomainsAsyncThenMetro() {
		prism.addProtectionDomain("daily", false, true);
		prism.addProtectionDomain("hourly", false, true);
		prism.addProtectionDomain("stretch", true, true);
		nutanix.disableProtectionDomain(PRISM, USER, PASSWORD);
		// The two non-metro domains are deactivated in order, and the metro domain is disabled
		// last.
		assertEquals(List.of("deactivate daily", "deactivate hourly", "metro_avail_disable stretch"), prism.calls());
	}

	@Test
	void protectionDomainRefusalStopsTheRest() {
		prism.addProtectionDomain("inactive", false, false);
		prism.addProtectionDomain("daily", false, true);
		prism.addProtectionDomain("stretch", true, true);
		nutanix.disableProtectionDomain(PRISM, USER, PASSWORD);
		// The first domain is added with its last flag false; no call follows, not even for the
		// domains after it.
		assertTrue(prism.calls().isEmpty());
	}

	private Map<String, String> cluster(String hypervisor) throws Exception {
		Map<String, String> args = new HashMap<>();
		args.put(NutanixOperation.NUTANIX_HYPERVISOR, hypervisor);
		args.put(NutanixOperation.NUTANIX_PRISM_IP, PRISM);
		args.put(NutanixOperation.NUTANIX_PRISM_USERNAME, USER);
		args.put(NutanixOperation.NUTANIX_PRISM_PASSWORD, PASSWORD);
		args.put(NutanixOperation.NUTANIX_SHUTDOWN_CLUSTER_DURATION, "1");
		args.put(NutanixOperation.NUTANIX_SHUTDOWN_CVM_DURATION, "1");
		// Two nodes, each with a CVM and a host address; the numbered keys start at 1.
		String[][] nodeAddresses = { { CVM1, HOST1 }, { CVM2, HOST2 } };
		for (int i = 0; i < 2; i++) {
			node(nodeAddresses[i][0]);
			node(nodeAddresses[i][1]);
			args.put(NutanixOperation.NUTANIX_CVM_IP_PREFIX + (i + 1), nodeAddresses[i][0]);
			args.put(NutanixOperation.NUTANIX_CVM_USERNAME_PREFIX + (i + 1), "nutanix");
			args.put(NutanixOperation.NUTANIX_CVM_PASSWORD_PREFIX + (i + 1), "nodepass");
			args.put(NutanixOperation.NUTANIX_HOST_IP_PREFIX + (i + 1), nodeAddresses[i][1]);
			args.put(NutanixOperation.NUTANIX_HOST_USERNAME_PREFIX + (i + 1), "nutanix");
			args.put(NutanixOperation.NUTANIX_HOST_PASSWORD_PREFIX + (i + 1), "nodepass");
		}
		return args;
	}

	/** The SSH commands of this test, "ADDRESS COMMAND" in arrival order, once both hosts have theirs. */
	private List<String> sshJournal(String hostCommand) throws Exception {
		List<String> journal = new ArrayList<>();
		// Host shutdowns may arrive after gracefulShutdownProcedure returns, so this polls for up
		// to 10 s until exactly two lines contain the host command.
		for (int i = 0; i < 100; i++) {
			journal = SshNodeStandIn.journal();
			journal = journal.subList(journalStart, journal.size());
			if (journal.stream().filter(l -> l.contains(hostCommand)).count() == 2)
				break;
			Thread.sleep(100);
		}
		// Strips the nohup sh -c '...' & wrapper, so commands started in the background compare as
		// plain commands.
		return journal.stream().map(l -> l.replace("nohup sh -c '", "").replaceAll("' &$", "")).collect(Collectors.toList());
	}

	@Test
	void gracefulShutdownOnAhv() throws Exception {
		assertTrue(nutanix.gracefulShutdownProcedure(cluster("1")));
		List<String> ssh = sshJournal("shutdown -h now");
		// With hypervisor "1", every running VM is shut down in listing order, vcenter included.
		assertEquals(List.of("web ACPI_SHUTDOWN", "vcenter ACPI_SHUTDOWN", "db ACPI_SHUTDOWN"), prism.calls());
		// cluster stop runs once, on the first CVM, before the two CVM shutdowns and then the two
		// host shutdowns; each pair is sorted because its order is not fixed.
		assertEquals(CVM1 + " echo Y | cluster stop", ssh.get(0));
		assertEquals(List.of(CVM1 + " cvm_shutdown -P now", CVM2 + " cvm_shutdown -P now"), ssh.subList(1, 3).stream().sorted().collect(Collectors.toList()));
		assertEquals(List.of(HOST1 + " shutdown -h now", HOST2 + " shutdown -h now"), ssh.subList(3, 5).stream().sorted().collect(Collectors.toList()));
		assertEquals(5, ssh.size());
	}

	@Test
	void gracefulShutdownOnEsxiKeepsVcenterLast() throws Exception {
		Map<String, String> args = cluster("2");
		// Naming the VM under NUTANIX_PRISM_VCENTER_VM moves its shutdown after the others.
		args.put(NutanixOperation.NUTANIX_PRISM_VCENTER_VM, "vcenter");
		assertTrue(nutanix.gracefulShutdownProcedure(args));
		List<String> ssh = sshJournal("esxcli system shutdown");
		assertEquals(List.of("web ACPI_SHUTDOWN", "db ACPI_SHUTDOWN", "vcenter ACPI_SHUTDOWN"), prism.calls());
		assertEquals(CVM1 + " echo Y | cluster stop", ssh.get(0));
		assertEquals(List.of(CVM1 + " cvm_shutdown -P now", CVM2 + " cvm_shutdown -P now"), ssh.subList(1, 3).stream().sorted().collect(Collectors.toList()));
		// Under hypervisor "2", a host line sets maintenance mode before powering off; only the
		// first host line is checked.
		assertTrue(ssh.get(3).contains("esxcli system maintenanceMode set --enable true; esxcli system shutdown poweroff"));
		assertEquals(5, ssh.size());
	}

	@Test
	void unknownHypervisorDoesNothing() {
		Map<String, String> args = new HashMap<>();
		// A missing or unknown hypervisor code returns false and makes no API call.
		assertFalse(nutanix.gracefulShutdownProcedure(args));
		args.put(NutanixOperation.NUTANIX_HYPERVISOR, "3");
		assertFalse(nutanix.gracefulShutdownProcedure(args));
		assertTrue(prism.calls().isEmpty());
	}

	@Test
	void sshHandlerDirectly() throws Exception {
		SshNodeStandIn node = node(CVM1);
		SshHandler ssh = new SshHandler(CVM1, "nutanix", "nodepass", null);
		assertTrue(ssh.connect());
		assertTrue(ssh.sendRequset("cluster status\n"));
		// The node replies "recorded: " followed by the command, and node.commands() keeps the
		// command without its newline.
		assertTrue(ssh.readResponse(2000).contains("recorded: cluster status"));
		ssh.disconnect();
		assertEquals(List.of("cluster status"), node.commands());
		// sendRequset on a handler that never connected returns false.
		assertFalse(new SshHandler(CVM1, "nutanix", "nodepass", null).sendRequset("x\n"));
	}
}
