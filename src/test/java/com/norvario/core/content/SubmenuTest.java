/*
 * Runs a submenu named sm, which holds the single web item a, under each dialog type and each
 * full-screen type. For each type it checks that tapping Our Site opens the web view.
 */
package com.norvario.core.content;

import android.view.View;

import com.norvario.core.dialog.OCVDialog;
import com.norvario.core.features.submenu.SubmenuFragment;
import com.norvario.core.features.webview.WebviewFragment;
import com.norvario.core.manifest.ManifestActivity;

import org.junit.Test;

public class SubmenuTest extends ContentTest {

    private static final String ITEMS = "\"a\":{\"title\":\"Our Site\",\"type\":\"6\",\"url\":\"https://www.example.org/\"}";
    private static final String SUBMENUS = "\"submenus\":{\"sm\":{\"menuType\":\"0\",\"title\":\"More\",\"textHex\":\"#000000\",\"items\":[\"a\"]}}";

    @Test
    public void submenuDialogsListTheirItemsAndATapRunsIt() throws Exception {
        // Each type gets its own start of the app, with freshSingletons run first, because
        // ManifestBuilder and the action runner are shared instances reached through getInstance.
        for (String type : new String[]{"15", "25", "34"}) {
            freshSingletons();
            // The feature's url, sm, names the submenu in SUBMENUS rather than a web address.
            ManifestActivity act = run(ITEMS + ",\"s\":{\"title\":\"More\",\"type\":\"" + type + "\",\"url\":\"sm\"}", SUBMENUS, "s");
            View dialog = OCVDialog.currentDialog.getWindow().getDecorView();
            Thread.sleep(600); // the runner drops a second run within 500 ms of the last
            clickText(dialog, "Our Site");
            shown(act, WebviewFragment.class);
        }
    }

    @Test
    public void submenuScreensListTheirItemsAndATapRunsIt() throws Exception {
        for (String type : new String[]{"46", "48", "fullSubmenu"}) {
            freshSingletons();
            // openToFeature opens the submenu as a screen, so no runFeature call is needed here.
            ManifestActivity act = start(manifest(ITEMS + ",\"s\":{\"title\":\"More\",\"type\":\"" + type + "\",\"url\":\"sm\"}",
                    SUBMENUS + ",\"openToFeature\":\"s\""));
            clickText(shown(act, SubmenuFragment.class).getView(), "Our Site");
            shown(act, WebviewFragment.class);
        }
    }
}
