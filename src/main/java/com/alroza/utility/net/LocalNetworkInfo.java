/*
 * Picks one IPv4 address of the local host and records its broadcast address, netmask and gateway
 * in a lazily created singleton. init gathers every IPv4 address on every interface, keeps them in
 * networkInfos (dropping loopback unless it is the only one), and chooses the entry whose dotted
 * string sorts lowest. If that entry lacks a broadcast address, netmask, MAC or gateway and the OS
 * is Windows, NetworkInfo's native interface table fills the gaps. The results are stored as
 * InetAddress fields. setLocalHostIp can later replace the address unless setFixHostIp(true) was
 * called.
 */
package com.alroza.utility.net;

import com.alroza.utility.Logger;
import com.alroza.utility.os.OperationSystem;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * Provides all accessible network interface related information.
 * 
 */
public class LocalNetworkInfo {

	/**
	 * Stays null if init fails before resolving the chosen address.
	 */
	private InetAddress localhostIp;
	private InetAddress broadcast;

	private InetAddress subnetMask;
	private InetAddress gateway;
	/**
	 * Holds every IPv4 entry init kept. getNetworkInfos returns it directly, so callers share this
	 * vector and can change it.
	 */
	private Vector<NetInterface> networkInfos;

	private static final String LOCAL_IP_HEAD = "127.";
	/**
	 * While true, setLocalHostIp does nothing.
	 */
	private boolean fixHostIp = false;

	/**
	 * volatile so that the unlocked read in getInstance sees either null or a fully built
	 * instance.
	 */
	private static volatile LocalNetworkInfo instance = null;

	private LocalNetworkInfo() {
		init();
	}

	/**
	 * Double-checked locking. The fast path reads the volatile field once, and the lock ensures
	 * the constructor, and so init, runs only once.
	 */
	public static LocalNetworkInfo getInstance() {
		LocalNetworkInfo result = instance;

		if (result != null) {
			return result;
		}

		synchronized (LocalNetworkInfo.class) {
			if (instance == null) {
				instance = new LocalNetworkInfo();
			}
			return instance;
		}
	}

