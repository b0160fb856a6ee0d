// Stand-in for com.amplifyframework:aws-auth-cognito: signs in against users held in memory by the stand-in (none until a caller adds them).
package com.amplifyframework.auth.cognito;

import android.content.Context;

import com.amplifyframework.AmplifyException;
import com.amplifyframework.auth.AuthException;
import com.amplifyframework.auth.AuthSession;
import com.amplifyframework.auth.result.AuthSignInResult;
import com.amplifyframework.core.Action;
import com.amplifyframework.core.Consumer;
import com.amplifyframework.core.category.CategoryType;
import com.amplifyframework.core.plugin.Plugin;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The user pool is a map kept for the life of the process. It starts empty: only addUser puts a
 * user in it. A wrong password or an unknown user reaches onError, as Cognito reports them.
 */
public final class AWSCognitoAuthPlugin extends Plugin {

    private static final Map<String, String> USERS = new HashMap<>();

    /**
     * Held only in memory, so a restart signs the user out. Amplify keeps the Cognito session on
     * the device across restarts.
     */
    private String signedInUser;

    public AWSCognitoAuthPlugin() {
    }

    /** Puts a user in the in-memory user pool, replacing any password it had. */
    public static void addUser(String username, String password) {
        synchronized (USERS) {
            USERS.put(username, password);
        }
    }

    /** Empties the in-memory user pool. */
    public static void clearUsers() {
        synchronized (USERS) {
            USERS.clear();
        }
    }

    @Override
    public String getPluginKey() {
        return "awsCognitoAuthPlugin";
    }

    @Override
    public CategoryType getCategoryType() {
        return CategoryType.AUTH;
    }

    /** Needs CognitoUserPool.Default with a PoolId and an AppClientId. */
    @Override
    public void configure(JSONObject pluginConfiguration, Context context) throws AmplifyException {
        JSONObject pool = pluginConfiguration.optJSONObject("CognitoUserPool");
        JSONObject defaults = pool == null ? null : pool.optJSONObject("Default");
        if (defaults == null || defaults.optString("PoolId").isEmpty() || defaults.optString("AppClientId").isEmpty()) {
            throw new AmplifyException("No user pool configured for awsCognitoAuthPlugin",
                    "Give CognitoUserPool.Default a PoolId and an AppClientId");
        }
    }

    public void signIn(String username, String password, Consumer<AuthSignInResult> onSuccess, Consumer<AuthException> onError) {
        if (username == null || username.isEmpty()) {
            onError.accept(new AuthException("Username is required to sign in", "Enter a username"));
            return;
        }
        String expected;
        synchronized (USERS) {
            expected = USERS.get(username);
        }
        if (expected == null) {
            onError.accept(new AuthException("User does not exist.", "Check the username or create the user"));
            return;
        }
        if (!expected.equals(password)) {
            onError.accept(new AuthException("Incorrect username or password.", "Check the password"));
            return;
        }
        synchronized (this) {
            signedInUser = username;
        }
        onSuccess.accept(new AuthSignInResult(true));
    }

    public void signOut(Action onSuccess, Consumer<AuthException> onError) {
        synchronized (this) {
            signedInUser = null;
        }
        onSuccess.call();
    }

    public void fetchAuthSession(Consumer<AuthSession> onSuccess, Consumer<AuthException> onError) {
        boolean signedIn;
        synchronized (this) {
            signedIn = signedInUser != null;
        }
        onSuccess.accept(new AuthSession(signedIn));
    }
}
