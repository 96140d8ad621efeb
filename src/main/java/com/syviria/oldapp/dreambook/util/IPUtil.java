/*
 * Walks the network interfaces in the order the system lists them and returns the first IPv4
 * address that is not loopback; one lazily created instance is shared.
 */
package com.syviria.oldapp.dreambook.util;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * The device's own network address.
 */
public class IPUtil {

    private static IPUtil sInstance;

    public static synchronized IPUtil getInstance() {
        if (sInstance == null) {
            sInstance = new IPUtil();
        }
        return sInstance;
    }

    /** the first IPv4 address that is not the loopback, "" when there is none */
    public String getIP() {
        // IPv6 addresses are skipped even when routable; any exception while listing interfaces is
        // printed, and the method falls through to the empty string.
        try {
            for (NetworkInterface face : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(face.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
}
