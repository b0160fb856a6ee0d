package com.norvario.core.features.push_3;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Pair;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.gson.Gson;
import com.norvario.core.R;
import com.norvario.core.base.CoordinatorActivity;
import com.norvario.core.base.coordinators.APICoordinator;
import com.norvario.core.error.OCVLog;
import com.norvario.core.models.MessageModel;
import com.norvario.core.models.PushChannelData;
import com.norvario.core.models.PushChannelItem;
import com.norvario.core.transactions.Delegate;
import com.norvario.core.transactions.FailableDelegate;
import com.norvario.model.PushChannelsRegisterDataChannelsItem;
import com.norvario.model.PushHistoryGetDataPushHistoryItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

/**
 * The push 3 client: the device's push token, its registration with the push server, the user's
 * channels and the push history. Every request goes to the push server's "apps/push/3/" paths,
 * signed with the app's appID, hash and time like the app's other API requests.
 *
 * The blocking calls (initUserChannels, updatePushHistory, sendPushAnalytics) are made from
 * background work; the others start their own and answer on the UI thread.
 */
public class Push3Handler {

    /**
     * Each request appends its path here, such as "channels/register".
     */
    private static final String PUSH_API = "https://api.pushvendor.example/apps/push/3/";

    /**
     * The prefs file and key under which the listener service stores a refreshed token.
     */
    private static final String TOKEN_PREFS = "prefs";
    private static final String TOKEN_KEY = "push3_token";

    /**
     * The alert last shown by a verification, kept so the activity can hide or drop it.
     */
    public static Dialog alertDialog;

    /**
     * Set by initClient; sendPushAnalytics falls back on the string resource. A null appID is sent
     * as an empty value.
     */
    private static String appID;
    /**
     * Volatile, so a background thread waiting in awaitToken sees the token written in the
     * Firebase callback.
     */
    private static volatile String token;
    /**
     * Both lists are replaced whole, never swapped item by item. registerChannel only changes
     * flags and pins on the held items.
     */
    private static volatile ArrayList<PushChannelItem> userChannels = new ArrayList<>();
    private static volatile List<PushHistoryGetDataPushHistoryItem> pushHistory = new ArrayList<>();
    /**
     * Insertion order, so callbacks run in the order their keys were first added. Putting a key
     * again replaces its delegate but keeps its place.
     */
    private static final LinkedHashMap<String, Delegate> pushCallbacks = new LinkedHashMap<>();

    /**
     * Readies the client for this app. Makes no request, so it may run on the UI thread.
     */
    public static void initClient(CoordinatorActivity act) {
        // The API coordinator's appID wins; the string resource covers an activity without one.
        if (act.apiCoordinator != null && !TextUtils.isEmpty(act.apiCoordinator.getAppID())) {
            appID = act.apiCoordinator.getAppID();
        } else {
            appID = act.getString(R.string.app_id);
        }
    }

