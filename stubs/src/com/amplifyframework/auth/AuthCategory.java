// Stand-in for com.amplifyframework:core: Amplify.Auth, which passes each call to the configured Cognito stand-in plugin.
package com.amplifyframework.auth;

import com.amplifyframework.auth.cognito.AWSCognitoAuthPlugin;
import com.amplifyframework.auth.result.AuthSignInResult;
import com.amplifyframework.core.Action;
import com.amplifyframework.core.Consumer;

/** Callbacks run on the calling thread, before the call returns. */
public final class AuthCategory {

    private AWSCognitoAuthPlugin plugin;

    public AuthCategory() {
    }

    /** Set by Amplify.configure once the plugin is configured. */
    public synchronized void setPlugin(AWSCognitoAuthPlugin plugin) {
        this.plugin = plugin;
    }

    private synchronized AWSCognitoAuthPlugin plugin() {
        if (plugin == null) {
            throw new IllegalStateException("The Auth category is not configured: add AWSCognitoAuthPlugin and call Amplify.configure()");
        }
        return plugin;
    }

    /**
     * Amplify delivers Auth results on a background thread, not before the call returns.
     */
    public void signIn(String username, String password, Consumer<AuthSignInResult> onSuccess, Consumer<AuthException> onError) {
        plugin().signIn(username, password, onSuccess, onError);
    }

    public void signOut(Action onSuccess, Consumer<AuthException> onError) {
        plugin().signOut(onSuccess, onError);
    }

    public void fetchAuthSession(Consumer<AuthSession> onSuccess, Consumer<AuthException> onError) {
        plugin().fetchAuthSession(onSuccess, onError);
    }
}
