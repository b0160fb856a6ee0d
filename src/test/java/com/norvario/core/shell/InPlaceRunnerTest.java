/*
 * Each test starts the home screen with a feature whose type number picks an in-place behaviour,
 * serving its feed JSON first when it needs one. It then taps the item by its title and checks
 * what appears: a dialog, a started intent or a change to the fragment stack. SUBMENU and ITEMS
 * supply a shared submenu "more" whose items name the web and about features. findText locates a
 * shown label in a view tree. The preview test also deletes a served file from the content root
 * and uses freshSingletons with launch to model a new start.
 */
package com.norvario.core.shell;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.norvario.core.R;
import com.norvario.core.manifest.ManifestActivity;
import com.norvario.core.manifest.ManifestFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The feature types ManifestActionRunner runs in place (dialogs, intents) from a tap on a home item. */
public class InPlaceRunnerTest extends ShellTest {

    /**
     * The %s sits after the buttonHex pair and before the closing braces, so an argument must
     * begin with a comma: "" gives the plain submenu and ",\"bgHex\":\"\"" adds an empty bgHex.
     */
    private static final String SUBMENU = "\"submenus\":{\"more\":{\"title\":\"More\",\"menuType\":\"0\",\"items\":[\"web\",\"about\"],\"textHex\":\"#212121\",\"buttonHex\":\"\"%s}}";
    /**
     * Each submenu test joins this to its menu feature with a comma; it holds the two features
     * that the submenu's items name.
     */
    private static final String ITEMS = feature("web", "Website", "6", "\"url\":\"https://www.example.org/\"") + ","
            + feature("about", "About Us", "2", "\"url\":\"https://cdn.content.example/feeds/about.json\"");

    @Test
    public void type3ShowsTheSocialMediaOfItsFeed() throws Exception {
        // Both entries share the id democounty and differ only in title and type, so finding both
        // Twitter and Facebook shows that the entries are not merged on id.
        serve("cdn.content.example/feeds/social.json", "{\"data\":[{\"id\":\"democounty\",\"title\":\"Facebook\",\"type\":\"facebook\",\"message\":\"\"},"
                + "{\"id\":\"democounty\",\"title\":\"Twitter\",\"type\":\"twitter\",\"message\":\"\"}]}");
        ManifestActivity act = home(feature("social", "Follow Us", "3", "\"url\":\"https://cdn.content.example/feeds/social.json\""), "\"social\"", null);
        tap(top(act).getView(), "Follow Us");
        dialogWith("Twitter");
        assertTrue(dialogTexts().containsAll(java.util.Arrays.asList("Follow Us", "Facebook")));
    }

    @Test
    public void type15ShowsItsSubmenuAndItsItemsRunTheirFeatures() throws Exception {
        // Only the menu feature is named in the layout argument, so Website and About Us found
        // later can come only from the submenu opened by the tap.
        ManifestActivity act = home(ITEMS + "," + feature("menu", "More", "15", "\"submenuID\":\"more\""), "\"menu\"",
                String.format(SUBMENU, ""));
        tap(top(act).getView(), "More");
        dialogWith("About Us");
        assertTrue(dialogTexts().contains("Website"));
    }

    @Test
    public void type25SubmenuWithAnEmptyBgHexOpensAsABottomSheet() throws Exception {
        ManifestActivity act = home(ITEMS + "," + feature("menu", "More", "25", "\"submenuID\":\"more\""), "\"menu\"",
                String.format(SUBMENU, ",\"bgHex\":\"\""));
        tap(top(act).getView(), "More");
        // With bgHex present but empty, type 25 must open a material BottomSheetDialog, not a
        // plain dialog.
        assertTrue(dialogWith("About Us") instanceof com.google.android.material.bottomsheet.BottomSheetDialog);
    }

