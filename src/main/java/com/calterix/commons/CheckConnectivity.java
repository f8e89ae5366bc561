/*
 * Reads the no-connectivity flag from a connectivity broadcast into a local variable, defaulting
 * to false when the extra is absent.
 */
package com.calterix.commons;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

public class CheckConnectivity extends BroadcastReceiver{

 @Override
 public void onReceive(Context context, Intent intent) {
  boolean noConnectivity = intent.getBooleanExtra(
      ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
 }
}
