package com.norvario.core.features.push_2;

import com.google.firebase.iid.FirebaseInstanceIdService;

/**
 * On a token refresh, the whole registration runs again, which fetches the token and registers
 * auto-register channels.
 */
public class OCVInstanceIDListener extends FirebaseInstanceIdService {
    @Override
    public void onTokenRefresh() {
        super.onTokenRefresh();

        //Send the updated token to the server
        FCMRegister.registerForPush(this.getApplicationContext());
    }
}
