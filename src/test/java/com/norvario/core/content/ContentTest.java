package com.norvario.core.content;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.norvario.core.ServedTest;
import com.norvario.core.manifest.ManifestActivity;
import com.norvario.core.manifest.builders.ManifestBuilder;
import com.norvario.core.models.FeatureObject;
import com.norvario.core.runners.ManifestActionRunner;

import java.io.IOException;

/** Starts the app opened to one content feature and works its lists. */
abstract class ContentTest extends ServedTest {

    /** Starts the app with one feature (key "f", the given JSON members) that the manifest opens to. */
    protected ManifestActivity open(String feature) throws IOException {
        // The feature key "f" must match openToFeature, or the app would not open straight to it.
        return start(manifest("\"f\":{\"title\":\"Feature\"," + feature + "}", "\"openToFeature\":\"f\""));
    }

    /** Starts the app on its home screen with the features (JSON members) and runs the one under key. */
    protected ManifestActivity run(String features, String extra, String key) throws IOException {
        // The home screen holds only a line, so it shows no feature items of its own.
        String home = "\"layout\":[\"line\"],\"line\":{\"height\":\"2\",\"hex\":\"#1565C0\"}";
        ManifestActivity act = start(manifest(features, extra == null ? home : home + "," + extra));
        FeatureObject f = (FeatureObject) ManifestBuilder.getInstance().appManifest.getFeatures().get(key);
        ManifestActionRunner.getInstance(act).runFeature(ManifestBuilder.getInstance().appManifest, f, null);
        // An always-true condition runs the main looper once, so work posted by runFeature gets
        // done.
        waitFor("the feature", () -> true);
        return act;
    }

    /** One blog post as the blog APIs send it (images left out when null). */
    protected static String post(String id, String title, String content, long sec, String images) {
        // Values are inserted without escaping, so titles and content must not contain quotes or
        // backslashes. "link" is always empty.
        return "{\"_id\":{\"$id\":\"" + id + "\"},\"title\":\"" + title + "\",\"content\":\"" + content
                + "\",\"date\":{\"sec\":" + sec + "},\"link\":\"\"" + (images == null ? "" : ",\"images\":" + images) + "}";
    }

    /** Lays out the list so its rows are bound, and returns it. */
    protected static RecyclerView list(View root, int id) {
        RecyclerView rv = root.findViewById(id);
        // An exact 1080 by 4000 pass makes the RecyclerView bind rows; only rows falling within
        // the 4000 px become children.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 4000);
        return rv;
    }

    protected static int count(RecyclerView rv) {
        // 0 until an adapter is set.
        return rv.getAdapter() == null ? 0 : rv.getAdapter().getItemCount();
    }

    /** Clicks a view and runs what it posts. */
    protected static void click(View v) {
        v.performClick();
        waitFor("the click", () -> true);
    }

    /** Clicks the nearest clickable view around the shown TextView that has the text. */
    protected static void clickText(View root, String text) {
        waitForText(root, text);
        View v = find(root, text);
        while (v != null && !v.hasOnClickListeners()) v = v.getParent() instanceof View ? (View) v.getParent() : null;
        if (v == null) throw new AssertionError("nothing clickable around " + text);
        click(v);
    }

    private static View find(View v, String text) {
        // Hidden subtrees are skipped, and the first match in depth-first order wins.
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v instanceof android.widget.TextView && text.equals(((android.widget.TextView) v).getText().toString())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Waits until the activity's loading spinner is hidden. */
    protected static void waitForSpinnerGone(ManifestActivity act) {
        waitFor("the spinner to stop", () -> {
            View v = spinner(act.getWindow().getDecorView());
            // A null result means no LoadingView is in the tree yet, so waiting goes on.
            return v != null && v.getVisibility() != View.VISIBLE;
        });
    }

    private static View spinner(View v) {
        // Unlike find, this ignores visibility, so a hidden spinner is still found.
        if (v instanceof com.norvario.core.widget.LoadingView) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = spinner(((ViewGroup) v).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    protected static View row(RecyclerView rv, int i) {
        // i is the index among laid-out child views, not an adapter position.
        return ((ViewGroup) rv).getChildAt(i);
    }
}
