/*
 * Exercises Network's UDP sends and address helpers, plus LocalNetworkInfo, with a datagram socket
 * on an ephemeral loopback port as the receiver. Each receive blocks for at most 3 s, so a
 * datagram that never arrives fails the test instead of hanging it. LocalNetworkInfo is a shared
 * singleton; the broadcast test adds one entry to its interface list and removes it in finally.
 */
package com.alroza.utility.net;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** UDP sends received by a socket the test opens on 127.0.0.1, and the address helpers. */
class NetworkTest {
	private DatagramSocket receiver;

	@BeforeEach
	void open() throws Exception {
		receiver = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"));
		receiver.setSoTimeout(3000);
	}

	@AfterEach
	void close() {
		receiver.close();
	}

	private String receive() throws Exception {
		DatagramPacket p = new DatagramPacket(new byte[512], 512);
		receiver.receive(p);
		// Decoded with the platform charset; the ASCII payloads used here read the same in any of
		// them.
		return new String(p.getData(), 0, p.getLength());
	}

	@Test
	void sendToOneAddressAndBound() throws Exception {
		NetworkApiResult result = Network.send("127.0.0.1", receiver.getLocalPort(), "alarm".getBytes());
		assertTrue(result.isFinished());
		assertEquals("alarm", receive());
		assertTrue(Network.send("127.0.0.1", receiver.getLocalPort(), "bound".getBytes(), "127.0.0.1").isFinished());
		assertEquals("bound", receive());
		// 70000 is above the highest UDP port, 65535, so the send fails and the result carries the
		// error prefix.
		NetworkApiResult unknown = Network.send("127.0.0.1", 70000, "x".getBytes());
		assertFalse(unknown.isFinished());
		assertTrue(unknown.getErrorMessage().startsWith("Network class send method exception:"));
	}

	@Test
	void sendToList() throws Exception {
		ArrayList<String> list = new ArrayList<>(Arrays.asList("127.0.0.1", "localhost"));
		// Both names resolve to loopback here, so two datagrams arrive.
		Network.send(list, receiver.getLocalPort(), "all".getBytes(), 10);
		assertEquals("all", receive());
		assertEquals("all", receive());
	}

	@Test
	void broadcastThroughTheInterfaceList() throws Exception {
		NetInterface loop = new NetInterface();
		loop.setAddress("127.0.0.1");
		loop.setBroadcastAddress("127.0.0.1");
		LocalNetworkInfo.getInstance().getNetworkInfos().add(loop);
		try {
			assertTrue(Network.broadcast(receiver.getLocalPort(), "hello".getBytes(), "127.0.0.1").isFinished());
			assertEquals("hello", receive());
			NetworkApiResult none = Network.broadcast(receiver.getLocalPort(), "x".getBytes(), "127.0.0.9");
			assertFalse(none.isFinished());
		} finally {
			LocalNetworkInfo.getInstance().getNetworkInfos().remove(loop);
		}
	}

	@Test
	void addressHelpers() throws Exception {
		assertEquals("192.168.1.0", Network.generateSubnetId(InetAddress.getByName("192.168.1.77"), InetAddress.getByName("255.255.255.0")));
		// Network byte order: 192<<24 | 168<<16 | 1<<8 | 1 = 0xC0A80101, held in a long so the top
		// bit does not make it negative.
		assertEquals(0xC0A80101L, Network.ntohl(new byte[] { (byte) 192, (byte) 168, 1, 1 }));
		assertEquals("0F", Network.toHex((byte) 15));
		// -1 as an unsigned byte is 0xFF; toHex pads with a zero and uses upper case, while
		// byteToMac uses lower case and dashes.
		assertEquals("FF", Network.toHex((byte) -1));
		assertEquals("00-1a-2b-0c-4d-ff", Network.byteToMac(new byte[] { 0, 0x1a, 0x2b, 0x0c, 0x4d, (byte) 0xff }));
		NetworkApiResult r = new NetworkApiResult();
		r.concatenateErrorMessage("a");
		r.concatenateErrorMessage("");
		r.concatenateErrorMessage("b");
		// The empty message is skipped; the others are joined with '|'.
		assertEquals("a|b", r.getErrorMessage());
	}

	@Test
	void localNetworkInfoOnThisMachine() throws Exception {
		LocalNetworkInfo info = LocalNetworkInfo.getInstance();
		List<String> ips = info.getAllNetworkIps();
		assertFalse(ips.isEmpty());
		assertTrue(ips.contains(info.getLocalhostIpContent()));
		// Only the Windows path fills in the gateway; here it stays unknown rather than loopback.
		assertNull(info.getGateway());
		NetworkInterface ni = NetworkInterface.getByInetAddress(info.getLocalhostIp());
		assertNotNull(ni);
		short prefix = ni.getInterfaceAddresses().stream().filter(a -> a.getAddress().equals(info.getLocalhostIp())).findFirst().get()
				.getNetworkPrefixLength();
		int mask = prefix == 0 ? 0 : -1 << (32 - prefix);
		assertArrayEquals(new byte[] { (byte) (mask >>> 24), (byte) (mask >>> 16), (byte) (mask >>> 8), (byte) mask },
				info.getSubnetMask().getAddress());
		if (!info.getLocalhostIp().isLoopbackAddress()) {
			assertFalse(ips.contains("127.0.0.1"));
			assertEquals(Network.byteToMac(ni.getHardwareAddress()), info.getMacAddress(info.getLocalhostIpContent()));
			byte[] ip = info.getLocalhostIp().getAddress(), bc = info.getBroadcast().getAddress();
			for (int i = 0; i < 4; i++)
				assertEquals((byte) (ip[i] | ~(mask >>> (24 - 8 * i))), bc[i]);
		}
	}
}
