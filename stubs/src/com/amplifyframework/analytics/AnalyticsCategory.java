// Stand-in for com.amplifyframework:core: Amplify.Analytics, which passes each call to the configured Pinpoint stand-in plugin.
package com.amplifyframework.analytics;

import com.amplifyframework.analytics.pinpoint.AWSPinpointAnalyticsPlugin;

public final class AnalyticsCategory {

    private AWSPinpointAnalyticsPlugin plugin;

    public AnalyticsCategory() {
    }

    /** Set by Amplify.configure once the plugin is configured. */
    public synchronized void setPlugin(AWSPinpointAnalyticsPlugin plugin) {
        this.plugin = plugin;
    }

    private synchronized AWSPinpointAnalyticsPlugin plugin() {
        if (plugin == null) {
            throw new IllegalStateException("The Analytics category is not configured: add AWSPinpointAnalyticsPlugin and call Amplify.configure()");
        }
        return plugin;
    }

    public void enable() {
        plugin().enable();
    }

    public void recordEvent(AnalyticsEvent event) {
        plugin().recordEvent(event);
    }
}
