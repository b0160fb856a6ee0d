/*
 * Drives the shell's navigation on screens built from manifest JSON. Tapping a home item pushes
 * its feature onto FragmentCoordinator's stack and back pops it; a tab bar shows Home and feature
 * tabs, and a type 1000 item moves the pager to its second page; the toolbar's left icon opens the
 * drawer, whose item opens its feature and closes the drawer. Each test waits for the expected top
 * fragment and acts through ShellTest's tap and waitFor.
 */
package com.norvario.core.shell;

import android.view.View;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.norvario.core.R;
import com.norvario.core.features.webview.WebviewFragment;
import com.norvario.core.manifest.ManifestActivity;
import com.norvario.core.manifest.ManifestFragment;
import com.norvario.core.manifest.ManifestTabFragment;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The tab bar, the drawer, a home item's tap and back navigation through FragmentCoordinator. */
public class NavigationTest extends ShellTest {

    private static final String WEB = feature("web", "Website", "6", "\"url\":\"https://www.example.org/\"");

    @Test
    public void tapOnAHomeItemOpensItsFeatureAndBackReturnsHome() throws Exception {
        ManifestActivity act = home(WEB, "\"web\"", null);
        tap(top(act).getView(), "Website");
        shown(act, WebviewFragment.class);
        // The stack holds home plus the opened feature, so 2; back pops it to 1.
        assertEquals(2, act.fragmentCoordinator.getFragStack().size());
        act.onBackPressed();
        shown(act, ManifestFragment.class);
        assertEquals(1, act.fragmentCoordinator.getFragStack().size());
    }

    @Test
    public void tabBarShowsHomeAndFeatureTabsAndType1000SwitchesToTheSecond() throws Exception {
        // The home list shows only "next", while the tabs manifestMenu and web are expected to
        // show as Home and Website.
        ManifestActivity act = home(WEB + "," + feature("next", "Next Tab", "1000", null), "\"next\"",
                "\"tabBar\":{\"tabs\":[\"manifestMenu\",\"web\"],\"selectedButtonHex\":\"#FFFFFF\",\"unselectedButtonHex\":\"#90CAF9\",\"backgroundHex\":\"#1565C0\"}");
        ManifestTabFragment tabs = shown(act, ManifestTabFragment.class);
        View bar = tabs.getView();
        waitForText(bar, "Home");
        waitForText(bar, "Website");
        // The pager starts on page 0, the Home tab.
        assertEquals(0, tabs.getTabBarLayout().pager.getCurrentItem());
        tap(bar, "Next Tab");
        // Index 1 is the second tab, web.
        waitFor("the second tab", () -> tabs.getTabBarLayout().pager.getCurrentItem() == 1);
    }

    @Test
    public void drawerOfTheToolbarOpensAndItsItemsRunTheirFeatures() throws Exception {
        // Built with start rather than home because this layout is a toolbar whose drawerMenu
        // opens the "side" submenu listing web.
        ManifestActivity act = start(manifest(WEB, "\"layout\":[\"toolbar\"],\"build\":{\"zero\":[],\"one\":[]},"
                + "\"drawerMenu\":{\"drawerTitle\":\"Menu\",\"type\":\"15\",\"submenuID\":\"side\"},"
                + "\"submenus\":{\"side\":{\"title\":\"Side\",\"menuType\":\"0\",\"items\":[\"web\"],\"textHex\":\"#212121\",\"buttonHex\":\"\",\"bgHex\":\"#FFFFFF\"}}"));
        shown(act, ManifestFragment.class);
        waitForText(top(act).getView(), "Test App");
        assertFalse(act.drawerCoordinator.isShowing());
        // DrawerLayout slides in from its draw passes (computeScroll), so the screen is drawn as the clock runs.
        View decor = act.getWindow().getDecorView();
        // One bitmap, sized to the window, is drawn into on each poll below.
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), android.graphics.Bitmap.Config.ARGB_8888);
        top(act).getView().findViewById(R.id.foobar_left_icon).performClick();
        waitFor("the drawer", () -> {
            decor.draw(new android.graphics.Canvas(bitmap));
            return act.drawerCoordinator.isShowing();
        });
        // The drawer's items live under drawer_holder, so the tap searches only there.
        tap(act.findViewById(R.id.drawer_holder), "Website");
        shown(act, WebviewFragment.class);
        waitFor("the drawer to close", () -> {
            decor.draw(new android.graphics.Canvas(bitmap));
            return !act.drawerCoordinator.isShowing();
        });
    }
}
