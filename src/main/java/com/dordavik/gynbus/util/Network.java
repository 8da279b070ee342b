/*
 * Reports whether the device has an active network that is fully connected, and shows a
 * no-connection notification through Commons. isConnected uses the application context so it can
 * be called without a screen. showNotification needs an Activity because it first registers it
 * with Commons.
 */
package com.dordavik.gynbus.util;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.dordavik.gynbus.GynbusApplication;
import com.dordavik.gynbus.R;

public class Network {

    public static final String LOG_TAG = "NETWORK";

    public static boolean checkStatus(Context context){
        if (context == null) {
            return false;
        }
        ConnectivityManager conMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (conMgr == null) {
            return false;
        }
        boolean netStatus = false;

        NetworkInfo netInfo = conMgr.getActiveNetworkInfo();
        if (netInfo != null)
        {
            if (netInfo.isConnectedOrConnecting()) {
                // Network is present and connected or connecting
                netStatus = true;
            }
            // A network that is only connecting passes the check above but is reset here, so the
            // result is true only in the CONNECTED state.
            if (netInfo.getState() != NetworkInfo.State.CONNECTED) {
                netStatus = false;
            }
            if (netStatus)
                Log.i(LOG_TAG, "The net was connected");
        }
        return  netStatus;

    }

    public static boolean isConnected(){
        return checkStatus(GynbusApplication.getContext());
    }

    public static void showNotification(Context context) {
        // The current activity is set before showing the notification, and the cast requires the
        // context to be an Activity.
        Commons.setCurrentActivity((Activity)context);
        Commons.showNotification(Commons.NOTIFICATION_ALERT, context.getString(R.string.no_connection_notification));
    }

}
