/*
 * Robolectric tests that start ManifestActivity against manifests served through the inherited
 * helpers, then check what the app shows and stores. They cover the title that appears, the
 * primary and status-bar colours, and the theme chosen from the primary colour. They also cover
 * removal of the splash, falling back to a cached manifest when the served file is gone, and
 * picking a manifest by the installed version through the lookup table. Two further cases are the
 * error toast for a version missing from the lookup and a second start in one process.
 */
package com.norvario.core.shell;

import android.graphics.Color;
import android.view.ViewGroup;

import com.norvario.core.R;
import com.norvario.core.ServedTest;
import com.norvario.core.manifest.ManifestActivity;
import com.norvario.core.manifest.builders.ManifestBuilder;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The manifest's download, colours and theme, its cache and the lookup for the installed version. */
public class ManifestLoadTest extends ServedTest {

    /**
     * Builds a manifest whose only section is a news entry, then swaps in the title and primary
     * colour by plain text replacement, which only takes effect where the base text holds exactly
     * "Test App" and that primaryHex pair.
     */
    private static String home(String title, String primary) {
        return manifest("\"news\":{\"title\":\"News\",\"type\":\"6\",\"url\":\"https://www.example.org/\"}",
                "\"layout\":[\"section1\"],\"menuType\":\"0\",\"build\":{\"zero\":[],\"one\":[\"news\"]}")
                .replace("\"Test App\"", "\"" + title + "\"").replace("\"primaryHex\":\"#1565C0\"", "\"primaryHex\":\"" + primary + "\"");
    }

    @Test
    public void downloadedManifestSetsColoursAndTheme() throws Exception {
        ManifestActivity act = start(home("Dark App", "#1565C0"));
        waitForText(top(act).getView(), "Dark App");
        assertEquals(Color.parseColor("#1565C0"), act.getAppColor());
        assertEquals("#1565C0", act.getPreferences().getString("primary", null));
        assertEquals(Color.parseColor("#0D47A1"), act.getWindow().getStatusBarColor());
        assertEquals(R.style.OCVMain, (int) ReflectionHelpers.callInstanceMethod(act, "getThemeResId"));

        freshSingletons();
        // The pale yellow primary must pick the light-background theme, while the blue one above
        // picks the main theme.
        ManifestActivity light = start(home("Light App", "#FFF59D"));
        waitForText(top(light).getView(), "Light App");
        assertEquals(R.style.OCVMain_LightBG, (int) ReflectionHelpers.callInstanceMethod(light, "getThemeResId"));
    }

    @Test
    public void theSplashIsGoneOnceTheHomeScreenIsIn() throws Exception {
        ManifestActivity act = start(home("Test App", "#1565C0"));
        waitForText(top(act).getView(), "Test App");
        ViewGroup loading = act.findViewById(R.id.loading_view);
        assertNull(loading.findViewById(R.id.splash_bg));
        assertEquals(1, loading.getChildCount());
    }

    @Test
    public void unreachableServerStartsOnTheCachedManifest() throws Exception {
        start(home("Cached App", "#1565C0"));
        freshSingletons();
        // With the served file deleted, this launch can only show the title of the copy the first
        // start left behind.
        Files.delete(content.resolve("cdn.content.example/manifest.json"));
        ManifestActivity act = launch();
        waitForText(top(act).getView(), "Cached App");
        assertTrue(ManifestBuilder.getInstance().appManifest.isCached());
    }

    @Test
    public void lookupPicksTheManifestOfTheInstalledVersion() throws Exception {
        // The installed version must resolve to "1_0" and key "1", since only "current" is
        // expected; "next" and "old" sit beside it to prove the others are passed over.
        serve("cdn.content.example/manifest.json", "{\"data\":{\"lookup\":{\"android\":{\"1_0\":{\"1\":\"current\",\"2\":\"next\"},"
                + "\"0_9\":{\"1\":\"old\"}}},\"manifest\":{\"old\":" + home("Old", "#1565C0") + ",\"current\":" + home("Current", "#1565C0")
                + ",\"next\":" + home("Next", "#1565C0") + "}}}");
        ManifestActivity act = launch();
        waitForText(top(act).getView(), "Current");
    }

    @Test
    public void versionMissingFromTheLookupOpensNothing() throws Exception {
        serve("cdn.content.example/manifest.json", "{\"data\":{\"lookup\":{\"android\":{\"2_0\":{\"1\":\"main\"}}},"
                + "\"manifest\":{\"main\":" + home("Other", "#1565C0") + "}}}");
        // No version key here matches, so no home screen is expected to appear.
        ManifestActivity act = Robolectric.buildActivity(ManifestActivity.class).setup().get();
        waitFor("the lookup error", () -> "Error loading the app. Please try again later. Error Code: Lookup".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(top(act));
    }

    @Test
    public void secondStartInOneProcessShowsAChangedManifest() throws Exception {
        // No singleton reset between the two starts, so the builder kept in the process must still
        // take the new manifest.
        start(home("First", "#1565C0"));
        ManifestActivity again = start(home("Second", "#1565C0"));
        waitForText(top(again).getView(), "Second");
        assertEquals("Second", ManifestBuilder.getInstance().appManifest.getTitle());
    }
}
