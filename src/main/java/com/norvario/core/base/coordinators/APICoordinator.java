package com.norvario.core.base.coordinators;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Pair;

import com.norvario.core.R;
import com.norvario.core.base.BaseFragment;
import com.norvario.core.base.Coordinator;
import com.norvario.core.base.CoordinatorActivity;
import com.norvario.core.error.OCVLog;
import com.norvario.core.kmodels.SocialMediaComboFeed;
import com.norvario.core.models.AdsFeed;
import com.norvario.core.models.BlogItem;
import com.norvario.core.models.ConferenceBoothFeed;
import com.norvario.core.models.EmergencyInfoFeed;
import com.norvario.core.models.GalleryFeed;
import com.norvario.core.models.NarcanFeed;
import com.norvario.core.models.PreparednessFeed;
import com.norvario.core.models.Reminder;
import com.norvario.core.models.SliderFeed;
import com.norvario.core.models.WellnessCheckFeed;
import com.norvario.core.transactions.ReturnDelegate;
import com.squareup.moshi.Json;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import io.reactivex.Observable;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import retrofit2.http.GET;
import retrofit2.http.Path;

/**
 * Holds the app's API identity (app id, secret, analytics id), signs requests with it and runs
 * plain GET/POST calls. Requests run on OkHttp's background threads; every answer is delivered on
 * the main thread.
 */
public class APICoordinator extends Coordinator {
    /**
     * Set by the constructor and read through getInstance().
     */
    private static APICoordinator instance;

    /**
     * Where developer feedback is posted, with the app's signature.
     */
    static final String FEEDBACK_URL = "https://api.mobileapps.example/apps/feedback/";

    /**
     * One client is shared by every instance, so connections and threads are reused. It allows 15
     * s to connect and 30 s between reads before the call fails through onFailure.
     */
    private static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build();

    /**
     * OkHttp calls back on its own threads. Every delegate call is posted here so receive and
     * error may touch views.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * These stay null until initAPI runs. GET then leaves the id off the url, and signed forms
     * send an empty appID.
     */
    private String appID;
    private String appSecret;
    private String awsMAId;
    /** The Cognito identity pool for analytics (R.string.aws_pool), read by AnalyticsManager. */
    private String awsPool;

    /**
     * Both are 0.0 until set. Each has its own setter, so a caller must set both.
     */
    private double lat;
    private double lon;

    public APICoordinator(CoordinatorActivity act) {
        super(act);
        // The most recently built instance replaces any earlier one for the static accessor.
        instance = this;
    }

    public static APICoordinator getInstance() {
        return instance;
    }

    /**
     * Must run before any signed call. It reads aws_pool from resources, so the activity must
     * already be usable.
     */
    public void initAPI(String appID, String appSecret, String awsMAId) {
        this.appID = appID;
        this.appSecret = appSecret;
        this.awsMAId = awsMAId;
        this.awsPool = mAct.getString(R.string.aws_pool);
    }

    public String getAppID() {
        return appID;
    }

    public String getAwsMAId() {
        return awsMAId;
    }

