/*
 * Checks the emergency info feature (code 52) through the pages inside EmergencyInfoFragment:
 * records entered in dialogs, a checklist read from the feed, and the loading state when the feed
 * is null or cannot be fetched. Dialog steps go through the static OCVDialog.currentDialog, so
 * each helper acts on whichever dialog the previous click opened, and restart shows that records,
 * custom items and ticks outlast the activity.
 */
package com.norvario.core.local;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.norvario.core.R;
import com.norvario.core.dialog.OCVDialog;
import com.norvario.core.features.emergency_info.EmergencyChecklistFragment;
import com.norvario.core.features.emergency_info.EmergencyContactsFragment;
import com.norvario.core.features.emergency_info.EmergencyInfoFragment;
import com.norvario.core.manifest.ManifestActivity;

import org.junit.Test;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class EmergencyInfoTest extends LocalTest {

    private static final String URL = "https://cdn.content.example/feeds/public/emergency.json";

    /** Opens the feature and returns its page of the given type once the feed is in. */
    private <T extends Fragment> T page(ManifestActivity act, Class<T> type) {
        // The pages are child fragments, so the search goes through the child fragment manager and
        // waits until one of the asked type has a view.
        EmergencyInfoFragment f = shown(act, EmergencyInfoFragment.class);
        waitFor(type.getSimpleName(), () -> f.getChildFragmentManager().getFragments().stream()
                .anyMatch(p -> type.isInstance(p) && p.getView() != null));
        return type.cast(f.getChildFragmentManager().getFragments().stream().filter(type::isInstance).findFirst().get());
    }

    /** Picks the spinner's entry in the open dialog, once its window is laid out. */
    private static void pick(int spinner, int position) {
        Spinner s = OCVDialog.currentDialog.findViewById(spinner);
        s.setSelection(position);
        // The choice counts once the spinner has a selected view at that position; the second
        // settle's condition is true at once, so it is there for the wait alone.
        settle("the choice", () -> s.getSelectedView() != null && s.getSelectedItemPosition() == position);
        settle("its report", () -> true);
    }

    /** Types into the open editor's field and saves it. */
    private static void save(int field, String text) {
        ((EditText) OCVDialog.currentDialog.findViewById(field)).setText(text);
        click(OCVDialog.currentDialog.findViewById(R.id.dialog_save));
    }

    /** Long-presses the row and taps the option of the Item Options dialog. */
    private static void option(RecyclerView rv, int row, int option) {
        row(rv, row).performLongClick();
        waitFor("the options", () -> true);
        // The options list is searched in the dialog window's decor view, and option is a row
        // index in that list.
        click(row(list(OCVDialog.currentDialog.getWindow().getDecorView(), R.id.dialog_list), option));
    }

    @Test
    public void myInfoRecordsAreAddedEditedAndDeletedByCategory() throws Exception {
        serve("cdn.content.example/feeds/public/emergency.json", "{\"data\":{\"checklist\":[]}}");
        ManifestActivity act = open("52", URL);
        View v = page(act, EmergencyContactsFragment.class).getView();
        // Each record starts at the floating button; status choice 0 led to Family and 1 to
        // Medical before create opens that category's editor.
        click(v.findViewById(R.id.emergency_info_fab));
        pick(R.id.status_type_spinner, 0);
        click(OCVDialog.currentDialog.findViewById(R.id.dialog_create));
        pick(R.id.family_type_spinner, 0);
        save(R.id.family_name_input, "Ann");
        click(v.findViewById(R.id.emergency_info_fab));
        pick(R.id.status_type_spinner, 1);
        click(OCVDialog.currentDialog.findViewById(R.id.dialog_create));
        // Medical type 1 shows as Relation: Dentist, as family type 0 shows as Relation: Spouse.
        pick(R.id.medical_type_spinner, 1);
        save(R.id.medical_name_input, "Dr. Lee");
        RecyclerView rv = list(v, R.id.emergency_list);
        // Records sit under their category header, each row giving name and relation, so the rows
        // run header, record, header, record.
        assertEquals(Arrays.asList("Family", "Ann", "Relation: Spouse", "Medical", "Dr. Lee", "Relation: Dentist"), texts(rv));

        // Row 3 is the medical record; option 0 opens its editor on the same name field, and
        // saving replaces the name in place.
        option(rv, 3, 0);
        save(R.id.medical_name_input, "Dr. Kim");
        rv = list(v, R.id.emergency_list);
        assertEquals(Arrays.asList("Family", "Ann", "Relation: Spouse", "Medical", "Dr. Kim", "Relation: Dentist"), texts(rv));
        // Option 1 on row 1 removes the family record; after the restart the Family header is gone
        // too, with no record left under it.
        option(rv, 1, 1);

        // Restarting shows the edits were stored and are read back by a new activity.
        act = restart(act);
        rv = list(page(act, EmergencyContactsFragment.class).getView(), R.id.emergency_list);
        assertEquals(Arrays.asList("Medical", "Dr. Kim", "Relation: Dentist"), texts(rv));
    }

    @Test
    public void thePreparednessChecklistFromTheFeedTakesCustomItems() throws Exception {
        // Sections hold items with titles and descriptions, yet only section and item titles
        // appear among the texts.
        serve("cdn.content.example/feeds/public/emergency.json", "{\"data\":{\"checklist\":["
                + "{\"sectionTitle\":\"Water\",\"items\":[{\"title\":\"1 gal\",\"description\":\"a day\"}]},"
                + "{\"sectionTitle\":\"Food\",\"items\":[{\"title\":\"Cans\",\"description\":\"\"}]}]}}");
        ManifestActivity act = open("52", URL);
        View v = page(act, EmergencyChecklistFragment.class).getView();
        RecyclerView rv = list(v, R.id.emergency_checklist);
        assertEquals(Arrays.asList("Water", "1 gal", "Food", "Cans"), texts(rv));
        // Row 3 is Cans, after Water, 1 gal and Food.
        click(row(rv, 3).findViewById(R.id.checklist_checkbox));

        click(v.findViewById(R.id.emergency_info_fab));
        // On the checklist page, status choice 1 then create opens the custom item editor.
        pick(R.id.status_type_spinner, 1);
        click(OCVDialog.currentDialog.findViewById(R.id.dialog_create));
        save(R.id.add_custom_title, "Radio");

        act = restart(act);
        rv = list(page(act, EmergencyChecklistFragment.class).getView(), R.id.emergency_checklist);
        // The custom item follows the feed's items, and the tick on Cans survives the restart.
        assertEquals(Arrays.asList("Water", "1 gal", "Food", "Cans", "Radio"), texts(rv));
        assertTrue("the check of Cans is kept", ((CheckBox) row(rv, 3).findViewById(R.id.checklist_checkbox)).isChecked());
    }

    @Test
    public void aNullFeedStopsTheLoading() throws Exception {
        // A data value of null, unlike a feed that cannot be fetched, is still expected to end the
        // loading.
        serve("cdn.content.example/feeds/public/emergency.json", "{\"data\":null}");
        ManifestActivity act = open("52", URL);
        shown(act, EmergencyInfoFragment.class);
        waitFor("the loading to stop", () -> !act.isLoading());
    }

    @Test
    public void aFeedThatCannotBeHadStopsTheLoading() throws Exception {
        ManifestActivity act = open("52", "https://cdn.content.example/feeds/public/missing.json");
        shown(act, EmergencyInfoFragment.class);
        waitFor("the loading to stop", () -> !act.isLoading());
    }
}
