// Stands in for com.google.android.gms.gcm.GoogleCloudMessaging of Google's play-services-gcm,
// which no registry serves. It keeps the two members the app uses; register hands out a local
// registration id instead of asking Google's servers for one.
package com.google.android.gms.gcm;

import android.content.Context;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {

    private static GoogleCloudMessaging instance;

    private final Context context;

    private GoogleCloudMessaging(Context context) {
        this.context = context;
    }

    public static synchronized GoogleCloudMessaging getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleCloudMessaging(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Returns a registration id made of the package name, the sender ids and a random UUID. As
     * the real call does, it throws IOException when no sender id is given.
     */
    public String register(String... senderIds) throws IOException {
        if (senderIds == null || senderIds.length == 0) {
            throw new IOException("INVALID_SENDER");
        }
        StringBuilder senders = new StringBuilder();
        for (String senderId : senderIds) {
            if (senders.length() > 0) {
                senders.append(',');
            }
            senders.append(senderId);
        }
        // Makes no network call, whereas the real register blocks while contacting Google's
        // servers and must not run on the main thread.
        return context.getPackageName() + ":" + senders + ":" + UUID.randomUUID();
    }
}
