package com.alroza.utility.net;

import com.alroza.utility.IdleResourceUtil;
import com.alroza.utility.Logger;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.SocketAddress;
import java.net.SocketException;
import java.nio.ByteBuffer;
import java.nio.channels.DatagramChannel;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.LinkedList;
import java.util.List;

/**
 * The network class
 */
public class Network {

    /**
     * The UDP max packet size
     */
    public static final int MAX_PACKET_SIZE = 65507;
    /**
     * the unsigned byte
     */
    public static final int UNSIGNED = 0xff;

    /**
     * Find all of the addresses bound to the machine.
     * @return A list of Internet addresses, never null.
     * @throws SocketException Any severe, fatal error while retrieving the
     * network interfaces or addresses
     */
    public static List<InetAddress> localHostInterfaceAddresses() throws SocketException {
        // Collects every address of every interface, loopback and IPv6 included, with no
        // filtering.
        LinkedList<InetAddress> list = new LinkedList<InetAddress>();
        
        Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
        // getNetworkInterfaces can return null when the machine has no interfaces, so an empty
        // list is returned then.
        if (interfaces == null) {
            return list;
        }
        while (interfaces.hasMoreElements()) {
            NetworkInterface card = interfaces.nextElement();
            Enumeration<InetAddress> addresses = card.getInetAddresses();
            if (addresses == null) {
                continue; //no address
            }
            while (addresses.hasMoreElements()) {
                InetAddress address = addresses.nextElement();
                list.add(address);
            }
        }
        return list;
    }

    /**
     * Send UDP to specified IP address and port
     * @param remoteAddress the remote address
     * @param port  the port number
     * @param data  the data to send to the remote address
     * @return a Network Api Result object
     */
    public static NetworkApiResult send(String remoteAddress, int port, byte[] data) {
        // A null host address leaves the channel unbound, so the system picks the source
        // interface.
        return send(remoteAddress, port, data, null);
    }

    /**
     * Send UDP to all IP address and port, no sending success callback function.
     * @param remoteAddrList    the remote address list
     * @param port  the port number
     * @param data  the data to send to the remote address
     */
    public static void send(ArrayList<String> remoteAddrList, int port, byte[] data) {
        send(remoteAddrList, port, data, 0);
    }
    
    /**
     * Send UDP to all IP address and port, waiting between the sends.
     * @param remoteAddrList    the remote address list
     * @param port  the port number
     * @param data  the data to send to the remote address
     * @param duration the duration to wait between sends, 1 to 1000.
     */
    public static void send(ArrayList<String> remoteAddrList, int port, byte[] data, long duration) {
        
        // One socket is reused for every address in the list and closed on every exit path below.
        DatagramSocket dsocket = null;
        try {
            dsocket = new DatagramSocket();
            dsocket.setBroadcast(false);
        } catch (SocketException e1) {
            Logger.println(e1);
            return;
        }
        
        for (String remoteAddress : remoteAddrList) {
            try {
                // A bad or unresolvable address is logged and skipped, so the remaining addresses
                // are still sent to.
                InetAddress address = InetAddress.getByName(remoteAddress);
                DatagramPacket packet = new DatagramPacket(data, data.length, address, port);
                dsocket.send(packet);
            } catch (Exception e) {
                Logger.println(e);
            }
            try {
                // Values outside 1..1000, including 0, mean no wait between sends.
                if (duration > 0 && duration <= 1000) {
                    Thread.sleep(duration);
                }
            } catch (InterruptedException e) {
                // An interrupt stops the loop, so the remaining addresses in the list are not sent
                // to.
                dsocket.close();
                Logger.println(e);
                return;
            }
        }
        
        try {
            dsocket.close();
        } catch (Exception e) {
            Logger.println(e);
        }
    }

    /**
     * Send UDP to specified IP address and port with a physical interface
     * binding
     * @param remoteAddress the remote address to send data
     * @param port  the port number
     * @param data the data to send
     * @param hostAddress    the host IP address to bound to
     * @return a Network Api Result object
     */
    public static NetworkApiResult send(String remoteAddress, int port, byte[] data, String hostAddress) {
         
        // finished stays false unless the whole send, including close, completes without an
        // exception.
        NetworkApiResult result = new NetworkApiResult();
        result.setFinished(false);
        DatagramChannel channel = null;
        try {
            //Sender side
            InetAddress server = InetAddress.getByName(remoteAddress);
            //create socket address of given host and port
            InetSocketAddress remote = new InetSocketAddress(server, port);
            //open a datagram channel
            channel = DatagramChannel.open();
            //configure the channel
            channel.configureBlocking(false);
            if (hostAddress != null) {
                //bind to physical interface
                InetAddress address = InetAddress.getByName(hostAddress);
                // Port 0 takes any free local port; binding only selects the interface the packet
                // leaves from.
                SocketAddress socketAddress = new InetSocketAddress(address, 0);
                channel.socket().bind(socketAddress);
            }
            //connect to remote server
            channel.connect(remote);
             
            // Data longer than 65507 bytes overflows this buffer, so the send fails and the error
            // goes into the result.
            ByteBuffer buffer = ByteBuffer.allocate(MAX_PACKET_SIZE);
            //only write when the channel is connected
            if (channel.isConnected()) {
                buffer.clear();
                buffer.put(data);
                //flip the buffer for sending the data
                buffer.flip();
                //write data to server
                channel.write(buffer);
            }
            channel.close();
            // Reached only when no exception occurred, even if the channel was not connected and
            // nothing was written.
            result.setFinished(true);

        } catch (Exception e) {
            Logger.println(Logger.LEVEL_WARNING, e.getMessage());
            result.concatenateErrorMessage("Network class send method exception:" + e.getMessage());
        } finally {
            // Runs on every path, including after the explicit close and when the channel was
            // never opened.
            new IdleResourceUtil().cleanUp(channel);
        }
        
        return result;
    }

