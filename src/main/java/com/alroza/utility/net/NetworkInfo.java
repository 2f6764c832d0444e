package com.alroza.utility.net;

import java.util.Vector;

/**
 * the class is used to get system network information
 */
public class NetworkInfo {

    static {
        // Loaded once on first use of the class; if the library cannot be found, that first use
        // throws UnsatisfiedLinkError.
        System.loadLibrary("netinfo");
    }

    /**
     * get all network interfaces
     * @param net the network interface
     * @return the network interface vector
     */
    public native Vector<NetInterface> netInterfaces(NetInterface net);

    /**
     * check if the Windows version is Server version
     * @return true if the Windows version is Server version
     */
    public native boolean isServerEdition();

    /**
     * get the Windows version number
     * @return the Windows version number as string
     */
    public native String getWindowsVersionNumber();
}
