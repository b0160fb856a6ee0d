/*
 * Tests the PIN screen when the manifest's login sets authType "cognito", so sign-in goes through
 * the Amplify Cognito plugin, whose user list holds only the one user added before each test.
 */
package com.norvario.core.login;

import com.amplifyframework.auth.cognito.AWSCognitoAuthPlugin;
import com.norvario.core.features.app_pin_protection.PinProtectionFragment;
import com.norvario.core.manifest.ManifestActivity;
import com.norvario.core.manifest.ManifestFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;

/** login.authType "cognito": the PIN screen signs in through Amplify Auth (user pool: the one user added here). */
public class CognitoTest extends LoginTest {

    private static final String COGNITO = gated("{\"pinID\":\"staff\",\"authType\":\"cognito\"}");

    /**
     * The plugin's users are held statically across tests, so they are reset before each test and
     * cleared again after it.
     */
    @Before
    public void oneUser() {
        AWSCognitoAuthPlugin.clearUsers();
        AWSCognitoAuthPlugin.addUser("ann@example.org", "Tr0ub4dor");
    }

    @After
    public void noUsers() {
        AWSCognitoAuthPlugin.clearUsers();
    }

    @Test
    public void rightPasswordOpensHome() throws Exception {
        ManifestActivity act = start(COGNITO);
        signIn(act, "ann@example.org", "Tr0ub4dor");
        shown(act, ManifestFragment.class);
        waitForToast("Sign in successful.");
    }

    @Test
    public void wrongPasswordOrUnknownUserStays() throws Exception {
        ManifestActivity act = start(COGNITO);
        signIn(act, "ann@example.org", "4321");
        waitForToast(FAILED);
        ShadowToast.reset();
        // An unknown user with a valid password gets the same refusal as a wrong password.
        signIn(act, "bob@example.org", "Tr0ub4dor");
        waitForToast(FAILED);
        assertEquals(PinProtectionFragment.class, top(act).getClass());
    }
}
