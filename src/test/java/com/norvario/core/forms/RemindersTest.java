/*
 * Checks the reminders feature (type "45"), which loads a template from a served JSON file and
 * builds a form from its "layout" keys, looking up custom keys such as "dose" in "customItems".
 * openReminder serves the template, opens the feature and waits for the form; the tests then pick
 * dropdown choices through the Spinners and press save. Saving must start a calendar insert intent
 * titled with the template title and describing the note of each picked choice.
 */
package com.norvario.core.forms;

import android.content.Intent;
import android.provider.CalendarContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;

import com.norvario.core.R;
import com.norvario.core.features.reminders.ReminderDetailFragment;
import com.norvario.core.manifest.ManifestActivity;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Reminders (45): the template form, dropdown notes, save inserts the calendar event. */
public class RemindersTest extends FeatureTest {

    /**
     * The same file that openReminder serves, given here with its scheme for the manifest.
     */
    private static final String URL = "https://cdn.content.example/apps/demoapp/public/reminders.json";

    /**
     * Collects Spinners depth-first in view order, so index 0 is the first dropdown of the layout.
     */
    private static void spinners(View v, List<Spinner> out) {
        if (v instanceof Spinner) out.add((Spinner) v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) spinners(((ViewGroup) v).getChildAt(i), out);
        }
    }

    /**
     * The activity comes back through the one-element array, since the method already returns the
     * fragment.
     */
    private ReminderDetailFragment openReminder(ManifestActivity[] act, String layout, String items) throws Exception {
        serve("cdn.content.example/apps/demoapp/public/reminders.json", "{\"data\":{\"title\":\"Meds\",\"layout\":[" + layout
                + "],\"customItems\":{" + items + "}}}");
        act[0] = open("45", URL, null);
        ReminderDetailFragment f = shown(act[0], ReminderDetailFragment.class);
        // "Title" appears once the template has been laid out as a form.
        waitFor("the template", () -> texts(laidOut(f.getView())).contains("Title"));
        return f;
    }

    /**
     * A required dropdown with two choices, each with its own note.
     */
    private static String dropdown(String label, String choice, String note, String choice2, String note2) {
        return "{\"label\":\"" + label + "\",\"type\":\"dropdown\",\"isOptional\":false,\"choices\":[{\"title\":\"" + choice
                + "\",\"note\":\"" + note + "\"},{\"title\":\"" + choice2 + "\",\"note\":\"" + note2 + "\"}]}";
    }

    @Test
    public void templateNoteAndSave() throws Exception {
        ManifestActivity[] act = new ManifestActivity[1];
        // "date" and "time" need no custom item; "dose" refers to the customItems entry of the
        // same key.
        ReminderDetailFragment f = openReminder(act, "\"date\",\"time\",\"dose\"",
                "\"dose\":" + dropdown("Dose", "1 pill", "with food", "2 pills", "with water"));
        assertTrue(texts(f.getView()).containsAll(java.util.Arrays.asList("Meds", "Date", "Time", "Dose")));
        List<Spinner> s = new ArrayList<>();
        spinners(f.getView(), s);
        // Index 1 is "2 pills", whose note "with water" must then be shown.
        s.get(0).setSelection(1);
        waitForText(laidOut(f.getView()), "with water");

        click(f.getView().findViewById(R.id.form_save));
        Intent event = shadowOf(act[0]).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT, event.getAction());
        assertEquals("Meds", event.getStringExtra(CalendarContract.Events.TITLE));
        // The description is the dropdown's label and the picked choice's note, joined as "Dose:
        // with water".
        assertEquals("Dose: with water", event.getStringExtra(CalendarContract.Events.DESCRIPTION));
    }

    @Test
    public void eachDropdownKeepsItsOwnNote() throws Exception {
        ManifestActivity[] act = new ManifestActivity[1];
        ReminderDetailFragment f = openReminder(act, "\"dose\",\"meal\"",
                "\"dose\":" + dropdown("Dose", "1 pill", "one", "2 pills", "two") + ",\"meal\":"
                        + dropdown("Meal", "Breakfast", "morning", "Dinner", "evening"));
        List<Spinner> s = new ArrayList<>();
        spinners(f.getView(), s);
        s.get(0).setSelection(1);
        s.get(1).setSelection(1);
        waitForText(laidOut(f.getView()), "evening");
        click(f.getView().findViewById(R.id.form_save));
        // One "label: note" line per dropdown, in layout order and joined by a newline, each with
        // the note of its own choice.
        assertEquals("Dose: two\nMeal: evening",
                shadowOf(act[0]).getNextStartedActivity().getStringExtra(CalendarContract.Events.DESCRIPTION));
    }
}
