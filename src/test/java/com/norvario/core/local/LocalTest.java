package com.norvario.core.local;

import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.norvario.core.R;
import com.norvario.core.ServedTest;
import com.norvario.core.manifest.ManifestActivity;
import com.norvario.core.manifest.builders.ManifestBuilder;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;

import static org.junit.Assert.assertNotNull;

/** Starts the app opened to one local feature and works its toolbar menu and lists. */
abstract class LocalTest extends ServedTest {

    /** Starts the app with one feature (key "f") that the manifest opens to. */
    protected ManifestActivity open(String type, String url) throws IOException {
        // type and url are spliced into the JSON unescaped, so they must not contain quotes or
        // backslashes. A null url leaves the key out.
        return start(manifest("\"f\":{\"title\":\"Tool\",\"type\":\"" + type + "\""
                + (url == null ? "" : ",\"url\":\"" + url + "\"") + "}", "\"openToFeature\":\"f\""));
    }

    /**
     * Only activities started through launch are in this map. restart and crash take them out.
     */
    private final java.util.Map<ManifestActivity, ActivityController<ManifestActivity>> running = new java.util.HashMap<>();

    /** As ServedTest's, keeping the activity's controller so that restart can close it. */
    @Override
    protected ManifestActivity launch() {
        ActivityController<ManifestActivity> c = Robolectric.buildActivity(ManifestActivity.class).setup();
        running.put(c.get(), c);
        // Returns only once the manifest has loaded and a first screen is shown.
        waitFor("the first screen", () -> ManifestBuilder.getInstance().appManifest != null && top(c.get()) != null);
        return c.get();
    }

    /** Closes the app as a user leaving it would (pause, stop, destroy) and starts it again. */
    protected ManifestActivity restart(ManifestActivity act) {
        // act must come from launch and must not have been restarted or crashed already. Otherwise
        // remove returns null and this throws.
        running.remove(act).pause().stop().destroy();
        waitFor("the close", () -> true);
        return launch();
    }

    /** Taps the toolbar menu item with the id. */
    protected static void menu(ManifestActivity act, int id) {
        // The toolbar menu may be filled in after the screen appears, so the item is waited for
        // first.
        waitFor("menu item " + act.getResources().getResourceEntryName(id),
                () -> ((Toolbar) act.findViewById(R.id.toolbar)).getMenu().findItem(id) != null);
        MenuItem item = ((Toolbar) act.findViewById(R.id.toolbar)).getMenu().findItem(id);
        assertNotNull(item);
        ((Toolbar) act.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(id, 0);
        waitFor("the tap", () -> true);
    }

    /** Lays out the list so its rows are bound, and returns them. */
    protected static RecyclerView list(View root, int id) {
        RecyclerView rv = root.findViewById(id);
        // RecyclerView binds only the rows that fit. A fixed 1080 x 4000 size gives these tests
        // room for all their rows, so row(i) finds them.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 4000);
        return rv;
    }

    /** Clicks a view and runs what it posts. */
    protected static void click(View v) {
        v.performClick();
        waitFor("the click", () -> true);
    }

    /** Starts the app again as after a crash: the running one gets no pause, stop or destroy. */
    protected ManifestActivity crash(ManifestActivity act) throws Exception {
        running.remove(act);
        freshSingletons();
        return launch();
    }

    /**
     * As waitFor, but lets the main looper's clock run on, so that delayed posts (frames, layout,
     * animations, timeouts) run too.
     */
    protected static void settle(String what, java.util.function.BooleanSupplier condition) {
        // Each round moves the looper clock by 20 ms and also sleeps 20 ms so background threads
        // can progress. Within the 20 s limit that is at most about 1000 rounds.
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Keeps the interrupt flag set. The loop still runs until the condition holds or
                // time runs out.
                Thread.currentThread().interrupt();
            }
        }
        org.junit.Assert.fail("timed out waiting for " + what);
    }

    /** Runs the main looper's clock forward (timers and sounds post delayed work). */
    protected static void advance(long ms) {
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(ms));
    }

    /** Waits until the app's AsyncTasks are done and what they posted has run. */
    protected static void waitForTasks(String what) {
        waitFor(what, ServedTest::tasksDone);
    }

    /**
     * Returns the i-th laid-out child. This matches adapter position i only while the list is
     * unscrolled.
     */
    protected static View row(RecyclerView rv, int i) {
        ViewGroup g = rv;
        return g.getChildAt(i);
    }
}
