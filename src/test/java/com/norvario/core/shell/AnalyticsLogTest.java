/*
 * Checks that opening a home-list feature records an analytics event typed by its analyticsName
 * with an openFeature attribute, and that going back records a second event of that type without
 * the attribute, whose secondsInUse metric covers the time spent open. Each check reads the events
 * queued, not yet sent, in the MobileAnalyticsManager instance built from the ids held by
 * APICoordinator.
 */
package com.norvario.core.shell;

import com.amazonaws.mobileconnectors.amazonmobileanalytics.AnalyticsEvent;
import com.amazonaws.mobileconnectors.amazonmobileanalytics.MobileAnalyticsManager;
import com.norvario.core.base.coordinators.APICoordinator;
import com.norvario.core.features.webview.WebviewFragment;
import com.norvario.core.manifest.ManifestActivity;
import com.norvario.core.manifest.ManifestFragment;

import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Analytics events of a feature's open and close. */
public class AnalyticsLogTest extends ShellTest {

    /**
     * The analyticsName here is the value the test expects as both the event type and the
     * openFeature attribute.
     */
    private static final String WEB = feature("web", "Website", "6", "\"url\":\"https://www.example.org/\",\"analyticsName\":\"cityWebsite\"");

    private static List<AnalyticsEvent> pending(ManifestActivity act) throws Exception {
        return MobileAnalyticsManager.getOrCreateInstance(act, APICoordinator.getInstance().getAwsMAId(),
                APICoordinator.getInstance().getAwsPool()).getEventClient().getPendingEvents();
    }

    /** The latest event of the type with (or, for null, without) an openFeature attribute. */
    private static AnalyticsEvent event(List<AnalyticsEvent> events, String type, String opened) {
        AnalyticsEvent found = null;
        for (AnalyticsEvent e : events) {
            // Found is overwritten on each match, so the last match wins; with opened null,
            // Objects.equals matches only events whose openFeature attribute is null.
            if (type.equals(e.getEventType()) && java.util.Objects.equals(opened, e.getAttribute("openFeature"))) found = e;
        }
        return found;
    }

    @Test
    public void featureOpenAndCloseAreRecordedWithItsDuration() throws Exception {
        ManifestActivity act = home(WEB, "\"web\"", null);
        tap(top(act).getView(), "Website");
        shown(act, WebviewFragment.class);
        AnalyticsEvent open = event(pending(act), "cityWebsite", "cityWebsite");
        assertNotNull("no open event in " + pending(act).size(), open);

        // This real pause should give the close event a secondsInUse of at least 0.3, the bound
        // asserted at the end.
        Thread.sleep(300);
        act.onBackPressed();
        shown(act, ManifestFragment.class);
        // The close event may be queued after the back press returns, so the looper runs until it
        // appears, and a throw from reading the queue counts as not yet.
        waitFor("the close event", () -> {
            try {
                AnalyticsEvent close = event(pending(act), "cityWebsite", null);
                return close != null && close.getMetric("secondsInUse") != null;
            } catch (Exception e) {
                return false;
            }
        });
        assertTrue(event(pending(act), "cityWebsite", null).getMetric("secondsInUse") >= 0.3);
    }
}
