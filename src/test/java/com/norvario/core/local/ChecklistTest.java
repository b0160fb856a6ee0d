/*
 * Tests the checklist feature, opened as type 40 from a served feed. Sections and their items are
 * flattened in order with their default checks, a check survives a restart, the share text lists
 * every row with its mark, and a feed with an _id before its data still shows its items. shownList
 * waits until the adapter has items; box reads a row's checkbox by adapter position.
 */
package com.norvario.core.local;

import android.content.Intent;
import android.widget.CheckBox;

import androidx.recyclerview.widget.RecyclerView;

import com.norvario.core.R;
import com.norvario.core.features.checklist.OCVChecklistFragment;
import com.norvario.core.manifest.ManifestActivity;

import org.junit.Test;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ChecklistTest extends LocalTest {

    private RecyclerView shownList(ManifestActivity act) {
        OCVChecklistFragment f = shown(act, OCVChecklistFragment.class);
        waitFor("the checklist", () -> {
            RecyclerView rv = f.getView().findViewById(R.id.checklist_recyclerview);
            return rv.getAdapter() != null && rv.getAdapter().getItemCount() > 0;
        });
        return list(f.getView(), R.id.checklist_recyclerview);
    }

    private static CheckBox box(RecyclerView rv, int position) {
        // findViewHolderForAdapterPosition returns null for a row that is not laid out, so this
        // reads only rows on screen.
        return rv.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.checkbox);
    }

    @Test
    public void sectionsAndItemsFromTheFeedKeepTheirChecksAndAreShared() throws Exception {
        // A section Kit holding two items, then a top-level item Radio checked by default; these
        // flatten to four rows, with Kit first.
        serve("cdn.content.example/feeds/kit.json", "{\"data\":[{\"title\":\"Kit\",\"items\":["
                + "{\"title\":\"Water\",\"defaultCheck\":false},{\"title\":\"Torch\",\"defaultCheck\":false}]},"
                + "{\"title\":\"Radio\",\"defaultCheck\":true}]}");
        ManifestActivity act = open("40", "https://cdn.content.example/feeds/kit.json");
        RecyclerView rv = shownList(act);
        assertEquals(Arrays.asList("Kit", "Water", "Torch", "Radio"), texts(rv));
        assertTrue(box(rv, 3).isChecked());
        box(rv, 1).setChecked(true);

        // After the restart, Water must still be checked and Torch must still be unchecked.
        act = restart(act);
        rv = shownList(act);
        assertTrue(box(rv, 1).isChecked());
        assertTrue(!box(rv, 2).isChecked());

        menu(act, R.id.menu_share);
        Intent chooser = shadowOf(act).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // Every row, the section title included, gets a mark, either [ ] or a check, one row per
        // line under "Items:".
        assertEquals("Items:\nKit [ ]\nWater [\u2714]\nTorch [ ]\nRadio [\u2714]", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void aFeedWithAnIdBeforeItsDataStillShowsTheItems() throws Exception {
        serve("cdn.content.example/feeds/kit.json", "{\"_id\":\"kit1\",\"data\":[{\"title\":\"Kit\",\"items\":["
                + "{\"title\":\"Water\",\"defaultCheck\":false}]},{\"title\":\"Radio\",\"defaultCheck\":true}]}");
        RecyclerView rv = shownList(open("40", "https://cdn.content.example/feeds/kit.json"));
        assertEquals(Arrays.asList("Kit", "Water", "Radio"), texts(rv));
    }
}
