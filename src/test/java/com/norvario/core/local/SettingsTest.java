/*
 * Checks the settings feature (type 16): its entries open the feedback, log and apps screens.
 * Feedback needs an email and the right captcha before the served API keeps it, and the log of a
 * second start shows the first session.
 */
package com.norvario.core.local;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.norvario.core.R;
import com.norvario.core.features.settings.DevFeedbackFragment;
import com.norvario.core.features.settings.LogFragment;
import com.norvario.core.features.settings.SettingsFragment;
import com.norvario.core.features.settings.VerticalsFragment;
import com.norvario.core.manifest.ManifestActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class SettingsTest extends LocalTest {

    @Test
    public void settingsOpenFeedbackLogAndApps() throws Exception {
        ManifestActivity act = open("16", null);
        View v = shown(act, SettingsFragment.class).getView();
        click(v.findViewById(R.id.settings_feedback));
        shown(act, DevFeedbackFragment.class);
        act.onBackPressed();
        click(shown(act, SettingsFragment.class).getView().findViewById(R.id.settings_log));
        shown(act, LogFragment.class);
        act.onBackPressed();
        click(shown(act, SettingsFragment.class).getView().findViewById(R.id.settings_apps));
        shown(act, VerticalsFragment.class);
    }

    @Test
    public void feedbackNeedsAnEmailAndTheCaptchaAndIsKeptByTheServer() throws Exception {
        ManifestActivity act = open("16", null);
        click(shown(act, SettingsFragment.class).getView().findViewById(R.id.settings_feedback));
        DevFeedbackFragment f = shown(act, DevFeedbackFragment.class);
        View v = f.getView();
        ((EditText) v.findViewById(R.id.feedback_information)).setText("The map is slow");
        // With no email entered, the submit stops with a toast before the captcha is looked at.
        click(v.findViewById(R.id.feedback_submit));
        assertEquals("Email is required to submit feedback", ShadowToast.getTextOfLatestToast());

        ((EditText) v.findViewById(R.id.feedback_email)).setText("ann@example.org");
        ((EditText) v.findViewById(R.id.feedback_captcha_input)).setText("wrong");
        // A wrong captcha shows a dialog, which is dismissed before the next attempt.
        click(v.findViewById(R.id.feedback_submit));
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Incorrect Captcha"));
        ShadowDialog.getLatestDialog().dismiss();

        // The expected captcha answer sits in the private captcha_key field, read by reflection so
        // the test can type it.
        Field key = DevFeedbackFragment.class.getDeclaredField("captcha_key");
        key.setAccessible(true);
        ((EditText) v.findViewById(R.id.feedback_captcha_input)).setText((String) key.get(f));
        // The switch is tapped once; the stored feedback's contact value must then be 1.
        click(v.findViewById(R.id.feedback_switch));
        click(v.findViewById(R.id.feedback_submit));
        waitFor("the thanks", () -> "Thank you for your feedback!".equals(ShadowToast.getTextOfLatestToast()));
        shown(act, SettingsFragment.class);
        // The served API keeps the first feedback as 1.json; the three fields are joined to check
        // them in one assertion.
        JSONObject kept = new JSONObject(new String(Files.readAllBytes(content.resolve("api.mobileapps.example/feedback/demoapp/1.json")), "UTF-8"));
        assertEquals("ann@example.org The map is slow 1", kept.getString("email") + " " + kept.getString("information") + " " + kept.getString("contact"));
    }

    @Test
    public void theLastSessionLogOfASecondStartShowsTheFirstSession() throws Exception {
        // Opening and then restarting makes the running app a second session, so the last
        // session's log holds the first one's entries.
        ManifestActivity act = restart(open("16", null));
        click(shown(act, SettingsFragment.class).getView().findViewById(R.id.settings_log));
        String log = ((TextView) shown(act, LogFragment.class).getView().findViewById(R.id.log)).getText().toString();
        assertTrue(log, log.contains("[SettingsFragment opened]") && log.contains("Manifest layout built successfully"));
    }
}
