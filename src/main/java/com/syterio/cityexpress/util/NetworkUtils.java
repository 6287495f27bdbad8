/*
 * Reports the device's network state in two independent ways. getLocalIpAddress scans the Java
 * network interfaces for an IPv4 address, and getCurrentNetworkType asks ConnectivityManager about
 * each network and reduces it to a small code through getNetworkGeneration. Both take the first
 * match in the order the platform lists them, and they give null or -1 when nothing matches.
 */
package com.syterio.cityexpress.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Build;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;

public class NetworkUtils {

    public static String getLocalIpAddress() {
        final Enumeration<NetworkInterface> networkInterfaces;
        try {
            networkInterfaces = NetworkInterface.getNetworkInterfaces();
        } catch (final Exception ex) {
            ex.printStackTrace();
            return null;
        }
        while (networkInterfaces.hasMoreElements()) {
            final Enumeration<InetAddress> inetAddresses = networkInterfaces.nextElement().getInetAddresses();
            while (inetAddresses.hasMoreElements()) {
                final InetAddress inetAddress = inetAddresses.nextElement();
                if (inetAddress instanceof Inet4Address) {
                    final String ip = inetAddress.getHostAddress();
                    if (!"127.0.0.1".equals(ip)) {
                        return ip;
                    }
                }
            }
        }
        return null;
    }


    // -1: not connected, 1: wifi, 2/3/4: mobile generation, 0: unknown mobile type
    private static int getNetworkGeneration(final NetworkInfo networkInfo) {
        int generation = -1;
        // Null info, or a network that is available but not yet CONNECTED, yields -1.
        if (networkInfo != null && networkInfo.isAvailable() && networkInfo.getState().equals(NetworkInfo.State.CONNECTED)) {
            // Any type other than 1, not only mobile, falls through to the subtype switch.
            if (networkInfo.getType() == 1) {
                generation = 1;
            } else {
                switch (networkInfo.getSubtype()) {
                    case 1:
                    case 2:
                    case 4:
                    case 7:
                    case 11:
                        generation = 2;
                        break;
                    case 3:
                    case 5:
                    case 6:
                    case 8:
                    case 9:
                    case 10:
                    case 12:
                    case 14: 
                    case 15: 
                        generation = 3;
                        break;
                    case 13: 
                        generation = 4;
                        break;
                    default:
                        // Subtypes not listed fall back to a case-insensitive match on the subtype
                        // name: the three names shown give 3 and any other name gives 0.
                        final String subType = networkInfo.getSubtypeName();
                        generation = (subType.equalsIgnoreCase("TD-SCDMA") || subType.equalsIgnoreCase("WCDMA") || subType.equalsIgnoreCase("CDMA2000")) ? 3 : 0;
                        break;
                }
            }
        }
        return generation;
    }

    public static int getCurrentNetworkType(final Context context) {
        final ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return -1;
        }
        // From API 21 each Network is looked up on its own; a null NetworkInfo maps to -1 and is
        // skipped.
        if (Build.VERSION.SDK_INT >= 21) {
            final Network[] allNetworks = connectivityManager.getAllNetworks();
            for (final Network networkInfo : allNetworks) {
                final int subType = getNetworkGeneration(connectivityManager.getNetworkInfo(networkInfo));
                // The first code of 0 or more is returned, so with several connected networks the
                // array order decides, and an unknown mobile type (0) still counts as connected.
                if (subType >= 0) {
                    return subType;
                }
            }
        } else {
            final NetworkInfo[] allNetworkInfo = connectivityManager.getAllNetworkInfo();
            if (allNetworkInfo != null) {
                for (final NetworkInfo networkInfo : allNetworkInfo) {
                    final int subType = getNetworkGeneration(networkInfo);
                    if (subType >= 0) {
                        return subType;
                    }
                }
            }
        }
        return -1;
    }
}
