/*
 * Classifies the active network through ConnectivityManager, querying it again on every call with
 * nothing cached. getPhoneNetType maps a connected mobile subtype to a generation. getConnectType
 * maps the transport type to a ConnectType. isNetworkAvailable reports whether the active network
 * is both available and connected.
 */
package com.brivonia.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * description: 网络工具类
 */
public class NetworkUtils {


    public static PhoneNetType getPhoneNetType(Context context) {
        PhoneNetType netType;
        ConnectivityManager conn = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = conn.getActiveNetworkInfo();
        // Wi-Fi, no active network and a mobile network that is not connected all give
        // PHONE_NET_UNKNOWN, the same as an unrecognised subtype. UNKNOWN therefore does not mean
        // offline.
        if (networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_MOBILE && networkInfo.isConnected()) {
            // Examples: EDGE gives 2G, HSPAP gives 3G and LTE gives 4G. Any subtype not listed
            // here gives UNKNOWN.
            switch (networkInfo.getSubtype()) {
                case TelephonyManager.NETWORK_TYPE_GPRS:
                case TelephonyManager.NETWORK_TYPE_CDMA:
                case TelephonyManager.NETWORK_TYPE_EDGE:
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                case TelephonyManager.NETWORK_TYPE_IDEN: //api<8 : replace by 11
                    netType = PhoneNetType.PHONE_NET_2G;
                    break;
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                case TelephonyManager.NETWORK_TYPE_UMTS:
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                case TelephonyManager.NETWORK_TYPE_HSPA:
                case TelephonyManager.NETWORK_TYPE_EVDO_B: //api<9 : replace by 12
                case TelephonyManager.NETWORK_TYPE_EHRPD: //api<11 : replace by 14
                case TelephonyManager.NETWORK_TYPE_HSPAP: // api<13 : replace by 15
                    netType = PhoneNetType.PHONE_NET_3G;
                    break;
                case TelephonyManager.NETWORK_TYPE_LTE:
                    netType = PhoneNetType.PHONE_NET_4G;
                    break;
                default:
                    netType = PhoneNetType.PHONE_NET_UNKNOWN;
                    break;
            }
        } else {
            netType = PhoneNetType.PHONE_NET_UNKNOWN;
        }
        return netType;
    }

    public static ConnectType getConnectType(Context context) {
        ConnectType connectType;
        ConnectivityManager conn = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = conn.getActiveNetworkInfo();
        // A network that exists but is not yet connected counts as CONNECT_TYPE_DISCONNECT.
        if (networkInfo != null && networkInfo.isConnected()) {
            switch (networkInfo.getType()) {
                case ConnectivityManager.TYPE_WIFI:
                    connectType = ConnectType.CONNECT_TYPE_WIFI;
                    break;
                case ConnectivityManager.TYPE_MOBILE:
                    connectType = ConnectType.CONNECT_TYPE_MOBILE;
                    break;
                // Any transport other than Wi-Fi or mobile, such as ethernet, maps to
                // CONNECT_TYPE_OTHER.
                default:
                    connectType = ConnectType.CONNECT_TYPE_OTHER;
                    break;
            }
        } else {
            connectType = ConnectType.CONNECT_TYPE_DISCONNECT;
        }
        return connectType;
    }

    /**
     * 检查网络是否可用
     *
     * @param context context
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager conn = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = conn.getActiveNetworkInfo();
        // Returns false when there is no active network or when it is not both available and
        // connected.
        return networkInfo != null && networkInfo.isAvailable() && networkInfo.isConnected();
    }
}
