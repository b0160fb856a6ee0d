/*
 * Drives the notes feature (type 23): adds two notes, edits one, deletes the other and restarts
 * the app to show what was stored. The list shows the newest note first and a shortened preview,
 * ending in three dots, of a long description.
 */
package com.norvario.core.local;

import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.norvario.core.R;
import com.norvario.core.features.notes.NotesFragment;
import com.norvario.core.features.notes.NotesItemFragment;
import com.norvario.core.manifest.ManifestActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class NotesTest extends LocalTest {

    /**
     * Fills the editor screen, then saves from the toolbar.
     */
    private void write(ManifestActivity act, String title, String desc) {
        NotesItemFragment f = shown(act, NotesItemFragment.class);
        ((EditText) f.getView().findViewById(R.id.notes_title)).setText(title);
        ((EditText) f.getView().findViewById(R.id.notes_desc)).setText(desc);
        menu(act, R.id.menu_save);
    }

    @Test
    public void notesAreAddedEditedDeletedNewestFirstAndKeptAcrossRestarts() throws Exception {
        ManifestActivity act = open("23", null);
        shown(act, NotesFragment.class);
        menu(act, R.id.menu_add);
        write(act, "Groceries", "Milk and a loaf of bread from the shop on the corner, before six");
        menu(act, R.id.menu_add);
        write(act, "Call", "Dentist");

        RecyclerView rv = list(shown(act, NotesFragment.class).getView(), R.id.notes_recycler);
        // The newest note, Call, comes first, so its title and description are the first two row
        // texts.
        assertTrue(texts(rv).toString(), texts(rv).subList(0, 2).equals(java.util.Arrays.asList("Call", "Dentist")));
        assertTrue(texts(rv).contains("Milk and a loaf of bread from the shop..."));

        // Row 1 is the older note, Groceries; once saved as Shopping it moves to row 0, so the
        // order follows the latest save.
        click(row(rv, 1));
        write(act, "Shopping", "Milk");
        rv = list(shown(act, NotesFragment.class).getView(), R.id.notes_recycler);
        assertEquals("Shopping", texts(rv).get(0));

        // Row 1 now holds Call, which the delete removes.
        click(row(rv, 1));
        shown(act, NotesItemFragment.class);
        menu(act, R.id.menu_delete);

        act = restart(act);
        rv = list(shown(act, NotesFragment.class).getView(), R.id.notes_recycler);
        assertEquals("Shopping", texts(rv).get(0));
        assertFalse(texts(rv).contains("Call"));
    }
}
