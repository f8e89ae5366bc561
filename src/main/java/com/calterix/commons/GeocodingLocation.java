/*
 * Looks up a free-text address on a background thread and reports the first match to a Handler.
 * The Geocoder call runs off the caller's thread. The coordinates, or a failure text, are packed
 * into a Bundle under "address", "latitude" and "longitude". The Bundle goes out as one Message,
 * which the Handler processes on its own looper's thread.
 */
package com.calterix.commons;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class GeocodingLocation {


    private static final String  TAG = "GeocodingLocation";

    public static void getAddressFromLocation(final String locationAddress,
                                              final Context context, final Handler handler)
    {
        Thread thread = new Thread() {
            @Override public void run() {
                Geocoder geocoder = new Geocoder(context, Locale.getDefault());
                String result = null;
                double latitude = 0;
                double longitude = 0;
                try {
                    // Asks for at most one match; a null or empty list leaves result null, which
                    // selects the failure branch below.
                    List<Address> addressList = geocoder.getFromLocationName(locationAddress, 1);
                    if (addressList != null && addressList.size() > 0) {
                        Address address = addressList.get(0);
                        StringBuilder sb = new StringBuilder();
                        result= sb.append(address.getLatitude()).append("\n")
                                .append(address.getLongitude()).append("\n").toString();
                        latitude= address.getLatitude();
                        longitude=address.getLongitude();

                    }

                } catch (IOException e) {
                    Log.e(TAG, "Unable to connect to Geocoder", e);
                } finally {
                    // Built in finally so a message is sent whether the lookup succeeds, finds
                    // nothing or throws IOException.
                    Message msg = Message.obtain();
                    msg.setTarget(handler);
                    if (result != null) {
                        msg.what = 1;

                        Bundle bundle = new Bundle();
                        result =
                                "Address: " + locationAddress +
                                        "\n\nLatitude and Longitude :\n" + result;
                        bundle.putString("address", result);
                        bundle.putDouble("latitude", latitude);
                        bundle.putDouble("longitude", longitude);
                        msg.setData(bundle);
                    } else {
                        // what is 1 here as well, so a receiver tells the cases apart by the
                        // address text; latitude and longitude stay 0 when no match was found.
                        msg.what = 1;
                        Bundle bundle = new Bundle();
                        result = "Address: " + locationAddress +
                                "\n Unable to get Latitude and Longitude for " +
                                "this address location.";
                        bundle.putString("address", result);
                        bundle.putDouble("latitude", latitude);
                        bundle.putDouble("longitude", longitude);
                        msg.setData(bundle);
                    }
                    msg.sendToTarget();
                }
            }
        };
        thread.start();
    }
}
