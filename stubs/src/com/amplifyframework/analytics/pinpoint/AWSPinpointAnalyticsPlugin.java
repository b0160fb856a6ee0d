// Stand-in for com.amplifyframework:aws-analytics-pinpoint: keeps recorded events in memory; nothing is sent anywhere.
package com.amplifyframework.analytics.pinpoint;

import android.app.Application;
import android.content.Context;

import com.amplifyframework.AmplifyException;
import com.amplifyframework.analytics.AnalyticsEvent;
import com.amplifyframework.core.category.CategoryType;
import com.amplifyframework.core.plugin.Plugin;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Events are kept only while the plugin is enabled, as Pinpoint drops them when disabled. */
public final class AWSPinpointAnalyticsPlugin extends Plugin {

    private final Application application;
    private final List<AnalyticsEvent> events = new ArrayList<>();
    private boolean enabled;

    public AWSPinpointAnalyticsPlugin(Application application) {
        this.application = application;
    }

    @Override
    public String getPluginKey() {
        return "awsPinpointAnalyticsPlugin";
    }

    @Override
    public CategoryType getCategoryType() {
        return CategoryType.ANALYTICS;
    }

    /** Needs pinpointAnalytics with an appId and a region. */
    @Override
    public void configure(JSONObject pluginConfiguration, Context context) throws AmplifyException {
        if (application == null) {
            throw new AmplifyException("AWSPinpointAnalyticsPlugin has no Application", "Pass the Application to the constructor");
        }
        JSONObject analytics = pluginConfiguration.optJSONObject("pinpointAnalytics");
        if (analytics == null || analytics.optString("appId").isEmpty() || analytics.optString("region").isEmpty()) {
            throw new AmplifyException("No Pinpoint app configured for awsPinpointAnalyticsPlugin",
                    "Give pinpointAnalytics an appId and a region");
        }
        enabled = true;
    }

    public synchronized void enable() {
        enabled = true;
    }

    public synchronized void recordEvent(AnalyticsEvent event) {
        if (enabled) events.add(event);
    }

    /** The events recorded so far, oldest first. */
    public synchronized List<AnalyticsEvent> getRecordedEvents() {
        return Collections.unmodifiableList(new ArrayList<>(events));
    }
}
