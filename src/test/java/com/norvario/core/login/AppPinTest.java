/*
 * Tests for the whole-app PIN gate: each test starts a gated manifest, signs in on the PIN screen,
 * and checks the fragment on top, the toast, and whether the PIN was remembered under the
 * "login"/"pin" key of the transaction store. Tests that call restart keep that store but get
 * fresh singletons, so the next start must check a remembered PIN again against the served
 * pins.json.
 */
package com.norvario.core.login;

import com.norvario.core.features.app_pin_protection.PinProtectionFragment;
import com.norvario.core.features.page.PageFragment;
import com.norvario.core.manifest.ManifestActivity;
import com.norvario.core.manifest.ManifestFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** The whole-app PIN gate (pinID "staff", whose PIN is 4321). */
public class AppPinTest extends LoginTest {

    private static final String GATED = gated("{\"pinID\":\"staff\"}");

    @Test
    public void rightPinOpensHomeAndIsRemembered() throws Exception {
        ManifestActivity act = start(GATED);
        signIn(act, "ann", "4321");
        shown(act, ManifestFragment.class);
        // A stack of one means home replaced the PIN screen rather than being pushed above it.
        assertEquals(1, act.fragmentCoordinator.getFragStack().size());
        assertEquals("4321", act.transactionCoordinator.load("login", "pin"));
    }

    @Test
    public void wrongPinSaysSoAndStays() throws Exception {
        ManifestActivity act = start(GATED);
        signIn(act, "ann", "1234");
        waitForToast(FAILED);
        assertEquals(PinProtectionFragment.class, top(act).getClass());
        assertNull(act.transactionCoordinator.load("login", "pin"));
    }

    @Test
    public void rememberedPinIsCheckedAgainAtTheNextStart() throws Exception {
        ManifestActivity act = start(GATED);
        signIn(act, "ann", "4321");
        shown(act, ManifestFragment.class);

        act = restart();
        shown(act, ManifestFragment.class);
        waitForToast("PIN Verified.");

        // The served PIN changes from 4321 to 5555, so the remembered 4321 fails on the next start
        // and the app returns to the PIN screen.
        serve("pins.json", "{\"staff\":\"5555\"}");
        act = restart();
        shown(act, PinProtectionFragment.class);
        waitForToast("Your credentials have changed. Please log in again.");
    }

    @Test
    public void emptyFieldsAreRefused() throws Exception {
        ManifestActivity act = start(GATED);
        signIn(act, "ann", "");
        waitForToast(FAILED);
        // Clears the first refusal so that the next wait can pass only on a new toast.
        ShadowToast.reset();
        signIn(act, "", "4321");
        waitForToast(FAILED);
        assertEquals(PinProtectionFragment.class, top(act).getClass());
    }

    @Test
    public void aRightPinWithUrlCharactersOpens() throws Exception {
        // The Java literal holds two backslashes so that, after JSON unescaping, the served PIN
        // has one and equals the typed text exactly; the +, space, %, ?, # and slashes must be
        // compared as plain characters.
        serve("pins.json", "{\"staff\":\"a+b %41?#/\\\\c\"}");
        ManifestActivity act = start(GATED);
        signIn(act, "ann", "a+b %41?#/\\c");
        shown(act, ManifestFragment.class);
    }

    @Test
    public void thePinOfAnotherGateDoesNotOpenThisOne() throws Exception {
        serve("pins.json", "{\"staff\":\"4321\",\"members\":\"1111\"}");
        ManifestActivity act = start(gated("{\"pinID\":\"members\"}"));
        // Each value begins with the staff PIN and adds path or query characters; the members gate
        // must refuse all three and remember none.
        for (String typed : new String[]{"4321/staff?", "4321/staff#", "../check/4321/staff?"}) {
            ShadowToast.reset();
            signIn(act, "ann", typed);
            waitForToast(FAILED);
        }
        assertEquals(PinProtectionFragment.class, top(act).getClass());
        assertNull(act.transactionCoordinator.load("login", "pin"));
    }

    @Test
    public void aRememberedPinThatCantBeReadOrCheckedLeadsToOnePinScreen() throws Exception {
        ManifestActivity act = start(GATED);
        // Remembers an int rather than the string a sign-in stores; the next start must still end
        // on a single PIN screen.
        act.transactionCoordinator.cache("login", "pin", 4321);
        act = restart();
        shown(act, PinProtectionFragment.class);
        // Lets the start settle before the stack is counted, so a second PIN screen pushed late
        // would give a size of two.
        waitFor("the start to settle", () -> true);
        assertEquals(1, act.fragmentCoordinator.getFragStack().size());
        signIn(act, "ann", "4321");
        shown(act, ManifestFragment.class);
        assertEquals(1, act.fragmentCoordinator.getFragStack().size());

        // With pins.json gone the remembered PIN cannot be checked, which gives its own toast and
        // still leaves one PIN screen.
        java.nio.file.Files.delete(content.resolve("pins.json"));
        act = restart();
        shown(act, PinProtectionFragment.class);
        waitForToast("Could not verify previous credentials. Please log in again.");
        assertEquals(1, act.fragmentCoordinator.getFragStack().size());
    }

    @Test
    public void theRegisterButtonOpensItsFeatureAboveTheGate() throws Exception {
        servePage();
        // The register button's action names the home item "staff", a page feature; it opens above
        // the gate, and back returns to the gate rather than to home.
        ManifestActivity act = start(gated("{\"pinID\":\"staff\",\"registerButton\":{\"buttonText\":\"Join\",\"action\":\"staff\"}}"));
        tap(shown(act, PinProtectionFragment.class).getView(), "Join");
        shown(act, PageFragment.class);
        act.onBackPressed();
        shown(act, PinProtectionFragment.class);
    }
}
