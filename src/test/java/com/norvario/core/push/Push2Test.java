/*
 * Exercises push_2 against a served push server: registration at start, handling an incoming
 * message and its notification tap, the ticker and the history, and protected channels on the
 * channel screen. Every test first resets FCMRegister's static state, then starts through
 * startRegistered. That helper waits until the server's device file and the app's stored channels
 * both show the start-up registration. Push3Test supplies the token, the ticker manifest keys and
 * the delivery of a started activity. device() reads what the server stored for the token, which
 * is how registrations are checked.
 */
package com.norvario.core.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;
import com.norvario.core.R;
import com.norvario.core.ServedTest;
import com.norvario.core.base.BaseFragment;
import com.norvario.core.features.blog.BlogFragment;
import com.norvario.core.features.push_2.FCMListenerService;
import com.norvario.core.features.push_2.FCMRegister;
import com.norvario.core.features.push_2.PushFragment;
import com.norvario.core.manifest.ManifestActivity;
import com.norvario.core.manifest.builders.ManifestBuilder;
import com.norvario.core.runners.ManifestActionRunner;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** push_2: the app with R.string.pushVersion "2.1" (see Push21Resources), against the push server of PushRoutes. */
@Config(shadows = Push21Resources.class)
public class Push2Test extends ServedTest {

    /**
     * Two channels: "news" registers by itself with no protection; "staff" does not register by
     * itself and is guarded by PIN 1234. A fresh start should therefore store only {"news":true}.
     */
    static final String CHANNELS = "{\"messages\":{"
            + "\"news\":{\"title\":\"News\",\"register\":true,\"protection\":\"none\",\"order\":1,\"hidden\":false},"
            + "\"staff\":{\"title\":\"Staff\",\"register\":false,\"protection\":\"pin\",\"order\":2,\"hidden\":false,\"authcode\":\"1234\"}}}";

    /** A new process: FCMRegister keeps its token and its two one-shot tasks in statics. */
    @Before
    public void freshRegister() throws Exception {
        // Each field is swapped for a fresh instance made with its own no-argument constructor, so
        // tasks already run by an earlier test can run again.
        for (String name : new String[]{"RegisterPush", "RegisterPushOnOpen"}) {
            Field f = FCMRegister.class.getDeclaredField(name);
            f.setAccessible(true);
            Constructor<?> c = f.get(null).getClass().getDeclaredConstructor();
            c.setAccessible(true);
            f.set(null, c.newInstance());
        }
        // Clears the token so that no earlier test's value carries over into this one.
        FCMRegister.token = "";
    }

    private String device() throws Exception {
        // The device file is named after the token, with every character other than a letter,
        // digit, underscore or hyphen replaced by an underscore. For example, "a:b" becomes "a_b".
        // A missing file returns null, meaning nothing is registered yet.
        Path p = content.resolve("push-server/2/devices/" + Push3Test.token().replaceAll("[^A-Za-z0-9_-]", "_") + ".json");
        return Files.exists(p) ? new String(Files.readAllBytes(p), StandardCharsets.UTF_8) : null;
    }

    /** Starts the app and waits until the start's registration is stored, as the server and the app hold it. */
    private ManifestActivity startRegistered(String features, String extra) throws Exception {
        serve("push-server/2/channels.json", CHANNELS);
        ManifestActivity act = start(manifest(features, extra));
        // Both sides must be done before tests go on: the server's stored channels and the app's
        // saved "push"/"channels" record. Any exception during the check counts as "not yet".
        waitFor("the registration", () -> {
            try {
                return "{\"news\":true}".equals(device()) && act.transactionCoordinator.load("push", "channels") != null;
            } catch (Exception e) {
                return false;
            }
        });
        return act;
    }

    @Test
    public void startRegistersTheTokenToTheAutoRegisterChannels() throws Exception {
        startRegistered("", Push3Test.TICKER);
        // The token the app reports must be the one Push3Test hands out.
        assertEquals(Push3Test.token(), FCMRegister.getPushToken());
    }

