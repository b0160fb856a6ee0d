/*
 * Drives the asset tracker feature (type 31) through its UI under Robolectric: adding, editing,
 * deleting and searching assets, saving a location, and sharing picked assets as a zip. Each test
 * opens the app and waits through shownList for the list's adapter. It then works dialogs reached
 * through OCVDialog.currentDialog, waiting for the app's background tasks after each save.
 * Restarting the activity then shows that what was saved comes back from storage, with the
 * database singleton reset before every test.
 */
package com.norvario.core.local;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.norvario.core.R;
import com.norvario.core.dialog.OCVDialog;
import com.norvario.core.features.asset_tracker.AssetTrackerFragment;
import com.norvario.core.manifest.ManifestActivity;

import org.junit.Test;

import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AssetTrackerTest extends LocalTest {

    /**
     * Adds one asset as a user would: the floating button opens the entry dialog, and the three
     * fields are filled and saved. The call returns only once the name shows among the list's row
     * texts, so later steps can rely on the row existing.
     */
    private void add(AssetTrackerFragment f, String item, String room, String amount) {
        click(f.getView().findViewById(R.id.asset_fab));
        ((EditText) OCVDialog.currentDialog.findViewById(R.id.et_item)).setText(item);
        ((EditText) OCVDialog.currentDialog.findViewById(R.id.et_room)).setText(room);
        ((EditText) OCVDialog.currentDialog.findViewById(R.id.et_purchase_amount)).setText(amount);
        click(OCVDialog.currentDialog.findViewById(R.id.dialog_save));
        waitFor(item + " listed", () -> texts(list(f.getView(), R.id.asset_tracker_main_rv)).contains(item));
    }

    /** The database is opened once per process: each test's app gets its own, as a new process would. */
    @org.junit.Before
    public void freshDatabase() {
        com.norvario.core.features.asset_tracker.AssetTrackerAppDatabase.destroyInstance();
    }

    private AssetTrackerFragment shownList(ManifestActivity act) {
        AssetTrackerFragment f = shown(act, AssetTrackerFragment.class);
        // Without an adapter the list has no rows, so the tests' row indexes would point at
        // nothing.
        waitFor("the stored list", () -> ((RecyclerView) f.getView().findViewById(R.id.asset_tracker_main_rv)).getAdapter() != null);
        return f;
    }

    /** Taps the row, then the button of its menu dialog. */
    private static void rowMenu(AssetTrackerFragment f, int row, int button) {
        // The row tap opens a menu dialog that becomes OCVDialog.currentDialog, so the second
        // lookup finds the button there rather than in the fragment.
        click(row(list(f.getView(), R.id.asset_tracker_main_rv), row));
        click(OCVDialog.currentDialog.findViewById(button));
    }

    @Test
    public void assetsAreEditedAndDeleted() throws Exception {
        ManifestActivity act = open("31", null);
        AssetTrackerFragment f = shownList(act);
        add(f, "Television", "Den", "499.99");
        add(f, "Bicycle", "Garage", "250");

        // Rows follow the order of adding: row 0 is Television, which is renamed, and row 1 is
        // Bicycle, which is deleted; the assertion below holds only with this mapping.
        rowMenu(f, 0, R.id.editAsset);
        ((EditText) OCVDialog.currentDialog.findViewById(R.id.et_item)).setText("Plasma TV");
        click(OCVDialog.currentDialog.findViewById(R.id.dialog_save));
        waitForTasks("the update");
        rowMenu(f, 1, R.id.deleteAsset);
        click(OCVDialog.currentDialog.findViewById(R.id.assetYes));
        waitForTasks("the delete");
        java.util.List<String> rows = texts(list(f.getView(), R.id.asset_tracker_main_rv));
        assertTrue(rows.toString(), rows.contains("Plasma TV") && !rows.contains("Bicycle") && !rows.contains("Television"));

        // Restarting through pause, stop and destroy shows the edit and delete were stored, not
        // only applied to the adapter.
        act = restart(act);
        AssetTrackerFragment again = shownList(act);
        waitForTasks("the stored assets");
        java.util.List<String> shown = texts(list(again.getView(), R.id.asset_tracker_main_rv));
        assertTrue(shown.toString(), shown.contains("Plasma TV") && !shown.contains("Bicycle") && !shown.contains("Television"));
    }

    @Test
    public void theSavedLocationIsKeptAndReplaced() throws Exception {
        ManifestActivity act = open("31", null);
        shownList(act);
        // Two locations are saved in turn and only the second, Cabin, must show after the restart,
        // so a save replaces the stored location instead of adding another.
        for (String[] place : new String[][]{{"Home", "1 Elm St"}, {"Cabin", "9 Lake Rd"}}) {
            menu(act, R.id.menu_info);
            // The dialog fills itself from storage in the background, so the test waits before
            // typing over its fields.
            waitForTasks("the saved location");
            ((EditText) OCVDialog.currentDialog.findViewById(R.id.et_location)).setText(place[0]);
            ((EditText) OCVDialog.currentDialog.findViewById(R.id.et_address)).setText(place[1]);
            click(OCVDialog.currentDialog.findViewById(R.id.dialog_save));
            waitForTasks("the save");
        }

        act = restart(act);
        shownList(act);
        menu(act, R.id.menu_info);
        waitForTasks("the saved location");
        assertEquals("Cabin", ((EditText) OCVDialog.currentDialog.findViewById(R.id.et_location)).getText().toString());
        assertEquals("9 Lake Rd", ((EditText) OCVDialog.currentDialog.findViewById(R.id.et_address)).getText().toString());
    }

    @Test
    public void selectedAssetsAreSharedAsAZipThroughTheFileProvider() throws Exception {
        // Reports external storage as mounted before the app starts, so the export sees it
        // available.
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ManifestActivity act = open("31", null);
        AssetTrackerFragment f = shownList(act);
        add(f, "Television", "Den", "499.99");
        add(f, "Bicycle", "Garage", "250");

        menu(act, R.id.menu_share);
        // The share dialog is built after the tap, so the wait checks both that a dialog is
        // current and that it holds the pick list.
        waitFor("the share list", () -> OCVDialog.currentDialog != null && OCVDialog.currentDialog.findViewById(R.id.shareAssetMenu) != null);
        RecyclerView picks = list(OCVDialog.currentDialog.getWindow().getDecorView(), R.id.shareAssetMenu);
        ((CheckBox) row(picks, 1).findViewById(R.id.assetCheckBox)).setChecked(true);
        click(OCVDialog.currentDialog.findViewById(R.id.shareAssetButton));

        // Robolectric records the started ACTION_SEND activity instead of launching it; its stream
        // extra must be a content URI of the app's file provider.
        Intent send = shadowOf(act).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri zip = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content://com.norvario.core.provider", zip.getScheme() + "://" + zip.getAuthority());
        // Read through the descriptor and closed by the JDK (a ParcelFileDescriptor's own close needs java.io opened to Robolectric).
        android.os.ParcelFileDescriptor fd = act.getContentResolver().openFileDescriptor(zip, "r");
        try (ZipInputStream z = new ZipInputStream(new java.io.FileInputStream(fd.getFileDescriptor()))) {
            ZipEntry e = z.getNextEntry();
            assertEquals("saved_assets.txt", e.getName());
            String text = new String(z.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
            assertTrue(text, text.startsWith("Asset name = Bicycle\n") && text.contains("Room name = Garage") && !text.contains("Television"));
        }
    }

    @Test
    public void assetsAreStoredInTheDatabaseAndSearched() throws Exception {
        ManifestActivity act = open("31", null);
        AssetTrackerFragment f = shown(act, AssetTrackerFragment.class);
        waitFor("the stored list", () -> ((RecyclerView) f.getView().findViewById(R.id.asset_tracker_main_rv)).getAdapter() != null);
        add(f, "Television", "Den", "499.99");
        add(f, "Bicycle", "Garage", "250");

        ((EditText) f.getView().findViewById(R.id.asset_search)).setText("bike");
        ((EditText) f.getView().findViewById(R.id.asset_search)).setText("bicy");
        // The always-true condition still runs the posted work once, which lets the filtering
        // reach the list.
        waitFor("the search", () -> true);
        RecyclerView rv = list(f.getView(), R.id.asset_tracker_main_rv);
        assertTrue(texts(rv).toString(), texts(rv).contains("Bicycle"));
        assertFalse(texts(rv).toString(), texts(rv).contains("Television"));

        act = restart(act);
        AssetTrackerFragment again = shown(act, AssetTrackerFragment.class);
        // Rows read back from the database must show both names and Bicycle's room with its Room:
        // prefix.
        waitFor("the stored assets", () -> texts(list(again.getView(), R.id.asset_tracker_main_rv))
                .containsAll(Arrays.asList("Television", "Bicycle", "Room: Garage")));
    }
}
