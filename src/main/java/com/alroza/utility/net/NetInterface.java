/*
 * Plain holder for one IPv4 address of a network interface and the values that go with it. Every
 * field has a getter and a setter. Nothing is checked, derived or converted, so each getter
 * returns exactly what its setter was last given, or null, 0 or false when it was never set.
 */
package com.alroza.utility.net;

/**
 * One IPv4 address of a network interface, with the values that belong to it.
 */
public class NetInterface {

	private String name;
	private String displayName;
	/**
	 * Addresses, netmask, broadcast address, gateway and MAC are all held as text in whatever form
	 * the caller passes in; no format is enforced here.
	 */
	private String address;
	private String netmask;
	private String broadcastAddress;
	private String gateway;
	private String mac;
	/**
	 * Stored and returned unchanged; this class gives the number no meaning of its own.
	 */
	private int flag;
	private boolean loopback;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getNetmask() {
		return netmask;
	}

	public void setNetmask(String netmask) {
		this.netmask = netmask;
	}

	public String getBroadcastAddress() {
		return broadcastAddress;
	}

	public void setBroadcastAddress(String broadcastAddress) {
		this.broadcastAddress = broadcastAddress;
	}

	public String getGateway() {
		return gateway;
	}

	public void setGateway(String gateway) {
		this.gateway = gateway;
	}

	public String getMac() {
		return mac;
	}

	public void setMac(String mac) {
		this.mac = mac;
	}

	public int getFlag() {
		return flag;
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}

	public boolean isLoopBack() {
		return loopback;
	}

	public void setLoopback(boolean loopback) {
		this.loopback = loopback;
	}
}