    @Test
    public void aMessagePostsANotificationWhoseTapOpensItsBlogPost() throws Exception {
        ManifestActivity act = startRegistered("", Push3Test.TICKER);
        // "default" carries the notification text, and "post" carries the JSON that tells the tap
        // which blog item and push to open.
        Bundle data = new Bundle();
        data.putString("default", "Water main break");
        data.putString("post", "{\"itemID\":\"42\",\"featureName\":\"News\",\"featureType\":\"blog\",\"pushID\":\"p9\"}");
        // The service is set up through Robolectric and the message handed to it directly, as FCM
        // would deliver it.
        Robolectric.setupService(FCMListenerService.class).onMessageReceived(new RemoteMessage(data));
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> posted = shadowOf(nm).getAllNotifications();
        assertEquals(1, posted.size());
        assertEquals("Water main break", shadowOf(posted.get(0)).getContentText());

        // The notification's pending intent is unwrapped and run through the action service. The
        // activity that service starts is then delivered to the running activity.
        Intent tap = shadowOf(posted.get(0).contentIntent).getSavedIntent();
        Robolectric.buildIntentService(FCMListenerService.NotificationActionService.class, tap).create().handleIntent();
        Push3Test.deliver(act, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        BaseFragment post = shown(act, BlogFragment.class);
        // The blog feed URL is built from the app ID and the message's itemID 42, and the pushID
        // passes through unchanged.
        assertEquals("https://apps.mobileapps.example/feed/blog/" + act.apiCoordinator.getAppID() + "/42", post.arguments.get("feed"));
        assertEquals("p9", post.arguments.get("pushID"));
    }

    @Test
    public void theTickerAndTheHistoryShowThePushesOfRegisteredChannels() throws Exception {
        long now = System.currentTimeMillis() / 1000;
        // Both pushes are stamped now, so they fall inside the 24-hour ticker window. Only "news"
        // is registered, so the "staff" push must stay hidden.
        serve("push-server/2/history.json", "{\"data\":["
                + "{\"_id\":{\"$id\":\"p9\"},\"channel\":\"news\",\"channelTitle\":\"News\",\"push\":\"Water main break\",\"description\":\"On Elm St\",\"epoch\":" + now + "},"
                + "{\"_id\":{\"$id\":\"p8\"},\"channel\":\"staff\",\"channelTitle\":\"Staff\",\"push\":\"Staff meeting\",\"description\":\"At nine\",\"epoch\":" + now + "}]}");
        startRegistered("", Push3Test.TICKER + ",\"tickerTapeHours\":24");
        // The ticker reads the registrations the first start kept: a second start shows them.
        ManifestActivity act = launch();
        View root = act.getWindow().getDecorView();
        waitFor("the ticker", () -> texts(root).stream().anyMatch(t -> t.contains("Water main break")));
        assertTrue(texts(root).toString(), texts(root).stream().noneMatch(t -> t.contains("Staff meeting")));

        // Tapping the ticker opens the history as a blog list, each title prefixed with its
        // channel title in brackets.
        root.findViewById(R.id.ticker).performClick();
        BlogFragment history = shown(act, BlogFragment.class);
        waitForText(history.getView(), "[News] Water main break");
        assertTrue(texts(history.getView()).stream().noneMatch(t -> t.contains("Staff meeting")));
    }

    /** Opens the channel screen, taps the protected "Staff" channel and submits the PIN; returns its switch. */
    private Switch enterStaffPin(String pinText) throws Exception {
        // The manifest gains a push channel settings feature, which is then run directly through
        // ManifestActionRunner on a second launch.
        startRegistered("\"channels\":{\"title\":\"Alert Channels\",\"type\":\"pushChannelSettings\"}", Push3Test.TICKER);
        ManifestActivity act = launch();
        ManifestActionRunner.getInstance(act).runFeature(ManifestBuilder.getInstance().appManifest,
                ManifestBuilder.getInstance().appManifest.getFeatures().get("channels"), null);
        PushFragment screen = shown(act, PushFragment.class);
        waitForText(screen.getView(), "Staff");
        Switch staff = switchOf(screen.getView(), "Staff");
        // Tapping the protected channel's switch opens the PIN dialog, which is taken as the
        // latest dialog.
        staff.performClick();
        android.app.Dialog pin = ShadowDialog.getLatestDialog();
        ((EditText) pin.findViewById(R.id.pinField)).setText(pinText);
        pin.findViewById(R.id.pin_submit).performClick();
        return staff;
    }

    @Test
    public void theChannelScreenRegistersAProtectedChannelWithItsPin() throws Exception {
        Switch staff = enterStaffPin("1234");
        // A correct PIN must add "staff" on the server next to "news"; the switch stays checked.
        waitFor("the registration", () -> {
            try {
                return "{\"news\":true,\"staff\":true}".equals(device());
            } catch (Exception e) {
                return false;
            }
        });
        assertTrue(staff.isChecked());
    }

    @Test
    public void aWrongPinLeavesTheProtectedChannelUnregistered() throws Exception {
        Switch staff = enterStaffPin("9999");
        // A wrong PIN must show "Incorrect PIN", leave the switch off and leave the server's
        // registration exactly as the start stored it.
        waitFor("the refusal", () -> "Incorrect PIN".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(staff.isChecked());
        assertEquals("{\"news\":true}", device());
    }

    /** The switch of the channel card that shows the name. */
    private static Switch switchOf(View v, String name) {
        // Only a CardView whose own channel_name matches is taken. On an outer container,
        // findViewById would return the first card's name and switch, so the card check keeps each
        // match to a single channel.
        if (v instanceof ViewGroup && v.findViewById(R.id.channel_name) != null && v.findViewById(R.id.reg_switch) != null
                && name.equals(((TextView) v.findViewById(R.id.channel_name)).getText().toString())
                && v.findViewById(R.id.channel_name).getParent() != null && isCard(v)) {
            return v.findViewById(R.id.reg_switch);
        }
        // Otherwise the children are searched depth-first; the first matching card's switch is
        // returned, or null if there is none.
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                Switch found = switchOf(((ViewGroup) v).getChildAt(i), name);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static boolean isCard(View v) {
        return v instanceof androidx.cardview.widget.CardView;
    }
}
