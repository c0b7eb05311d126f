/*
 * Classifies the default network by transport into a fixed name. The same classifier serves both
 * the one-off query getDeviceNetwork and the callback that registerNetworkCallback installs. The
 * callback reports every change of default network to the listener.
 */
package com.solravik.igame.tools.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;

/**
 * Follows the default network and tells the listener the name of each new one ("WIFI",
 * "MOBILE", "ETHERNET", "VPN", "OTHER", or "NONE" when it is lost).
 */
public class NetworkUtil {
    public static final String NETWORK_NONE = "NONE";

    public interface Listener {
        void onNetworkChanged(String networkName);
    }

    private final ConnectivityManager mConnectivityManager;
    private final Listener mListener;
    /**
     * Null until registered.
     */
    private ConnectivityManager.NetworkCallback mCallback;

    public NetworkUtil(Context context, Listener listener) {
        mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        mListener = listener;
    }

    public static boolean isNetworkAvailable(String networkName) {
        // False for null, empty or "NONE".
        return networkName != null && !networkName.isEmpty() && !NETWORK_NONE.equals(networkName);
    }

    /**
     * Registers once, however often it is called.
     */
    public void registerNetworkCallback() {
        // A second call leaves the first registration in place.
        if (mCallback != null) {
            return;
        }
        mCallback = new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                // Default network callbacks arrive on a ConnectivityManager thread, not the main
                // thread.
                mListener.onNetworkChanged(nameOf(mConnectivityManager.getNetworkCapabilities(network)));
            }

            @Override
            public void onLost(Network network) {
                // When the default network is replaced, onAvailable usually follows for the new
                // one.
                mListener.onNetworkChanged(NETWORK_NONE);
            }
        };
        // If a default network already exists, onAvailable is called soon after registering.
        mConnectivityManager.registerDefaultNetworkCallback(mCallback);
    }

    public String getDeviceNetwork() {
        Network network = mConnectivityManager.getActiveNetwork();
        // Null when there is no default network.
        if (network == null) {
            return NETWORK_NONE;
        }
        return nameOf(mConnectivityManager.getNetworkCapabilities(network));
    }

    private static String nameOf(NetworkCapabilities caps) {
        // Null capabilities, as for a network that has just gone, read as NONE.
        if (caps == null) {
            return NETWORK_NONE;
        }
        // Checked in order, so a network reporting both VPN and WiFi transports reads as WIFI.
        if (caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
            return "WIFI";
        }
        if (caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
            return "MOBILE";
        }
        if (caps.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) {
            return "ETHERNET";
        }
        if (caps.hasTransport(NetworkCapabilities.TRANSPORT_VPN)) {
            return "VPN";
        }
        return "OTHER";
    }
}
