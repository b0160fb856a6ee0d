// Stand-in for com.google.firebase:firebase-iid (pre-17): a service told when the push token changes.
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/** Nothing refreshes the token here; onTokenRefresh runs when a caller invokes it, as the push host would. */
public class FirebaseInstanceIdService extends Service {

    public void onTokenRefresh() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
