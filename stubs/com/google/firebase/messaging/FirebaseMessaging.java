// Stands in for the push-messaging client class com.google.firebase.messaging.FirebaseMessaging: no push service can be reached here, so nothing is subscribed.
package com.google.firebase.messaging;

import android.util.Log;

public class FirebaseMessaging {
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public void subscribeToTopic(String topic) {
        Log.i("FirebaseMessaging", "no push service: topic " + topic + " not subscribed");
    }
}
