/*
 * Tests a PIN set on one home item rather than on the whole app: tapping the item shows a PIN
 * dialog, and the feature opens only once the served PIN is accepted. The enter helper drives that
 * dialog and returns it, so tests can check whether it closed and whether a later tap showed a new
 * one.
 */
package com.norvario.core.login;

import android.app.Dialog;
import android.widget.EditText;

import com.norvario.core.R;
import com.norvario.core.features.page.PageFragment;
import com.norvario.core.manifest.ManifestActivity;
import com.norvario.core.manifest.ManifestFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** A home item whose feature has a pinID opens behind OCVDialog.pinProtect. */
public class FeaturePinTest extends LoginTest {

    /**
     * The item carries pinID "staff" and the manifest has no login object, so the app starts
     * straight on home.
     */
    private static final String HOME = manifest("\"staff\":{\"title\":\"Staff Page\",\"type\":\"2\",\"pinID\":\"staff\","
                    + "\"url\":\"https://cdn.content.example/public/staff.json\"}",
            "\"layout\":[\"section1\"],\"menuType\":\"14\",\"build\":{\"zero\":[],\"one\":[\"staff\"]}");

    /** Taps the item and sends the PIN through the dialog it shows. */
    private static Dialog enter(ManifestActivity act, String pin) {
        tap(shown(act, ManifestFragment.class).getView(), "Staff Page");
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue("the PIN dialog", d.isShowing());
        ((EditText) d.findViewById(R.id.pinField)).setText(pin);
        d.findViewById(R.id.pin_submit).performClick();
        return d;
    }

    @Test
    public void featureOpensOnceTheServerAcceptsThePinAndTheNextTapNeedsNone() throws Exception {
        servePage();
        ManifestActivity act = start(HOME);
        Dialog d = enter(act, "4321");
        shown(act, PageFragment.class);
        assertFalse(d.isShowing());

        act.onBackPressed();
        Thread.sleep(600); // runFeature ignores a tap within 500 ms of the last run
        tap(shown(act, ManifestFragment.class).getView(), "Staff Page");
        shown(act, PageFragment.class);
        // The latest dialog is still the first one, so the second tap opened the page without
        // asking for the PIN again.
        assertEquals(d, ShadowDialog.getLatestDialog());
    }

    @Test
    public void aWrongPinOrCancelLeavesTheFeatureShut() throws Exception {
        servePage();
        ManifestActivity act = start(HOME);
        Dialog d = enter(act, "1234");
        waitFor("the refusal", () -> "Incorrect PIN".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(d.isShowing());
        d.findViewById(R.id.pin_cancel).performClick();
        waitFor("the cancel", () -> !d.isShowing());
        assertEquals(ManifestFragment.class, top(act).getClass());
        // After a refusal and a cancel, the preferences hold no true value under the key "staff".
        assertFalse(act.getPreferences().getBoolean("staff", false));
    }
}
