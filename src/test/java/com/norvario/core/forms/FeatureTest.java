package com.norvario.core.forms;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.norvario.core.ServedTest;
import com.norvario.core.manifest.ManifestActivity;

import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;

/** Starts the app opened to one feature of this area and works its screens. */
abstract class FeatureTest extends ServedTest {

    /** Starts the app with one feature (key "f") that the manifest opens to. */
    protected ManifestActivity open(String type, String url, String subtypes) throws IOException {
        // Builds a manifest whose only feature sits under key "f"; a null url or subtypes leaves
        // that key out of the JSON rather than writing null. Values are spliced in raw, so
        // subtypes must already be quoted JSON items, e.g. "\"external\"".
        return start(manifest("\"f\":{\"title\":\"Feature\",\"type\":\"" + type + "\""
                + (url == null ? "" : ",\"url\":\"" + url + "\"")
                + (subtypes == null ? "" : ",\"subtypes\":[" + subtypes + "]") + "}", "\"openToFeature\":\"f\""));
    }

    /** Lays out the view so list rows are bound. */
    protected static <T extends View> T laidOut(T v) {
        // A fixed 1080x6000 exact size: the tall height makes a RecyclerView create and bind many
        // rows at once, since it only binds rows that fit.
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 1080, 6000);
        return v;
    }

    /** Clicks a view and runs what it posts. */
    protected static void click(View v) {
        v.performClick();
        // The condition is already true, so the call is kept for what waitFor runs while waiting;
        // without it the click's posted work would stay pending.
        waitFor("the click", () -> true);
    }

    /** The first shown view under root whose TextView text is the text (or that holds it). */
    protected static View withText(View root, String text) {
        // A view that is GONE or INVISIBLE hides its whole subtree, so text under it is never
        // found.
        if (root.getVisibility() != View.VISIBLE) return null;
        // Exact, whole-text match, depth first in child order; buttons and edit fields count,
        // being TextViews.
        if (root instanceof android.widget.TextView && text.equals(((android.widget.TextView) root).getText().toString())) return root;
        if (root instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                View v = withText(g.getChildAt(i), text);
                if (v != null) return v;
            }
        }
        return null;
    }

    /** The list row (a direct child of the RecyclerView) that shows the text. */
    protected static View row(RecyclerView rv, String text) {
        // Only rows attached after layout are searched, so a row beyond the 6000px height is
        // reported missing.
        laidOut(rv);
        for (int i = 0; i < rv.getChildCount(); i++) {
            if (withText(rv.getChildAt(i), text) != null) return rv.getChildAt(i);
        }
        throw new AssertionError("no row \"" + text + "\" in " + texts(rv));
    }

    /** Taps the text under root: the nearest clickable view that holds it. */
    protected static void tap(View root, String text) {
        // Nested lists bind their rows only once laid out themselves, so they are laid out before
        // the search.
        layOutLists(laidOut(root));
        View v = withText(root, text);
        if (v == null) throw new AssertionError("no \"" + text + "\" in " + texts(root));
        while (!v.isClickable() && v.getParent() instanceof View) v = (View) v.getParent();
        click(v);
    }

    protected static void layOutLists(View v) {
        // The recursion goes on into the RecyclerView's own rows, so lists nested inside rows are
        // laid out too.
        if (v instanceof RecyclerView) laidOut(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) layOutLists(((ViewGroup) v).getChildAt(i));
        }
    }

    /** Types into an edit field. */
    protected static void type(EditText e, String text) {
        e.setText(text);
        waitFor("the typing", () -> true);
    }

    /** The latest dialog's content view. */
    protected static View dialog() {
        waitFor("a dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog d = ShadowDialog.getLatestDialog();
        // The decor view, not just the content, so titles and button texts of the window can be
        // tapped.
        return d.getWindow().getDecorView();
    }
}