    /**
     * Broadcast on all of the interfaces to a defined port or just a single
     * interface if defined
     * @param port the port number
     * @param data the data to send
     * @param hostip the host IP address of the interface, empty for all
     * @return a Network Api Result object
     */
    public static NetworkApiResult broadcast(int port, byte[] data, String hostip) {
        // finished becomes true if any one interface sends; later failures do not reset it and
        // only add error text.
        NetworkApiResult result = new NetworkApiResult();
        result.setFinished(false);
        for (NetInterface netInterface : LocalNetworkInfo.getInstance().getAllNetworkInterfaces()) {
            DatagramSocket sock = null;
            try {
                // An empty hostip matches every interface; an interface with no address is always
                // tried, and getByName(null) resolves it to loopback.
                if (hostip.isEmpty() || netInterface.getAddress() == null || netInterface.getAddress().equals(hostip)) {
                    InetAddress local = InetAddress.getByName(netInterface.getAddress());
                    SocketAddress sockAddr = new InetSocketAddress(local, 0);
                    // Binding to the interface address with port 0 sends the broadcast out of that
                    // interface only.
                    sock = new DatagramSocket(sockAddr);
                    sock.setBroadcast(true);
                    InetAddress bc = InetAddress.getByName(netInterface.getBroadcastAddress());
                    DatagramPacket packet = new DatagramPacket(data, data.length, bc, port);
                    sock.send(packet);
                    sock.close();
                    result.setFinished(true);
                }

            } catch (Exception e) {
                Logger.println(Logger.LEVEL_WARNING, e.getMessage());
                result.concatenateErrorMessage("Network class broadcast method1 exception:" + e.getMessage());
            } finally {
                new IdleResourceUtil().cleanUp(sock);
            }
        }
        return result;
    }

    /**
     * broadcast with data
     * @param port the port number
     * @param data the data to send
     * @return a Network Api Result object
     */
    public static NetworkApiResult broadcast(int port, byte[] data) {
        return broadcast(port, data, "");
    }

    /**
     * Generate the subnetId based on network configuration
     * @param ip ip address of a network device
     * @param netmask network mask of network device
     * @return the generated subnet id
     */
    public static String generateSubnetId(InetAddress ip, InetAddress netmask) {
        byte[] ips = ip.getAddress();
        byte[] netmasks = netmask.getAddress();

        StringBuffer tmp = new StringBuffer();

        for (int i = 0; i < ips.length; i++) {
            tmp.append(unsignedByteToInt((byte) (ips[i] & netmasks[i])));

            if (i != ips.length - 1) {
                tmp.append(".");
            }
        }
        return tmp.toString();
    }

    /**
     * network byte order to host byte order long
     * @param x the bytes
     * @return the converted long value
     */
    public static long ntohl(byte[] x) {
        long res = 0;

        // Reads only the first four bytes, big-endian; a shorter array throws. Example: {10, 0, 0,
        // 1} gives 167772161.
        for (int i = 0; i < 4; i++) {
            res = (res << 8);
            // Masking with 0xff stops sign extension, so the result is always in 0..4294967295.
            res |= (UNSIGNED & x[i]);
        }

        return res;
    }
    static final String HEX_TABLE = "0123456789ABCDEF";

    /**
     * byte to Hex string
     * @param b the byte
     * @return the hex string
     */
    public static String toHex(byte b) {
        // Example: (byte) 0xA5 gives "A5"; masking after the shift drops the sign bits of a
        // negative byte.
        return ("" + HEX_TABLE.charAt((b >> 4) & 0x0F)
                + HEX_TABLE.charAt(b & 0x0F));
    }

    private static int unsignedByteToInt(byte b) {
        return b & UNSIGNED;

    }

    /**
     * byte array to Mac string
     * @param buf the bytes
     * @return the Mac string
     */
    public static String byteToMac(byte[] buf) {
        // The hex comes back lowercase, unlike toHex. Example: {0x00, 0x1A, 0x2B} gives
        // "00-1a-2b"; an empty array gives "".
        String macHex = Network.asMacHex(buf);
        StringBuffer mac = new StringBuffer();

        // insert a separator after every two hex digits, except at the end
        int count = 1;
        for (int i = 0; i < macHex.length(); i++) {
            mac.append(macHex.charAt(i));

            // count starts at 1, so a dash follows every second character except the last.
            if (count != 0 && (count % 2) == 0 && i != macHex.length() - 1) {
                mac.append("-");
            }
            count++;
        }

        return mac.toString();
    }

    /**
     * byte array to hex string
     * @param buf the bytes
     * @return the hex string
     */
    public static String asMacHex(byte[] buf) {
        StringBuffer strbuf = new StringBuffer(buf.length * 2);

        for (int i = 0; i < buf.length; i++) {
            // Pads values below 0x10 so every byte is exactly two digits; 0x05 becomes "05", not
            // "5".
            if ((buf[i] & UNSIGNED) < 0x10) {
                strbuf.append("0");
            }

            strbuf.append(Long.toString(buf[i] & UNSIGNED, 16));
        }

        return strbuf.toString();
    }
}
