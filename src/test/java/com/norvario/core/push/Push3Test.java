/*
 * Runs the push_3 client under Robolectric against a served push server. serve writes files under
 * content for the server to return, and device() reads back the device file the client writes
 * under push-server/3/devices, named after the sanitized Firebase token. freshPushClient clears
 * Push3Handler's static state before each test so that every test behaves like a new process. The
 * tests cover: the start-up token check, a received message becoming a notification, the
 * notification's tap opening the history page through the action service and onNewIntent, the
 * ticker, and the channel wizard with its PIN-protected channel.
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

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;
import com.norvario.core.R;
import com.norvario.core.ServedTest;
import com.norvario.core.features.page.PageFragment;
import com.norvario.core.features.push_3.Push3Handler;
import com.norvario.core.features.push_3.Push3ListenerService;
import com.norvario.core.features.push_3.Push3NotificationActionService;
import com.norvario.core.features.push_3.PushChannelView;
import com.norvario.core.features.push_3.PushHistoryFragment;
import com.norvario.core.manifest.ManifestActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** push_3 (R.string.pushVersion as shipped, "3.0") against the push server of PushRoutes. */
public class Push3Test extends ServedTest {

    /**
     * Two channels: "roads" has an empty protection and registers directly, while "staff" is
     * protected by "4321", the PIN the wizard tests type in.
     */
    static final String CHANNELS = "{\"channels\":["
            + "{\"id\":\"1\",\"channelName\":\"roads\",\"title\":\"Road Closures\",\"type\":0,\"protection\":\"\",\"sound\":\"default\"},"
            + "{\"id\":\"2\",\"channelName\":\"staff\",\"title\":\"Staff Alerts\",\"type\":0,\"protection\":\"4321\",\"sound\":\"default\"}]}";

    /** A home screen of just the ticker tape. */
    static final String TICKER = "\"layout\":[\"ticker\"],\"tickerDefaultText\":\"No alerts\",\"tickerActiveTextHex\":\"#FFFFFF\","
            + "\"tickerActiveHex\":\"#C62828\",\"tickerDefaultTextHex\":\"#212121\",\"tickerDefaultHex\":\"#EEEEEE\"";

    /** A new process: Push3Handler keeps its token, channels, history and callbacks in statics. */
    @Before
    public void freshPushClient() throws Exception {
        // token and appID are nulled so start has to fetch and verify the device token again.
        for (String name : new String[]{"token", "appID"}) set(name, null);
        set("userChannels", new ArrayList<>());
        set("pushHistory", new ArrayList<>());
        // The callback map is cleared in place rather than replaced; the cast relies on the field
        // holding a LinkedHashMap.
        Field f = Push3Handler.class.getDeclaredField("pushCallbacks");
        f.setAccessible(true);
        ((LinkedHashMap<?, ?>) f.get(null)).clear();
        // Dropping the static dialog keeps an earlier test's dialog from being taken as this
        // test's.
        Push3Handler.alertDialog = null;
    }

