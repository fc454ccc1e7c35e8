package com.solsabex.framework.connectivity;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.solsabex.framework.utils.BaseApp;

/**
 * 网络状态
 */
public class NetworkProvider {

    private static final NetworkProvider instance = new NetworkProvider();

    private NetworkProvider() {
    }

    public static NetworkProvider getInstance() {
        return instance;
    }

    /**
     * The state of the active network at the time of the call.
     */
    public NetworkState getNetworkState() {
        NetworkInfo info = null;
        Context context = BaseApp.getAppContext();
        if (context != null) {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm != null) {
                info = cm.getActiveNetworkInfo();
            }
        }
        return new NetworkState(info);
    }

    /**
     * 某一时刻的网络状态
     */
    public static class NetworkState {

        private final NetworkInfo info;

        NetworkState(NetworkInfo info) {
            this.info = info;
        }

        /**
         * True when there is an active network and it is connected.
         */
        public boolean isAvailable() {
            return info != null && info.isConnected();
        }
    }
}