	private void init() {
		networkInfos = new Vector<>();
		Vector<NetInterface> vector = onlyIpv4NetworkInterface();
		
		String min = "255.255.255.255";
		
		String notLocalMin = null;
		// This is an index into vector and starts at 0. If no address ever sorts below the
		// starting bound, entry 0 is chosen.
		int hit = 0;
		int notLocalHit = 0;
		
		String addrStr = null;
		Logger.println("[IP DETECT] ip table vector size = " + vector.size());
		for (int i = 0; i < vector.size(); i++) {
			NetInterface tmp = vector.get(i);
			addrStr = tmp.getAddress();
			Logger.println("[IP DETECT] ip addrStr = " + addrStr);
			// ignore loop back address, except it is only address
			if (tmp.isLoopBack() && vector.size() > 1)
				continue;
			Logger.println("[IP DETECT] 1 ");
			if (min.compareTo(addrStr) > 0) {
				Logger.println("[IP DETECT] 2 ");
				// When a "127." address becomes the new minimum over one that does not start with
				// "127.", the previous minimum and its index are saved.
				if (addrStr.startsWith(LOCAL_IP_HEAD) && !min.startsWith(LOCAL_IP_HEAD)) {
					Logger.println("[IP DETECT] 3 ");
					notLocalMin = min;
					notLocalHit = hit;
				}
				Logger.println("[IP DETECT] 4 ");
				min = addrStr;
				hit = i;
			}
			Logger.println("[IP DETECT] 5 ");
			// Every entry that is not skipped is kept, whether or not it became min.
			networkInfos.add(tmp);
		}

		try {
			Logger.println("[IP DETECT] 6 ");
			Logger.println("[IP DETECT] 7 notLocalMin = " + notLocalMin);
			Logger.println("[IP DETECT] 8 min = " + min);
			NetInterface tmp = null;
			if(notLocalMin != null) {
				Logger.println("[IP DETECT] 9 notLocalMin = " + notLocalMin);
				if(min.compareTo(notLocalMin) > 0) {
					Logger.println("[IP DETECT] 10");
					// use not local ip address
					tmp = vector.get(notLocalHit);
				}
				else {
					Logger.println("[IP DETECT] 11");
					tmp = vector.get(hit);
				}
			}
			else {
				Logger.println("[IP DETECT] 12");
				// With no IPv4 addresses, vector.get(0) throws. The generic catch logs it and
				// every address field stays null.
				tmp = vector.get(hit);
			}
			Logger.println("[IP DETECT] 13 tmp = " + tmp);
			// If any of the four values is missing, the native lookup is tried. On other operating
			// systems the gaps remain and toAddress turns them into null.
			if ((tmp.getBroadcastAddress() == null || tmp.getBroadcastAddress().isEmpty()) || (tmp.getNetmask() == null || tmp.getNetmask().isEmpty()) || (tmp.getMac() == null || tmp.getMac().isEmpty()) || (tmp.getGateway() == null || tmp.getGateway().isEmpty())) {
				Logger.println("[IP DETECT] 14");
				if (OperationSystem.isWindows()) {
					NetworkInfo networkInfo = new NetworkInfo();
					Vector<NetInterface> nis = networkInfo.netInterfaces(null);
					Logger.println("[IP DETECT] 15");
					for (NetInterface ni : nis) {
						Logger.println("address\t:" + ni.getAddress());
						Logger.println("netmask\t:" + ni.getNetmask());
						Logger.println("broadc\t:" + ni.getBroadcastAddress());
						Logger.println("gateway\t:" + ni.getGateway());
						Logger.println("mac\t:" + ni.getMac());
						Logger.println("flag\t:" + ni.getFlag());
						// Matches on the exact address string, and only empty fields are filled.
						// tmp is the same object stored in networkInfos (if it was added there),
						// so the filled values appear there too.
						if (ni.getAddress().equals(tmp.getAddress())) {
							if (tmp.getBroadcastAddress() == null || tmp.getBroadcastAddress().isEmpty()) {
								Logger.println("broadcast set to " + ni.getBroadcastAddress());
								tmp.setBroadcastAddress(ni.getBroadcastAddress());
							}

							if (tmp.getNetmask() == null || tmp.getNetmask().isEmpty()) {
								Logger.println("netmask set to " + ni.getNetmask());
								tmp.setNetmask(ni.getNetmask());
							}

							if (tmp.getMac() == null || tmp.getMac().isEmpty()) {
								Logger.println("mac set to " + ni.getMac());
								tmp.setMac(ni.getMac());
							}

							if (tmp.getGateway() == null || tmp.getGateway().isEmpty()) {
								Logger.println("gateway set to " + ni.getGateway());
								tmp.setGateway(ni.getGateway());
							}
							break;
						}
					}
				}
			}
			Logger.println("[IP DETECT] ip final addrStr = " + tmp.getAddress());
			Logger.println("[IP DETECT] ip final broadcast = " + tmp.getBroadcastAddress());
			Logger.println("[IP DETECT] ip final subnetMask = " + tmp.getNetmask());
			Logger.println("[IP DETECT] ip final gateway = " + tmp.getGateway());
			
			// For a dotted IPv4 literal, getByName parses the text without a DNS lookup.
			localhostIp = InetAddress.getByName(tmp.getAddress());
			broadcast = toAddress(tmp.getBroadcastAddress());
			subnetMask = toAddress(tmp.getNetmask());
			gateway = toAddress(tmp.getGateway());
		} catch (UnknownHostException e) {
			Logger.println(e);
		} catch (Exception e) {
			Logger.println(e);
		}
	}

	/*
	 * A value never filled in stays null; resolving null or "" would give the loopback address.
	 */
	private static InetAddress toAddress(String address) throws UnknownHostException {
		return address == null || address.isEmpty() ? null : InetAddress.getByName(address);
	}

	public InetAddress getBroadcast() {
		return broadcast;
	}

	public InetAddress getLocalhostIp() {
		return localhostIp;
	}

	public void setLocalHostIp(InetAddress ip) {
		if (!fixHostIp)
			this.localhostIp = ip;
	}

	public void setFixHostIp(boolean fix) {
		this.fixHostIp = fix;
	}

	public boolean isFixHostIp() {
		return fixHostIp;
	}

	public InetAddress getSubnetMask() {
		return subnetMask;
	}

	public InetAddress getGateway() {
		return gateway;
	}

	/**
	 * The *Content getters throw NullPointerException when their field is null, for example after
	 * a failed init or a missing gateway.
	 */
	public String getLocalhostIpContent() {
		return this.localhostIp.getHostAddress();
	}

	public String getBroadcastContent() {
		return broadcast.getHostAddress();
	}

	public String getSubnetMaskContent() {
		return subnetMask.getHostAddress();
	}

	public String getGatewayContent() {
		return gateway.getHostAddress();
	}

	/**
	 * Copies into a new array, but the entries are the same objects as in networkInfos.
	 */
	public NetInterface[] getAllNetworkInterfaces() {
		NetInterface[] netInterfaces = new NetInterface[networkInfos.size()];
		for (int i = 0; i < netInterfaces.length; i++) {
			netInterfaces[i] = networkInfos.get(i);
		}

		return netInterfaces;
	}

