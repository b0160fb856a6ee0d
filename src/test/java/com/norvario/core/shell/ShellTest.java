package com.norvario.core.shell;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norvario.core.ServedTest;
import com.norvario.core.manifest.ManifestActivity;

import androidx.fragment.app.Fragment;

import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.List;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** The shell's tests: a home list of features, taps on shown texts and the texts of the top dialog. */
abstract class ShellTest extends ServedTest {

    /**
     * Runs the main looper, moving its clock on, until the condition holds: layout passes,
     * animations and delayed posts (drawer, dialogs' lists) only happen as the clock moves.
     */
    protected static void waitFor(String what, BooleanSupplier condition) {
        // The deadline is wall-clock time, so a condition that never holds fails after 20 seconds
        // instead of looping forever.
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            // Each pass moves the looper's clock 50 ms, so delayed posts and animations get their
            // turn.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) return;
            try {
                // The short real sleep gives background threads time to deliver responses before
                // the next check.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // The interrupt flag is set again so callers can still see it. The wait then goes
                // on until the deadline.
                Thread.currentThread().interrupt();
            }
        }
        fail("timed out waiting for " + what);
    }

    protected static <T extends Fragment> T shown(ManifestActivity act, Class<T> type) {
        // A fragment counts as shown only once its view exists, so callers can search it right
        // away.
        waitFor(type.getSimpleName(), () -> type.isInstance(top(act)) && top(act).getView() != null);
        return type.cast(top(act));
    }

    protected static void waitForText(View root, String text) {
        waitFor("\"" + text + "\" in " + texts(root), () -> texts(root).contains(text));
    }

    /** Starts a home screen whose section1 lists the given feature keys (menuType 0), with extra keys. */
    protected ManifestActivity home(String features, String items, String extra) throws IOException {
        // Extra keys are appended after build with a leading comma. A null extra adds nothing.
        ManifestActivity act = start(manifest(features, "\"layout\":[\"section1\"],\"menuType\":\"0\","
                + "\"build\":{\"zero\":[],\"one\":[" + items + "]}" + (extra == null ? "" : "," + extra)));
        shown(act, com.norvario.core.manifest.ManifestFragment.class);
        return act;
    }

    /** Clicks the first clickable view that holds the shown text under root. */
    protected static void tap(View root, String text) {
        waitForText(root, text);
        View v = find(root, text);
        while (!v.isClickable() && v.getParent() instanceof View) v = (View) v.getParent();
        v.performClick();
        // A condition that is always true runs one idle step, so the work posted by the click
        // happens before the test goes on.
        waitFor("the tap to be handled", () -> true);
    }

    private static View find(View v, String text) {
        // Views that are not visible are skipped, so a hidden copy of the text is never tapped.
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The latest dialog shown, waiting until it shows the text. */
    protected static Dialog dialogWith(String text) {
        try {
            waitFor("a dialog with \"" + text + "\"", () -> ShadowDialog.getLatestDialog() != null
                    && ShadowDialog.getLatestDialog().isShowing()
                    && texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(text));
        } catch (AssertionError e) {
            // The texts of the latest dialog are added to the message to show which dialog was up
            // instead.
            throw new AssertionError(e.getMessage() + " (latest dialog: "
                    + (ShadowDialog.getLatestDialog() == null ? "none" : dialogTexts()) + ")");
        }
        return ShadowDialog.getLatestDialog();
    }

    protected static List<String> dialogTexts() {
        return texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
    }

    protected static String feature(String key, String title, String type, String more) {
        // A null "more" gives a feature with only a title and a type.
        return "\"" + key + "\":{\"title\":\"" + title + "\",\"type\":\"" + type + "\"" + (more == null ? "" : "," + more) + "}";
    }
}
