/*
 * Classifies the device's connectivity from the ConnectivityManager into an int code or a display
 * string; the string method calls the int method and maps its code.
 */
package com.calterix.commons;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtil {

    public static int TYPE_WIFI = 1;
    public static int TYPE_MOBILE = 2;
    public static int TYPE_NOT_CONNECTED = 0;
    public static int getConnectivityStatus(Context context) {
        if (context != null) {
            ConnectivityManager cm = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo[] netInfo = cm.getAllNetworkInfo();
            // Returns on the first connected network that is Wi-Fi or mobile, in array order; a
            // connected network of another type is skipped, and a null context or no match gives
            // TYPE_NOT_CONNECTED.
            for (NetworkInfo ni : netInfo) {
                if (ni != null && ni.isConnected()) {
                    if (ni.getType() == ConnectivityManager.TYPE_WIFI)
                        return TYPE_WIFI;
                    if (ni.getType() == ConnectivityManager.TYPE_MOBILE)
                        return TYPE_MOBILE;
                }
            }
        }
        return TYPE_NOT_CONNECTED;
    }
    public static String getConnectivityStatusString(Context context) {
        String status = null;
        int conn = NetworkUtil.getConnectivityStatus(context);
        if (conn == TYPE_WIFI) {
            status = "Wifi enabled";
        } else if (conn == TYPE_MOBILE) {
            status = "Mobile data enabled";
        } else if (conn == TYPE_NOT_CONNECTED) {
            status = "Not connected to Internet";
        }
        return status;
    }

}