	/**
	 * Get network ip's
	 * 
	 * @return network ip's
	 */
	public List<String> getAllNetworkIps() {
		List<String> ips = new Vector<String>();
		for (Iterator<NetInterface> i = networkInfos.iterator(); i.hasNext();) {
			NetInterface netInterfaceTmp = i.next();
			ips.add(netInterfaceTmp.getAddress());
		}
		return ips;
	}

	public Vector<NetInterface> getNetworkInfos() {
		return this.networkInfos;
	}

	/**
	 * Queries the live interfaces on every call instead of networkInfos. Returns null when no
	 * address equals ip exactly or when enumeration throws.
	 */
	public String getMacAddress(String ip) {
		try {
			Enumeration<NetworkInterface> nis = NetworkInterface.getNetworkInterfaces();
			while (nis.hasMoreElements()) {
				NetworkInterface ni = nis.nextElement();
				Enumeration<InetAddress> ias = ni.getInetAddresses();
				while (ias.hasMoreElements()) {
					InetAddress ia = ias.nextElement();
					if (ia.getHostAddress().equals(ip)) {
						if (ni.getHardwareAddress() != null)
							return Network.byteToMac(ni.getHardwareAddress());
						else {
							// Java gave no hardware address for this interface, so the native
							// table is asked instead.
							return getNativeMacAddress(ip);
						}
					}
				}
			}
		} catch (SocketException e) {
			Logger.println(e);
		}
		return null;
	}

	/*
	 * Looks up the MAC address from the native interface table (Windows only).
	 */
	private String getNativeMacAddress(String ip) {
		// On other operating systems this returns null.
		if (OperationSystem.isWindows()) {
			NetworkInfo networkInfo = new NetworkInfo();
			Vector<NetInterface> nis = networkInfo.netInterfaces(null);
			for (NetInterface ni : nis) {
				Logger.println("address\t:" + ni.getAddress());
				Logger.println("netmask\t:" + ni.getNetmask());
				Logger.println("broadc\t:" + ni.getBroadcastAddress());
				Logger.println("mac\t:" + ni.getMac());
				Logger.println("flag\t:" + ni.getFlag());
				Logger.println("gateway\t:" + ni.getGateway());
				if (ni.getAddress().equals(ip)) {
					return ni.getMac();
				}
			}
		}
		return null;
	}

	private Vector<NetInterface> onlyIpv4NetworkInterface() {
		Vector<NetInterface> netInterfaces = new Vector<NetInterface>();
		try {
			System.setProperty("java.net.preferIPv4Stack", "true");
			Enumeration<NetworkInterface> nis = NetworkInterface.getNetworkInterfaces();
			while (nis.hasMoreElements()) {
				NetworkInterface ni = nis.nextElement();
				Enumeration<InetAddress> ias = ni.getInetAddresses();
				List<InterfaceAddress> interfaceAddrs = ni.getInterfaceAddresses();
				while (ias.hasMoreElements()) {
					InetAddress ia = ias.nextElement();
					// Keeps only IPv4 addresses, so IPv6 ones never reach init.
					if (ia instanceof Inet4Address) {
						NetInterface netInfo = new NetInterface();
						netInfo.setName(ni.getName());
						netInfo.setDisplayName(ni.getDisplayName());
						netInfo.setAddress(ia.getHostAddress());
						netInfo.setLoopback(ia.isLoopbackAddress());
						if (ni.getHardwareAddress() != null)
							netInfo.setMac(Network.byteToMac(ni.getHardwareAddress()));

						String broadcastAddress = null;
						for (InterfaceAddress interfaceAddress : interfaceAddrs) {
							if (interfaceAddress == null)
								continue;

							// Pairs the address with its InterfaceAddress by comparing host
							// strings, which is how the broadcast address and prefix length are
							// obtained.
							if (interfaceAddress.getAddress().getHostAddress().equals(ia.getHostAddress())) {
								if (interfaceAddress.getBroadcast() != null) {
									broadcastAddress = interfaceAddress.getBroadcast().getHostAddress();
									if (broadcastAddress.equals("0.0.0.0"))
										broadcastAddress = "255.255.255.255";
									netInfo.setBroadcastAddress(broadcastAddress);
								}
								netInfo.setNetmask(toSubnetMask(interfaceAddress.getNetworkPrefixLength()));
							}
						}
						netInterfaces.add(netInfo);
					}
				}
			}
		} catch (SocketException e) {
			Logger.println(e);
		}
		return netInterfaces;
	}

	private String toSubnetMask(short networkPrefixLength) {
		int mask = 0x80000000 >> (networkPrefixLength - 1);
		StringBuffer sb = new StringBuffer();

		sb.append((mask >> 24) & 0xff).append(".");
		sb.append((mask >> 16) & 0xff).append(".");
		sb.append((mask >> 8) & 0xff).append(".");
		sb.append((mask & 0xff));

		return sb.toString();
	}

}
