// Stands in for the push-messaging client class com.google.android.gms.gcm.GoogleCloudMessaging: no push service can be reached here, so nothing is registered.
package com.google.android.gms.gcm;

import android.content.Context;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {
    private static final GoogleCloudMessaging INSTANCE = new GoogleCloudMessaging();

    public static GoogleCloudMessaging getInstance(Context context) {
        return INSTANCE;
    }

    /**
     * Returns a new local token "local:" + sender id + ":" + random UUID, so that the caller can
     * store it and report it as it would a real registration id; no message will ever arrive for it.
     */
    public String register(String... senderIds) throws IOException {
        return "local:" + senderIds[0] + ":" + UUID.randomUUID();
    }
}
