// Stand-in for com.google.firebase:firebase-iid: hands out a push token made locally (random, kept for the life of the process).
package com.google.firebase.iid;

import android.util.Base64;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.security.SecureRandom;

/** There is no push host here: the token only identifies this process's instance. */
public class FirebaseInstanceId {

    private static FirebaseInstanceId instance;

    private final String token;

    private FirebaseInstanceId() {
        token = randomPart(8) + ":" + randomPart(96);
    }

    public static synchronized FirebaseInstanceId getInstance() {
        // Needs no initialized FirebaseApp here, unlike Firebase, which throws without one.
        if (instance == null) instance = new FirebaseInstanceId();
        return instance;
    }

    /** A task that has already succeeded with the token. */
    public Task<InstanceIdResult> getInstanceId() {
        InstanceIdResult result = () -> token;
        return Tasks.forResult(result);
    }

    private static String randomPart(int bytes) {
        byte[] random = new byte[bytes];
        new SecureRandom().nextBytes(random);
        return Base64.encodeToString(random, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
    }
}