    /**
     * Takes the token the listener service stored; without one it asks Firebase for it, and the
     * answer is stored the same way when it comes.
     */
    public static void loadToken(CoordinatorActivity act) {
        final SharedPreferences prefs = act.getApplicationContext().getSharedPreferences(TOKEN_PREFS, Context.MODE_PRIVATE);
        String stored = prefs.getString(TOKEN_KEY, null);
        // A stored token is used as is, and Firebase isn't asked.
        if (!TextUtils.isEmpty(stored)) {
            token = stored;
            return;
        }
        // getInstance() throws when Firebase isn't set up. There is then no token, and the
        // requests below fail with "No push token".
        try {
            FirebaseInstanceId.getInstance().getInstanceId()
                    .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                        @Override
                        public void onComplete(Task<InstanceIdResult> task) {
                            if (!task.isSuccessful() || task.getResult() == null) {
                                OCVLog.d("OCV - Push", "getInstanceId failed : " + task.getException());
                                return;
                            }
                            // Play services Task listeners run on the main thread.
                            token = task.getResult().getToken();
                            prefs.edit().putString(TOKEN_KEY, token).apply();
                        }
                    });
        } catch (Exception e) {
            OCVLog.e("OCV - Push", "No push token: " + e.getMessage());
        }
    }

    /**
     * Registers this device with the push server (which knows it afterwards) and takes the user's
     * channels from the answer.
     *
     * @param showAlert "false" keeps quiet about channels the server no longer has this device
     *                  registered to; any other value shows them in alertDialog.
     */
    public static void verifyUserPush(CoordinatorActivity act, String showAlert) {
        verifyUserPush(act, null, showAlert);
    }

    /**
     * As verifyUserPush(act, showAlert); the delegate is told the outcome on the UI thread.
     */
    public static void verifyUserPush(final CoordinatorActivity act, final FailableDelegate delegate, final String showAlert) {
        // One-element arrays let the background delegate hand its results to the UI delegate.
        final boolean[] verified = {false};
        final ArrayList<String> dropped = new ArrayList<>();
        act.networkCoordinator.runAsync(null, new Delegate() {
            @Override
            public void execute() {
                try {
                    initClient(act);
                    loadToken(act);
                    String t = awaitToken();
                    if (t == null) {
                        throw new IOException("No push token");
                    }
                    JSONObject body = new JSONObject();
                    body.put("token", t);
                    body.put("platform", "android");
                    ArrayList<PushChannelItem> channels = parseChannels(act, request("POST", "user/verify", null, body.toString()));

                    // Found before cacheRegisteredChannels overwrites the kept registrations these
                    // are compared against.
                    dropped.addAll(droppedChannels(act, channels));
                    userChannels = channels;
                    cacheRegisteredChannels(act);
                    // Set before the history load, so a history failure doesn't fail the
                    // verification.
                    verified[0] = true;

                    // Brings the ticker and the history screen up to date with the verified user.
                    try {
                        updatePushHistory();
                    } catch (Exception e) {
                        OCVLog.e("OCV - Push", "Push history not loaded: " + e.getMessage());
                    }
                } catch (Exception e) {
                    OCVLog.e("OCV - Push", "Push verification failed: " + e.getMessage());
                }
            }
        }, new Delegate() {
            @Override
            public void execute() {
                if (verified[0]) {
                    // Only the exact string "false" hides the alert; null shows it.
                    if (!dropped.isEmpty() && !"false".equals(showAlert)) {
                        showDroppedAlert(act, dropped);
                    }
                    // Push callbacks run only after a successful verification.
                    for (Delegate callback : getPushCallbacks()) {
                        callback.execute();
                    }
                    if (delegate != null) delegate.onSuccess();
                } else if (delegate != null) {
                    delegate.onFailure();
                }
            }
        });
    }

    /**
     * Loads the channels of this device from the push server. Blocking. Without a force, channels
     * already loaded are kept. A device the server doesn't know yet, or a failed request, leaves
     * the list empty.
     */
    public static void initUserChannels(CoordinatorActivity act, boolean force) {
        // An empty list is always reloaded, since it can't tell "not loaded" from "no channels".
        if (!force && !userChannels.isEmpty()) return;
        initClient(act);
        loadToken(act);
        try {
            String t = awaitToken();
            if (t == null) throw new IOException("No push token");
            userChannels = parseChannels(act, request("GET", "channels", "token=" + encode(t), null));
        } catch (Exception e) {
            OCVLog.e("OCV - Push", "Channels not loaded: " + e.getMessage());
            // A failure empties the list rather than keeping the earlier one.
            userChannels = new ArrayList<>();
        }
    }

    /**
     * The live list: a reload replaces it, and registerChannel changes its items.
     */
    public static ArrayList<PushChannelItem> getUserChannels() {
        return userChannels;
    }

    /**
     * Registers this device to the channel, or deregisters it, with the channel's pin. On success
     * the channel carries the new state; the delegate is told on the UI thread.
     */
    public static void registerChannel(final CoordinatorActivity act, final PushChannelItem channel, final boolean register, final FailableDelegate delegate) {
        final boolean[] done = {false};
        act.networkCoordinator.runAsync(null, new Delegate() {
            @Override
            public void execute() {
                try {
                    // The register data sends the channel's protection as its pin.
                    PushChannelsRegisterDataChannelsItem regItem = channel.getRegisterData();
                    regItem.setIsRegistered(register);
                    ArrayList<PushChannelItem> channels = sendRegistrations(act, Collections.singletonList(regItem));
                    for (PushChannelItem updated : channels) {
                        // Only a server answer holding the channel in the asked state counts. A
                        // 2xx answer that leaves the channel as it was is a failure.
                        if (updated.getName().equals(channel.getName()) && updated.isRegistered() == register) {
                            done[0] = true;
                        }
                    }
                    if (done[0]) {
                        channel.setRegistered(register);
                        // The channel objects on screen stay the ones the server's answer updates.
                        for (PushChannelItem held : userChannels) {
                            if (held.getName().equals(channel.getName())) {
                                held.setRegistered(register);
                                held.setPin(channel.getPin());
                            }
                        }
                        // Cached after the held items change, because the cache is built from
                        // userChannels.
                        cacheRegisteredChannels(act);
                    }
                } catch (Exception e) {
                    OCVLog.e("OCV - Push", "Channel registration failed: " + e.getMessage());
                }
            }
        }, new Delegate() {
            @Override
            public void execute() {
                if (delegate == null) return;
                if (done[0]) delegate.onSuccess();
                else delegate.onFailure();
            }
        });
    }

    /**
     * Deregisters this device from every channel it is registered to (a wrong app PIN).
     */
    public static void deregisterAllChannels(final CoordinatorActivity act) {
        act.networkCoordinator.runAsync(null, new Delegate() {
            @Override
            public void execute() {
                ArrayList<PushChannelsRegisterDataChannelsItem> items = new ArrayList<>();
                for (PushChannelItem channel : userChannels) {
                    if (channel.isRegistered()) {
                        PushChannelsRegisterDataChannelsItem regItem = channel.getRegisterData();
                        regItem.setIsRegistered(false);
                        items.add(regItem);
                    }
                }
                // Before the channels are loaded, the registrations this device keeps stand in.
                if (items.isEmpty()) {
                    for (PushChannelData data : loadRegisteredChannels(act)) {
                        PushChannelsRegisterDataChannelsItem regItem = data.convert();
                        regItem.setIsRegistered(false);
                        items.add(regItem);
                    }
                }
                // With nothing registered, here or kept, no request is made.
                if (items.isEmpty()) return;
                try {
                    initClient(act);
                    loadToken(act);
                    // The server's answer replaces the held channels.
                    userChannels = sendRegistrations(act, items);
                    cacheRegisteredChannels(act);
                } catch (Exception e) {
                    OCVLog.e("OCV - Push", "Channels not deregistered: " + e.getMessage());
                }
            }
        }, null);
    }

    /**
     * Loads the push history of this device's channels. Blocking; throws when it can't be had.
     */
    public static void updatePushHistory() throws IOException {
        String t = awaitToken();
        if (t == null) throw new IOException("No push token");
        String reply = request("GET", "history", "token=" + encode(t), null);
        try {
            // Gson reports bad JSON as a RuntimeException, turned into an IOException for callers.
            // An empty reply parses to null and leaves an empty history.
            HistoryReply history = new Gson().fromJson(reply, HistoryReply.class);
            List<PushHistoryGetDataPushHistoryItem> items = new ArrayList<>();
            if (history != null && history.data != null && history.data.pushHistory != null) {
                items.addAll(history.data.pushHistory);
            }
            // Replaced only after a full parse, so a failure keeps the previous history.
            pushHistory = items;
        } catch (RuntimeException e) {
            throw new IOException("Unreadable push history", e);
        }
    }

    public static List<PushHistoryGetDataPushHistoryItem> getPushHistory() {
        // A copy, so callers can't change the held list.
        return new ArrayList<>(pushHistory);
    }

    /**
     * Runs the delegate whenever a push arrives or the user is verified; one delegate per key.
     */
    public static void addPushCallback(Delegate delegate, String key) {
        synchronized (pushCallbacks) {
            pushCallbacks.put(key, delegate);
        }
    }

    public static ArrayList<Delegate> getPushCallbacks() {
        synchronized (pushCallbacks) {
            // Copied under the lock, so callbacks run outside it and may add callbacks.
            return new ArrayList<>(pushCallbacks.values());
        }
    }

    /**
     * The raw resource of a channel's alert sound ("siren.mp3" → R.raw.siren), 0 when the app has
     * no such sound.
     */
    public static int getAlertSound(String sound) {
        if (TextUtils.isEmpty(sound)) return 0;
        // "Siren-Loud.MP3" becomes "siren-loud.mp3", then "siren-loud", then "siren_loud".
        String name = sound.trim().toLowerCase(Locale.ENGLISH);
        int dot = name.lastIndexOf('.');
        // dot > 0 keeps a name that starts with a dot: ".wav" becomes "_wav".
        if (dot > 0) name = name.substring(0, dot);
        name = name.replaceAll("[^a-z0-9_]", "_");
        try {
            // Looked up by field name; a missing field throws, which gives 0.
            return R.raw.class.getField(name).getInt(null);
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Tells the push server that the push was received, or opened when received is false.
     * Blocking; a failure is only logged.
     */
    public static void sendPushAnalytics(Context context, MessageModel message, boolean received) {
        try {
            // May run before initClient, as from a push service, so appID is filled here.
            if (appID == null) appID = context.getString(R.string.app_id);
            String t = token;
            // The stored token covers a process that hasn't loaded one.
            if (t == null) t = context.getSharedPreferences(TOKEN_PREFS, Context.MODE_PRIVATE).getString(TOKEN_KEY, "");
            JSONObject body = new JSONObject();
            body.put("token", t);
            body.put("pushID", message == null ? "" : message.getPushID());
            body.put("event", received ? "received" : "opened");
            request("POST", "analytics", null, body.toString());
        } catch (Exception e) {
            OCVLog.e("OCV - Push", "Push analytics not sent: " + e.getMessage());
        }
    }

    /**
     * Sends the registrations and returns the device's channels as the server then holds them.
     */
    private static ArrayList<PushChannelItem> sendRegistrations(CoordinatorActivity act, List<PushChannelsRegisterDataChannelsItem> items) throws IOException, JSONException {
        String t = awaitToken();
        if (t == null) throw new IOException("No push token");
        JSONArray channels = new JSONArray();
        for (PushChannelsRegisterDataChannelsItem item : items) {
            JSONObject ch = new JSONObject();
            ch.put("channelName", item.getChannelName());
            // A null flag is sent as false.
            ch.put("isRegistered", Boolean.TRUE.equals(item.getIsRegistered()));
            // A null pin is sent as "".
            ch.put("pin", item.getPin() == null ? "" : item.getPin());
            channels.put(ch);
        }
        JSONObject data = new JSONObject();
        data.put("channels", channels);
        JSONObject body = new JSONObject();
        body.put("token", t);
        body.put("data", data);
        return parseChannels(act, request("POST", "channels/register", null, body.toString()));
    }

    /**
     * {"data":{"channels":[{"id","channelName","title","type","protection","sound","isRegistered"}]}}
     */
    private static ArrayList<PushChannelItem> parseChannels(CoordinatorActivity act, String reply) throws JSONException {
        // A reply without data.channels throws JSONException to the caller.
        JSONArray channels = new JSONObject(reply).getJSONObject("data").getJSONArray("channels");
        ArrayList<PushChannelData> registered = loadRegisteredChannels(act);
        ArrayList<PushChannelItem> items = new ArrayList<>();
        for (int i = 0; i < channels.length(); i++) {
            JSONObject ch = channels.getJSONObject(i);
            String name = string(ch, "channelName", "");
            // id falls back on the name, type on MESSAGE_CHANNEL, sound on "default".
            PushChannelItem item = new PushChannelItem(name, string(ch, "id", name), ch.optInt("type", PushChannelItem.MESSAGE_CHANNEL),
                    ch.optBoolean("isRegistered", false), string(ch, "protection", ""), string(ch, "sound", "default"));
            item.setDisplayName(string(ch, "title", ""));
            for (PushChannelData data : registered) {
                // Pins come from the kept registrations, not from the server. The last matching
                // entry wins.
                if (name.equals(data.channelName) && data.pin != null) item.setPin(data.pin);
            }
            items.add(item);
        }
        return items;
    }

    private static String string(JSONObject o, String key, String fallback) {
        // optString turns JSON null into "null", so null is checked first and gets the fallback.
        return o.isNull(key) ? fallback : o.optString(key, fallback);
    }

    /**
     * Names of the channels this device kept as registered that the server no longer has it
     * registered to (say a protected channel whose PIN changed).
     */
    private static ArrayList<String> droppedChannels(CoordinatorActivity act, ArrayList<PushChannelItem> channels) {
        ArrayList<String> dropped = new ArrayList<>();
        for (PushChannelData data : loadRegisteredChannels(act)) {
            // Only channels kept as registered count. A channel missing from the server's list is
            // never reported.
            if (!Boolean.TRUE.equals(data.isRegistered)) continue;
            for (PushChannelItem item : channels) {
                if (item.getName().equals(data.channelName) && !item.isRegistered()) {
                    dropped.add(TextUtils.isEmpty(item.getDisplayName()) ? item.getName() : item.getDisplayName());
                }
            }
        }
        return dropped;
    }

    /**
     * Keeps the registered channels, with their pins, under ("Push", "RegisteredChannel").
     */
    private static void cacheRegisteredChannels(CoordinatorActivity act) {
        ArrayList<PushChannelData> registered = new ArrayList<>();
        for (PushChannelItem item : userChannels) {
            if (item.isRegistered()) registered.add(new PushChannelData(item.getName(), true, item.getPin()));
        }
        // Replaces the whole kept list. The pins are kept so parseChannels can restore them.
        act.transactionCoordinator.cache("Push", "RegisteredChannel", registered);
    }

    @SuppressWarnings("unchecked")
    private static ArrayList<PushChannelData> loadRegisteredChannels(CoordinatorActivity act) {
        try {
            Object cached = act.transactionCoordinator.load("Push", "RegisteredChannel");
            // Nothing kept, or a failed load, gives an empty list.
            if (cached != null) return (ArrayList<PushChannelData>) cached;
        } catch (Exception e) {
            OCVLog.d("OCV - Push", "No registered channels kept");
        }
        return new ArrayList<>();
    }

    private static void showDroppedAlert(final CoordinatorActivity act, ArrayList<String> dropped) {
        // A dialog can't be shown on a finishing activity.
        if (act.isFinishing()) return;
        alertDialog = new AlertDialog.Builder(act)
                .setTitle("Notification Channels")
                .setMessage("You are no longer registered to " + TextUtils.join(", ", dropped) + ". Open the notification channels to register again.")
                .setPositiveButton("Channels", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        act.displayWizard();
                    }
                })
                .setNegativeButton("Dismiss", null)
                .create();
        alertDialog.show();
    }

    /**
     * The token, waiting up to ten seconds for Firebase when called off the UI thread.
     */
    private static String awaitToken() {
        // No waiting on the UI thread: the Firebase listener runs there, so sleeping would block
        // it. Off it, 100 × 100 ms gives up to 10 s.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            for (int i = 0; i < 100 && TextUtils.isEmpty(token); i++) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    // The interrupt flag is restored, and the token as it stands is returned.
                    Thread.currentThread().interrupt();
                    break;
                }
            }
        }
        return TextUtils.isEmpty(token) ? null : token;
    }

    private static String request(String method, String path, String query, String body) throws IOException {
        // The path, then appID, hash and time, then the caller's query, such as
        // "channels?appID=…&hash=…&time=…&token=…".
        StringBuilder url = new StringBuilder(PUSH_API).append(path).append("?appID=").append(encode(appID));
        APICoordinator api = APICoordinator.getInstance();
        // Without an APICoordinator instance the request goes out unsigned.
        if (api != null) {
            Pair<String, Long> hashAndTime = api.getHashAndTime();
            url.append("&hash=").append(encode(hashAndTime.first)).append("&time=").append(hashAndTime.second);
        }
        if (query != null) url.append('&').append(query);

        HttpURLConnection connection = (HttpURLConnection) new URL(url.toString()).openConnection();
        try {
            // 15 s each, for connecting and for reading.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            connection.setRequestMethod(method);
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                OutputStream out = connection.getOutputStream();
                out.write(body.getBytes("UTF-8"));
                out.close();
            }
            int code = connection.getResponseCode();
            // Any status outside 200–299 throws, and its body is not read.
            if (code < 200 || code >= 300) {
                throw new IOException("Push server answered " + code + " for " + path);
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) bytes.write(buffer, 0, n);
            in.close();
            return bytes.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }

    private static String encode(String value) throws IOException {
        // Null is sent as an empty value.
        return URLEncoder.encode(value == null ? "" : value, "UTF-8");
    }

    /**
     * {"data":{"pushHistory":[…]}}
     */
    private static class HistoryReply {
        /**
         * The field names must match the JSON keys, since Gson maps by name.
         */
        Data data;

        private static class Data {
            List<PushHistoryGetDataPushHistoryItem> pushHistory;
        }
    }
}