    @Test
    public void type34ShowsItsSubmenuFullScreenWithCentredItems() throws Exception {
        ManifestActivity act = home(ITEMS + "," + feature("menu", "More", "34", "\"submenuID\":\"more\""), "\"menu\"",
                String.format(SUBMENU, ""));
        tap(top(act).getView(), "More");
        // The label is found inside the dialog's decor view, then parents are climbed to the
        // enclosing ListBar row; the alignment is read by reflection because getRawTextAlignment
        // is a hidden View method.
        View v = findText(dialogWith("About Us").getWindow().getDecorView(), "About Us");
        while (!(v instanceof com.norvario.core.widget.ListBar)) v = (View) v.getParent();
        // the alignment the runner set on the bar's text (resolved on the next layout pass)
        assertEquals(View.TEXT_ALIGNMENT_CENTER, (int) org.robolectric.util.ReflectionHelpers.callInstanceMethod(
                v.findViewById(R.id.list_item_text), "getRawTextAlignment"));
    }

    /**
     * One blog post with an empty link and no images; its title is what the type 12 slider must
     * show.
     */
    static final String SLIDES = "[{\"_id\":{\"$id\":\"s1\"},\"title\":\"Road closed\",\"content\":\"<p>Main St</p>\",\"date\":{\"sec\":1700000000},\"link\":\"\",\"images\":[]}]";

    @Test
    public void type12ShowsItsBlogAsASliderDialog() throws Exception {
        serve("cdn.content.example/feeds/slides.json", SLIDES);
        ManifestActivity act = home(feature("slides", "Highlights", "12", "\"url\":\"https://cdn.content.example/feeds/slides.json\""), "\"slides\"", null);
        tap(top(act).getView(), "Highlights");
        dialogWith("Road closed");
        assertTrue(dialogTexts().contains("Highlights"));
    }

    @Test
    public void type12ShowsTheSlideAfterOneWithTwoButtons() throws Exception {
        // Argument 1 fills both the buttonTitle and the action title, and argument 2 is the url
        // path; each action is a type 6 feature.
        String button = "{\"buttonTitle\":\"%1$s\",\"action\":{\"title\":\"%1$s\",\"type\":\"6\",\"url\":\"https://www.example.org/%2$s\"}}";
        serve("cdn.content.example/feeds/slides.json", "[{\"_id\":{\"$id\":\"s1\"},\"title\":\"Road closed\",\"content\":\"<p>Main St</p>\","
                + "\"date\":{\"sec\":1700000000},\"link\":\"\",\"images\":[],\"extra\":{\"buttons\":["
                + String.format(button, "Detours", "detours") + "," + String.format(button, "Bus routes", "bus") + "]}},"
                + "{\"_id\":{\"$id\":\"s2\"},\"title\":\"Park opens\",\"content\":\"<p>Ribbon cutting</p>\",\"date\":{\"sec\":1700000100},\"link\":\"\",\"images\":[]}]");
        ManifestActivity act = home(feature("slides", "Highlights", "12", "\"url\":\"https://cdn.content.example/feeds/slides.json\""), "\"slides\"", null);
        tap(top(act).getView(), "Highlights");
        // The first slide carries two buttons, and clicking slider_right must still move on to the
        // second slide, Park opens.
        dialogWith("Road closed").findViewById(R.id.slider_right).performClick();
        dialogWith("Park opens");
    }

    @Test
    public void type18SharesTheApp() throws Exception {
        ManifestActivity act = home(feature("share", "Share App", "18", null), "\"share\"", null);
        tap(top(act).getView(), "Share App");
        Intent sent = shadowOf(act).getNextStartedActivity();
        // The share may arrive wrapped in a chooser; if so, the ACTION_SEND intent is unwrapped
        // from EXTRA_INTENT, otherwise the started intent is checked directly.
        Intent inner = Intent.ACTION_CHOOSER.equals(sent.getAction()) ? sent.getParcelableExtra(Intent.EXTRA_INTENT) : sent;
        assertEquals(Intent.ACTION_SEND, inner.getAction());
        // The shared text must hold a store details link for this app's own package name.
        assertTrue(inner.getStringExtra(Intent.EXTRA_TEXT).contains("details?id=" + act.getPackageName()));
    }