    /**
     * Writes a static field of Push3Handler by name, which is why the instance argument is null;
     * if a field is renamed, getDeclaredField throws NoSuchFieldException.
     */
    private static void set(String name, Object value) throws Exception {
        Field f = Push3Handler.class.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    /** The system hands a SINGLE_TOP launch to the running activity's onNewIntent. */
    static void deliver(ManifestActivity act, Intent intent) throws Exception {
        // onNewIntent is not public, so it is reached by reflection; the intent is handed over as
        // the system would hand it to a SINGLE_TOP activity.
        java.lang.reflect.Method m = ManifestActivity.class.getDeclaredMethod("onNewIntent", Intent.class);
        m.setAccessible(true);
        m.invoke(act, intent);
    }

    static String token() {
        // Reads the task result without waiting, so the instance-id task must already be complete
        // when this is called.
        return FirebaseInstanceId.getInstance().getInstanceId().getResult().getToken();
    }

    private String device() throws Exception {
        // Every character other than a letter, digit, '_' or '-' becomes '_'; for example "ab:c/d"
        // gives "ab_c_d". The serve calls below build the same name. The method returns null while
        // no device file exists.
        Path p = content.resolve("push-server/3/devices/" + token().replaceAll("[^A-Za-z0-9_-]", "_") + ".json");
        return Files.exists(p) ? new String(Files.readAllBytes(p), StandardCharsets.UTF_8) : null;
    }

    @Test
    public void startVerifiesTheDeviceTokenWithThePushServer() throws Exception {
        serve("push-server/3/channels.json", CHANNELS);
        start(manifest("", TICKER));
        waitFor("the user's channels", () -> Push3Handler.getUserChannels().size() == 2);
        // An empty registered list shows that start wrote the device file without subscribing to
        // any channel.
        assertEquals("{\"registered\":[]}", device());
        // Index 1 is "staff" because the list keeps the order of CHANNELS.
        assertEquals("Staff Alerts", Push3Handler.getUserChannels().get(1).getDisplayName());
    }

    /** Hands a push-3 message to the listener service and returns the notifications posted. */
    private static List<Notification> receive(Bundle data) {
        // The service is created and given the message directly, bypassing Firebase delivery.
        Robolectric.setupService(Push3ListenerService.class).onMessageReceived(new RemoteMessage(data));
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // Returns every notification posted so far, so a test sees only its own message once
        // freshPushClient has run.
        return shadowOf(nm).getAllNotifications();
    }

    @Test
    public void aMessagePostsANotificationWhoseTapOpensThePushInTheHistory() throws Exception {
        serve("push-server/3/channels.json", CHANNELS);
        // The device is pre-registered on "roads", the channel of the served push p7.
        serve("push-server/3/devices/" + token().replaceAll("[^A-Za-z0-9_-]", "_") + ".json", "{\"registered\":[\"roads\"]}");
        // The epoch is in seconds, which is why the millisecond clock is divided by 1000.
        serve("push-server/3/history.json", "{\"pushHistory\":[{\"id\":\"p7\",\"push\":\"Main St closed\",\"description\":\"Closed until noon.\","
                + "\"summary\":\"Closed until noon.\",\"epoch\":" + System.currentTimeMillis() / 1000 + ",\"channelName\":\"roads\",\"channelTitle\":\"Road Closures\",\"active\":1}]}");
        ManifestActivity act = start(manifest("", TICKER));
        waitFor("the user's channels", () -> Push3Handler.getUserChannels().size() == 2);

        Bundle data = new Bundle();
        data.putString("message", "Main St closed");
        data.putString("sound", "default");
        data.putString("post", "{\"pushID\":\"p7\",\"featureTitle\":\"Road Closures\"}");
        List<Notification> posted = receive(data);
        assertEquals(1, posted.size());
        assertEquals("Main St closed", shadowOf(posted.get(0)).getContentText());

        // The saved intent is the tap's intent; running it through the action service stands in
        // for the system firing the PendingIntent.
        Intent tap = shadowOf(posted.get(0).contentIntent).getSavedIntent();
        Robolectric.buildIntentService(Push3NotificationActionService.class, tap).create().handleIntent();
        // The service starts its activity on the application. deliver then hands that intent to
        // the running activity, just as a SINGLE_TOP launch would.
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        deliver(act, opened);
        PageFragment page = shown(act, PageFragment.class);
        waitForText(page.getView(), "Main St closed");
        // The tap is also reported to the analytics endpoint with a body containing "opened".
        waitFor("the opened event", () -> server.requests.stream().anyMatch(r -> r.path.endsWith("/apps/push/3/analytics") && r.body.contains("opened")));
    }

    @Test
    public void aMessageWithoutASoundStillPostsANotification() throws Exception {
        serve("push-server/3/channels.json", CHANNELS);
        start(manifest("", TICKER));
        waitFor("the user's channels", () -> Push3Handler.getUserChannels().size() == 2);

        // No "sound" key this time, unlike the previous test's "default".
        Bundle data = new Bundle();
        data.putString("message", "Main St closed");
        data.putString("post", "{\"pushID\":\"p7\",\"featureTitle\":\"Road Closures\"}");
        List<Notification> posted = receive(data);
        assertEquals(1, posted.size());
        assertEquals("Main St closed", shadowOf(posted.get(0)).getContentText());
    }

    @Test
    public void theTickerShowsTheActivePushesAndOpensTheHistory() throws Exception {
        long now = System.currentTimeMillis() / 1000;
        serve("push-server/3/channels.json", CHANNELS);
        serve("push-server/3/devices/" + token().replaceAll("[^A-Za-z0-9_-]", "_") + ".json", "{\"registered\":[\"roads\"]}");
        // Three pushes: p7 is active on the registered "roads" channel, p6 is inactive and from a
        // day earlier, and p5 is active but on "staff", where the device is not registered.
        serve("push-server/3/history.json", "{\"pushHistory\":["
                + "{\"id\":\"p7\",\"push\":\"Main St closed\",\"summary\":\"Until noon\",\"epoch\":" + now + ",\"channelName\":\"roads\",\"channelTitle\":\"Road Closures\",\"active\":1},"
                + "{\"id\":\"p6\",\"push\":\"Flood watch ended\",\"summary\":\"All clear\",\"epoch\":" + (now - 86400) + ",\"channelName\":\"roads\",\"channelTitle\":\"Road Closures\",\"active\":0},"
                + "{\"id\":\"p5\",\"push\":\"Staff meeting\",\"summary\":\"At nine\",\"epoch\":" + now + ",\"channelName\":\"staff\",\"channelTitle\":\"Staff Alerts\",\"active\":1}]}");
        ManifestActivity act = start(manifest("", TICKER));
        View root = act.getWindow().getDecorView();
        // The ticker text starts with the active push's text followed by a space.
        waitFor("the ticker", () -> texts(root).stream().anyMatch(t -> t.startsWith("Main St closed ")));
        // A "1" must be shown, and nothing from the staff push, matching the single active push on
        // a registered channel.
        assertTrue(texts(root).toString(), texts(root).contains("1") && texts(root).stream().noneMatch(t -> t.contains("Staff meeting")));

        findTicker(root).findViewById(R.id.push3_ticker_bg).performClick();
        PushHistoryFragment history = shown(act, PushHistoryFragment.class);
        // The history also lists the inactive p6, which the ticker left out.
        waitForText(history.getView(), "Flood watch ended");
        assertTrue(texts(history.getView()).toString(), texts(history.getView()).contains("Main St closed"));
    }

    /**
     * A depth-first search that returns the first TickerTape found, or null.
     */
    private static View findTicker(View v) {
        if (v instanceof com.norvario.core.features.push_3.TickerTape) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = findTicker(((ViewGroup) v).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void theWizardRegistersAProtectedChannelWithItsPin() throws Exception {
        serve("push-server/3/channels.json", CHANNELS);
        // Adds an "alerts" feature; running it opens the channel wizard, as the wait below shows.
        ManifestActivity act = start(manifest("\"alerts\":{\"title\":\"Alert Channels\",\"type\":\"41\"}", TICKER));
        waitFor("the user's channels", () -> Push3Handler.getUserChannels().size() == 2);
        com.norvario.core.runners.ManifestActionRunner.getInstance(act).runFeature(
                com.norvario.core.manifest.builders.ManifestBuilder.getInstance().appManifest,
                com.norvario.core.manifest.builders.ManifestBuilder.getInstance().appManifest.getFeatures().get("alerts"), null);
        waitFor("the wizard", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Staff Alerts"));
        View wizard = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // Clicking the protected channel's switch opens the PIN dialog, which becomes the latest
        // dialog.
        PushChannelView staff = (PushChannelView) find(wizard, "Staff Alerts");
        Switch regSwitch = staff.findViewById(R.id.push_channel_switch);
        regSwitch.performClick();

        android.app.Dialog pin = ShadowDialog.getLatestDialog();
        ((EditText) pin.findViewById(R.id.pinField)).setText("4321");
        pin.findViewById(R.id.pin_submit).performClick();
        // The switch is disabled while registering; enabled and checked means the registration
        // finished.
        waitFor("the registration", () -> regSwitch.isEnabled() && regSwitch.isChecked());
        // Only "staff" is registered; the wizard did not subscribe to "roads".
        assertEquals("{\"registered\":[\"staff\"]}", device());
    }

    @Test
    public void aWrongPinLeavesTheProtectedChannelUnregistered() throws Exception {
        serve("push-server/3/channels.json", CHANNELS);
        ManifestActivity act = start(manifest("", TICKER));
        waitFor("the user's channels", () -> Push3Handler.getUserChannels().size() == 2);
        // Opens the wizard directly instead of through a feature.
        act.displayWizard();
        waitFor("the wizard", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Staff Alerts"));
        PushChannelView staff = (PushChannelView) find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Staff Alerts");
        Switch regSwitch = staff.findViewById(R.id.push_channel_switch);
        regSwitch.performClick();
        android.app.Dialog pin = ShadowDialog.getLatestDialog();
        ((EditText) pin.findViewById(R.id.pinField)).setText("1111");
        pin.findViewById(R.id.pin_submit).performClick();
        // A wrong PIN is refused with a toast, and the switch is left unchecked.
        waitFor("the refusal", () -> "Incorrect PIN".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(regSwitch.isChecked());
        // The device file still lists no channel.
        assertEquals("{\"registered\":[]}", device());
    }

    /** The PushChannelView that shows the text. */
    private static View find(View v, String text) {
        // The text is matched against the whole subtree, and outer views are tested before their
        // children, so the first PushChannelView holding the text is returned.
        if (v instanceof PushChannelView && texts(v).contains(text)) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
