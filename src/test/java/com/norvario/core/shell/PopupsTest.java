/*
 * Each test starts home with the web feature and passes popup-related manifest keys as home's
 * third argument. It then checks the dialog or PopupWindow shown at start or after a tap.
 * NOTE_LISTING_A_MISSING_FEATURE and ITEMS_WITH_POPUP are shared by the feature-popup tests, and
 * assertOnlyTheWebsiteHasAButton checks the open popup's layout. The launch popup test restarts
 * through freshSingletons and launch to check that an accepted showOnce popup stays hidden.
 */
package com.norvario.core.shell;

import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.norvario.core.R;
import com.norvario.core.manifest.ManifestActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The launch popup, the initial popup, a feature's popup and the beta overlay. */
public class PopupsTest extends ShellTest {

    private static final String WEB = feature("web", "Website", "6", "\"url\":\"https://www.example.org/\"");

    @Test
    public void launchPopupOffersItsActionsAndIsNotShownAgainOnceAccepted() throws Exception {
        // showOnce set to true means that accepting must be remembered across starts; actions
        // lists the web key, which is shown as Website.
        String popup = "\"launchPopup\":{\"title\":\"Welcome\",\"description\":\"Read this first\",\"acceptText\":\"I agree\","
                + "\"showOnce\":true,\"actions\":[\"web\"]}";
        ManifestActivity act = home(WEB, "\"web\"", popup);
        android.app.Dialog d = dialogWith("Read this first");
        assertTrue(dialogTexts().containsAll(java.util.Arrays.asList("Welcome", "Website", "I agree")));
        tap(d.getWindow().getDecorView(), "I agree");
        assertTrue(!d.isShowing());

        freshSingletons();
        ManifestActivity again = launch();
        shown(again, com.norvario.core.manifest.ManifestFragment.class);
        waitFor("the home screen", () -> true);
        // Passes if no newer dialog appeared after the restart (the latest is still d) or if the
        // newest one is not showing.
        assertTrue(ShadowDialog.getLatestDialog() == d || !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void initialPopupShowsItsTextsOnStart() throws Exception {
        ManifestActivity act = home(WEB, "\"web\"", "\"initialPopup\":\"hello\",\"popups\":{\"hello\":{\"popupTitle\":\"Hello\","
                + "\"popupDesc\":\"Storm season starts\",\"popupCall\":\"5551234\",\"popupEmail\":\"\",\"popupWebsite\":\"\"}}");
        dialogWith("Storm season starts");
        // popupCall must be shown with a "Call: " prefix.
        assertTrue(dialogTexts().containsAll(java.util.Arrays.asList("Hello", "Call: 5551234")));
    }

    @Test
    public void featurePopupComesBeforeItsFeature() throws Exception {
        // The menu feature carries popupID note, so the tap must show the note popup before the
        // submenu it opens.
        ManifestActivity act = home(ITEMS_WITH_POPUP, "\"menu\"", "\"popups\":{\"note\":{\"popupTitle\":\"Note\",\"popupDesc\":\"Read before\","
                + "\"popupCall\":\"\",\"popupEmail\":\"\",\"popupWebsite\":\"\"}},"
                + "\"submenus\":{\"more\":{\"title\":\"More\",\"menuType\":\"0\",\"items\":[\"web\"],\"textHex\":\"#212121\",\"buttonHex\":\"\"}}");
        tap(top(act).getView(), "More");
        android.app.Dialog popup = dialogWith("Read before");
        // The submenu is looked up only after the popup is dismissed, and assertNotSame proves
        // that the two are separate dialogs.
        popup.dismiss();
        android.app.Dialog submenu = dialogWith("Website");
        assertNotSame(popup, submenu);
    }

    @Test
    public void featurePopupShowsButtonsOnlyForItemsThatAreFeatures() throws Exception {
        ManifestActivity act = home(ITEMS_WITH_POPUP, "\"menu\"", NOTE_LISTING_A_MISSING_FEATURE + ","
                + "\"submenus\":{\"more\":{\"title\":\"More\",\"menuType\":\"0\",\"items\":[\"web\"],\"textHex\":\"#212121\",\"buttonHex\":\"\"}}");
        tap(top(act).getView(), "More");
        assertOnlyTheWebsiteHasAButton();
    }

    @Test
    public void aFeatureScreensPopupShowsButtonsOnlyForItemsThatAreFeatures() throws Exception {
        // Here the popup hangs on a type 2 screen feature rather than a submenu, so the same
        // button rule must hold on that path.
        ManifestActivity act = home(WEB + "," + feature("about", "About", "2", "\"url\":\"https://cdn.content.example/public/about.json\",\"popupID\":\"note\""),
                "\"about\"", NOTE_LISTING_A_MISSING_FEATURE);
        tap(top(act).getView(), "About");
        assertOnlyTheWebsiteHasAButton();
    }

    /** A popup whose items name the web feature and a key that is not a feature. */
    private static final String NOTE_LISTING_A_MISSING_FEATURE = "\"popups\":{\"note\":{\"popupTitle\":\"Note\",\"popupDesc\":\"Read before\","
                + "\"popupCall\":\"\",\"popupEmail\":\"\",\"popupWebsite\":\"\",\"items\":[\"web\",\"gone\"]}}";

    /** The open popup holds its four fixed views and one button, for the web feature only. */
    private static void assertOnlyTheWebsiteHasAButton() throws Exception {
        android.app.Dialog popup = dialogWith("Read before");
        // The count must be five: the four fixed views plus one button, so a button for gone would
        // make it six.
        assertEquals(5, ((ViewGroup) popup.findViewById(R.id.linearRoot)).getChildCount());
        assertTrue(dialogTexts().toString(), dialogTexts().contains("Website"));
    }

    /**
     * Static fields initialise top to bottom, so WEB is already set here; the tests read this
     * field only after class initialisation.
     */
    private static final String ITEMS_WITH_POPUP = WEB + "," + feature("menu", "More", "15", "\"submenuID\":\"more\",\"popupID\":\"note\"");

    @Test
    public void betaOverlayShowsItsTextAndTheMissingContent() throws Exception {
        ManifestActivity act = home(WEB, "\"web\"", "\"beta\":{\"overlayText\":\"TEST BUILD\",\"missingContent\":\"Maps come later\"}");
        // The beta overlay is a PopupWindow, not a dialog, so it is fetched from the application's
        // shadow.
        PopupWindow overlay = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertEquals("TEST BUILD", ((TextView) overlay.getContentView().findViewById(R.id.test_version)).getText().toString());
        // The overlay must not take touches, and the missingContent text is shown separately in a
        // dialog.
        assertTrue(!overlay.isTouchable());
        dialogWith("Maps come later");
    }
}