    @Test
    public void type19OpensTheStoreForAnAppNotInstalled() throws Exception {
        ManifestActivity act = home(feature("ext", "Other App", "19", "\"androidURL\":\"org.example.other\""), "\"ext\"", null);
        tap(top(act).getView(), "Other App");
        Intent sent = shadowOf(act).getNextStartedActivity();
        // The package in androidURL is not installed, so type 19 must start a market details URI
        // built from it.
        assertEquals("market://details?id=org.example.other", sent.getDataString());
    }

    @Test
    public void type300OpensAPreviewManifestForTheRightPinAndBackReturnsToTheMainOne() throws Exception {
        // The preview feed maps the id oak to pin 4455 and to the link of a second manifest, with
        // open set to true.
        serve("cdn.content.example/preview.json", "{\"data\":{\"oak\":{\"pin\":\"4455\",\"link\":\"https://cdn.content.example/oak.json\","
                + "\"open\":true,\"openMessage\":\"Opening oak build\",\"closeMessage\":\"Closed\"}}}");
        // Trail Map is the second manifest's only home item, so its screen can be told apart from
        // the main one, which shows Preview.
        serve("cdn.content.example/oak.json", "{\"data\":{\"lookup\":{\"android\":{\"1_0\":{\"1\":\"main\"}}},\"manifest\":{\"main\":"
                + manifest(feature("trail", "Trail Map", "6", "\"url\":\"https://www.example.org/trail\""),
                "\"layout\":[\"section1\"],\"menuType\":\"0\",\"build\":{\"zero\":[],\"one\":[\"trail\"]}") + "}}}");
        ManifestActivity act = home(feature("preview", "Preview", "300", "\"url\":\"https://cdn.content.example/preview.json\""), "\"preview\"", null);
        tap(top(act).getView(), "Preview");
        View v = dialogWith("Enter information").getWindow().getDecorView();
        ((EditText) v.findViewById(R.id.preview_id)).setText("oak");
        ((EditText) v.findViewById(R.id.preview_pass)).setText("4456");
        v.findViewById(R.id.submit_preview).performClick();
        // Pin 4456 must be rejected with a toast while the dialog stays open, so the pass field
        // can be set again for a second submit.
        assertEquals("Invalid ID or password.", ShadowToast.getTextOfLatestToast());
        ((EditText) v.findViewById(R.id.preview_pass)).setText("4455");
        v.findViewById(R.id.submit_preview).performClick();
        // A matching pin pushes a second ManifestFragment, which makes the fragment stack size 2.
        waitFor("the preview", () -> top(act) instanceof ManifestFragment && act.fragmentCoordinator.getFragStack().size() == 2);
        waitForText(top(act).getView(), "Trail Map");
        assertFalse(texts(top(act).getView()).contains("Preview"));

        // Back must pop the preview, leaving one fragment that shows the main manifest with
        // Preview again.
        act.onBackPressed();
        waitFor("the main home", () -> act.fragmentCoordinator.getFragStack().size() == 1);
        waitForText(top(act).getView(), "Preview");
        assertFalse(texts(top(act).getView()).contains("Trail Map"));

        // the next start, offline, opens the cached manifest: the main one
        java.nio.file.Files.delete(content.resolve("cdn.content.example/manifest.json"));
        // With the served main manifest deleted, Preview can only come from the cache, which shows
        // the preview opened earlier did not replace it.
        freshSingletons();
        ManifestActivity again = launch();
        waitForText(shown(again, ManifestFragment.class).getView(), "Preview");
    }

    /**
     * A depth-first, pre-order search that returns the first TextView whose text equals text
     * exactly, or null when none match; contentEquals also compares styled CharSequence text.
     */
    static View findText(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                View f = findText(((android.view.ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }
}
