package com.norvario.core.login;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.norvario.core.R;
import com.norvario.core.ServedTest;
import com.norvario.core.features.app_pin_protection.PinProtectionFragment;
import com.norvario.core.manifest.ManifestActivity;

import org.robolectric.shadows.ShadowToast;

/** Login screens started from a manifest with "login"; the served PINs are those of pins.json. */
abstract class LoginTest extends ServedTest {

    /**
     * The one toast for every refused sign-in, whatever the reason.
     */
    static final String FAILED = "Sign in unsuccessful, please check your credentials.";

    /** A gated manifest with one home item, "Staff Page" (a page feature), and the login object. */
    static String gated(String login) {
        // The item has no pinID. Any gate comes only from the "login" object appended to the home.
        return manifest("\"staff\":{\"title\":\"Staff Page\",\"type\":\"2\",\"url\":\"https://cdn.content.example/public/staff.json\"}",
                "\"layout\":[\"section1\"],\"menuType\":\"14\",\"build\":{\"zero\":[],\"one\":[\"staff\"]},\"login\":" + login);
    }

    void servePage() throws Exception {
        // Served at the host and path of the item's url, without the scheme.
        serve("cdn.content.example/public/staff.json", "{\"data\":{\"title\":\"Staff\",\"content\":\"<p>Rota</p>\",\"images\":[]}}");
    }

    /** Fills the PIN screen and taps sign in. */
    static void signIn(ManifestActivity act, String user, String password) {
        View v = shown(act, PinProtectionFragment.class).getView();
        ((EditText) v.findViewById(R.id.edit_username)).setText(user);
        ((EditText) v.findViewById(R.id.edit_password)).setText(password);
        v.findViewById(R.id.button_login_card).performClick();
    }

    static void waitForToast(String text) {
        // The failure message is built at call time, so "last" is the toast that was showing when
        // the wait began.
        waitFor("the toast \"" + text + "\" (last: " + ShadowToast.getTextOfLatestToast() + ")",
                () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Another start of the app, as after the process ended (the local store stays). */
    ManifestActivity restart() throws Exception {
        ShadowToast.reset();
        // ShadowToast is reset first, so a toast left from the earlier run cannot satisfy a
        // waitForToast after the restart.
        freshSingletons();
        return launch();
    }

    /** Taps the innermost clickable view that shows the text. */
    static void tap(View root, String text) {
        // Lays the tree out at 1080x4000 so rows that exist only after layout can be found.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 4000);
        View hit = find(root, text);
        if (hit == null) throw new AssertionError("nothing clickable shows \"" + text + "\" in " + texts(root));
        hit.performClick();
        // The condition is always true. The wait only gives the click's queued work a chance to
        // run.
        waitFor("the tap", () -> true);
    }

    private static View find(View v, String text) {
        // A hidden view, or one whose subtree does not show the text, is pruned together with its
        // children.
        if (v.getVisibility() != View.VISIBLE || !texts(v).contains(text)) return null;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                // Children are tried first, so the innermost clickable view wins over a clickable
                // ancestor.
                View inner = find(((ViewGroup) v).getChildAt(i), text);
                if (inner != null) return inner;
            }
        }
        // A view showing the text without a click listener yields null, and the search goes on to
        // the parent's later children.
        return v.hasOnClickListeners() ? v : null;
    }
}
