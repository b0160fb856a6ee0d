// Stand-in for com.google.firebase:firebase-messaging: a push message, read from the Bundle the push host delivers.
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * "from" is the sender; every other string entry is the message's data, apart from the host's own
 * keys (those starting with "google." or "gcm.", and "collapse_key" and "message_type").
 */
public class RemoteMessage {

    private final String from;
    private final Map<String, String> data;

    @SuppressWarnings("deprecation")
    public RemoteMessage(Bundle bundle) {
        from = bundle.getString("from");
        Map<String, String> values = new HashMap<>();
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            if (!(value instanceof String) || isHostKey(key)) continue;
            values.put(key, (String) value);
        }
        data = Collections.unmodifiableMap(values);
    }

    private static boolean isHostKey(String key) {
        return key.equals("from") || key.equals("collapse_key") || key.equals("message_type")
                || key.startsWith("google.") || key.startsWith("gcm.");
    }

    public String getFrom() {
        return from;
    }

    public Map<String, String> getData() {
        return data;
    }
}
