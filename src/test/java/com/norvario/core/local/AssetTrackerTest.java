package com.norvario.core.local;

import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.norvario.core.R;
import com.norvario.core.dialog.OCVDialog;
import com.norvario.core.features.asset_tracker.AssetTrackerFragment;
import com.norvario.core.manifest.ManifestActivity;

import org.junit.Test;

import java.util.Arrays;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class AssetTrackerTest extends LocalTest {

    private void add(AssetTrackerFragment f, String item, String room, String amount) {
        click(f.getView().findViewById(R.id.asset_fab));
        ((EditText) OCVDialog.currentDialog.findViewById(R.id.et_item)).setText(item);
        ((EditText) OCVDialog.currentDialog.findViewById(R.id.et_room)).setText(room);
        ((EditText) OCVDialog.currentDialog.findViewById(R.id.et_purchase_amount)).setText(amount);
        click(OCVDialog.currentDialog.findViewById(R.id.dialog_save));
        waitFor(item + " listed", () -> texts(list(f.getView(), R.id.asset_tracker_main_rv)).contains(item));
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
        waitFor("the search", () -> true);
        RecyclerView rv = list(f.getView(), R.id.asset_tracker_main_rv);
        assertTrue(texts(rv).toString(), texts(rv).contains("Bicycle"));
        assertFalse(texts(rv).toString(), texts(rv).contains("Television"));

        act = restart(act);
        AssetTrackerFragment again = shown(act, AssetTrackerFragment.class);
        waitFor("the stored assets", () -> texts(list(again.getView(), R.id.asset_tracker_main_rv))
                .containsAll(Arrays.asList("Television", "Bicycle", "Room: Garage")));
    }
}