    public String getAwsPool() {
        return awsPool;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLon() {
        return lon;
    }

    public void setLon(double lon) {
        this.lon = lon;
    }

    /**
     * Signs the current time: first is the lower-case hex HMAC-SHA256 of appID + time keyed with
     * the app secret, second the time in epoch seconds. Servers recompute it from the appID, hash
     * and time query parameters.
     */
    public Pair<String, Long> getHashAndTime() {
        // Whole seconds, with milliseconds truncated: 1700000000999 ms gives 1700000000.
        long time = System.currentTimeMillis() / 1000;
        return new Pair<>(sign(appID + time), time);
    }

    /**
     * HMAC-SHA256 gives 32 bytes, so the result is always 64 lower-case hex characters.
     */
    private String sign(String message) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            String key = appSecret == null ? "" : appSecret;
            // An empty key is not allowed by SecretKeySpec; a single zero byte gives the same
            // HMAC as an empty key (keys are zero-padded to the block size).
            mac.init(new SecretKeySpec(key.isEmpty() ? new byte[1] : key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            byte[] digest = mac.doFinal(message.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder(digest.length * 2);
            // %02x prints a negative byte as its unsigned value, so -1 gives "ff", not "-1".
            for (byte b : digest) hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (Exception e) {
            // Unchecked and thrown on the calling thread. GET, POST and submitFeedback sign before
            // enqueueing, so it escapes them instead of reaching the delegate.
            throw new IllegalStateException("HmacSHA256 is not available", e);
        }
    }

    /**
     * GETs url + app id (appIDOverride when given) with the query parameters and the signature
     * (hash, time) added, and the header when it has a value. The body of a 2xx answer goes to
     * receive, anything else to error.
     *
     * @param header        e.g. ("x-api-key", key); skipped when null or its value is empty
     * @param params        query parameters, may be null
     * @param appIDOverride replaces this app's id in the url when not empty
     */
    public void GET(String url, ReturnDelegate<String> delegate, Pair<String, String> header,
                    List<Pair<String, String>> params, String appIDOverride) {
        // An empty override counts as none and falls back to this app's id.
        String id = (appIDOverride == null || appIDOverride.isEmpty()) ? appID : appIDOverride;
        // url is a prefix that the id completes: ".../apps/" + "abc" gives ".../apps/abc". A null
        // id leaves url unchanged.
        HttpUrl parsed = HttpUrl.parse(url + (id == null ? "" : id));
        if (parsed == null) {
            deliverError(delegate, "Malformed url: " + url);
            return;
        }
        HttpUrl.Builder builder = parsed.newBuilder();
        if (params != null) {
            for (Pair<String, String> p : params) {
                // Pairs with a null name are skipped. A null value is sent as the bare name, with
                // no "=".
                if (p != null && p.first != null) builder.addQueryParameter(p.first, p.second);
            }
        }
        // Added after the caller's parameters. A caller parameter named hash or time is sent
        // twice, not replaced.
        Pair<String, Long> signature = getHashAndTime();
        builder.addQueryParameter("hash", signature.first);
        builder.addQueryParameter("time", String.valueOf(signature.second));

        Request.Builder request = new Request.Builder().url(builder.build()).get();
        if (header != null && header.first != null && header.second != null && !header.second.isEmpty()) {
            request.header(header.first, header.second);
        }
        enqueue(request.build(), delegate);
    }

    /**
     * POSTs to url + path (e.g. "<pin>/<pinID>" after ".../pin/check/") with the app's signature
     * (appID, hash, time) as the form body. The body of a 2xx answer goes to receive, anything
     * else to error. Each "/"-separated part of path is one path segment with its '?', '#', '%'
     * and '\' escaped, so typed text (a PIN) can neither end the path early nor, as "." or "..",
     * climb out of it (such a part goes to error).
     */
    public void POST(String url, String path, ReturnDelegate<String> delegate) {
        HttpUrl base = HttpUrl.parse(url);
        if (base == null) {
            deliverError(delegate, "Malformed url: " + url);
            return;
        }
        HttpUrl.Builder parsed = base.newBuilder();
        // With limit -1, empty parts are kept: "a//b" gives three segments and a trailing "/"
        // stays. A null path counts as "".
        for (String segment : (path == null ? "" : path).split("/", -1)) {
            if (segment.equals(".") || segment.equals("..")) {
                deliverError(delegate, "Path segment " + segment + " can't be sent");
                return;
            }
            parsed.addPathSegment(segment);
        }
        // Nothing is sent if any segment was refused above.
        Request request = new Request.Builder().url(parsed.build()).post(signedForm().build()).build();
        enqueue(request, delegate);
    }

    /**
     * Posts developer feedback (the reply address, the text, whether the user may be contacted,
     * and the device and app versions). On success the user is thanked and the feedback screen
     * closes; on failure the screen stays so the text is not lost.
     */
    public void submitFeedback(final BaseFragment fragment, String email, String information, boolean contact) {
        // Sent as "" when the version can't be read.
        String appVersion = "";
        try {
            appVersion = mAct.getPackageManager().getPackageInfo(mAct.getPackageName(), 0).versionName;
        } catch (Exception e) {
            OCVLog.d("OCV - Feedback", "No version name: " + e.getMessage());
        }
        FormBody body = signedForm()
                .add("email", email == null ? "" : email)
                .add("information", information == null ? "" : information)
                .add("contact", contact ? "1" : "0")
                .add("device", Build.MANUFACTURER + " " + Build.MODEL)
                .add("os", "Android " + Build.VERSION.RELEASE + " (" + Build.VERSION.SDK_INT + ")")
                .add("appVersion", appVersion == null ? "" : appVersion)
                .build();
        // Checked before startLoading, so this early return never leaves the loading indicator on.
        HttpUrl url = HttpUrl.parse(FEEDBACK_URL + appID);
        if (url == null) {
            mAct.displayToast("Your feedback could not be sent. Try again later.");
            return;
        }
        // Every path through the delegate below calls stopLoading.
        mAct.startLoading();
        enqueue(new Request.Builder().url(url).post(body).build(), new ReturnDelegate<String>() {
            @Override
            public void receive(String value) {
                mAct.stopLoading();
                mAct.displayToast("Thank you for your feedback!");
                // The screen is closed only on success. A null fragment still gets the toast.
                if (fragment != null) mAct.fragmentCoordinator.popBackStack(fragment);
            }

            @Override
            public void error(String message) {
                mAct.stopLoading();
                OCVLog.e("OCV - Feedback", "Feedback not sent: " + message);
                mAct.displayToast("Your feedback could not be sent. Try again later.");
            }
        });
    }

    private FormBody.Builder signedForm() {
        Pair<String, Long> signature = getHashAndTime();
        return new FormBody.Builder()
                .add("appID", appID == null ? "" : appID)
                .add("hash", signature.first)
                .add("time", String.valueOf(signature.second));
    }

    private void enqueue(Request request, final ReturnDelegate<String> delegate) {
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Covers connection failures, timeouts and cancellation, where no response exists.
                OCVLog.d("OCV - Network Error", call.request().url() + ": " + e);
                deliverError(delegate, e.getMessage() == null ? e.toString() : e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) {
                // try-with-resources closes the body on every path. string() reads it whole on
                // this background thread, before anything is posted to the main thread.
                try (ResponseBody body = response.body()) {
                    final String text = body == null ? "" : body.string();
                    // isSuccessful means a code from 200 to 299.
                    if (response.isSuccessful()) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (delegate != null) delegate.receive(text);
                            }
                        });
                    } else {
                        // The body is kept in the message, e.g. "HTTP 404: " plus the server's
                        // text.
                        deliverError(delegate, "HTTP " + response.code() + ": " + text);
                    }
                } catch (IOException e) {
                    // The answer arrived, but its body could not be read.
                    deliverError(delegate, e.getMessage() == null ? e.toString() : e.getMessage());
                }
            }
        });
    }

    /**
     * With a null delegate the result is dropped.
     */
    private void deliverError(final ReturnDelegate<String> delegate, final String message) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (delegate != null) delegate.error(message);
            }
        });
    }

    /**
     * The feed calls of the Kotlin controllers. Each endpoint is the part of a feed url after
     * "/public/" (for RTJB blogs, the file name), sent as written so nested paths keep their
     * slashes.
     */
    public interface API extends com.norvario.core.kmodels.API {
        @GET("public/{endpoint}")
        Observable<List<BlogItem>> getBlogItems(@Path(value = "endpoint", encoded = true) String endpoint);

        @GET("{endpoint}")
        Observable<List<BlogItem>> getRTJBBlogItems(@Path(value = "endpoint", encoded = true) String endpoint);

        /**
         * Same path as getBlogItems, but the answer is a single item under "data", read with
         * getData().
         */
        @GET("public/{endpoint}")
        Observable<Internal<BlogItem>> getPage(@Path(value = "endpoint", encoded = true) String endpoint);

        @GET("public/{endpoint}")
        Observable<GalleryFeed> getGalleryFeed(@Path(value = "endpoint", encoded = true) String endpoint);

        @GET("public/{endpoint}")
        Observable<Internal<AdsFeed>> getAdsFeed(@Path(value = "endpoint", encoded = true) String endpoint);

        @GET("public/{endpoint}")
        Observable<SliderFeed> getSliderFeed(@Path(value = "endpoint", encoded = true) String endpoint);

        @GET("public/{endpoint}")
        Observable<Internal<SocialMediaComboFeed>> getSocialMediaFeed(@Path(value = "endpoint", encoded = true) String endpoint);

        @GET("public/{endpoint}")
        Observable<Internal<PreparednessFeed>> getPreparednessFeed(@Path(value = "endpoint", encoded = true) String endpoint);

        @GET("public/{endpoint}")
        Observable<Internal<Reminder>> getRemindersFeed(@Path(value = "endpoint", encoded = true) String endpoint);

        @GET("public/{endpoint}")
        Observable<Internal<ConferenceBoothFeed>> getConferenceBoothFeed(@Path(value = "endpoint", encoded = true) String endpoint);

        @GET("public/{endpoint}")
        Observable<Internal<EmergencyInfoFeed>> getEmergencyInfoFeed(@Path(value = "endpoint", encoded = true) String endpoint);

        @GET("public/{endpoint}")
        Observable<Internal<NarcanFeed>> getNarcanFeed(@Path(value = "endpoint", encoded = true) String endpoint);

        @GET("public/{endpoint}")
        Observable<Internal<WellnessCheckFeed>> getWellnessCheckFeed(@Path(value = "endpoint", encoded = true) String endpoint);
    }

    /**
     * Unwraps a payload sent under the "data" key (the same shape as kmodels.Internal, which the
     * Retrofit interfaces do not use).
     */
    public static class Internal<T> {
        /**
         * Stays null when the answer has no "data" key.
         */
        @Json(name = "data")
        private T data;

        public T getData() {
            return data;
        }
    }
}
