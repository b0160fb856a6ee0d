/*
 * Creates, edits or deletes one note in the list cached under "Notes"/"MyNotes". On view inflation
 * it loads that list; if the args carry both a title and a description, it fills the fields and
 * switches to edit mode at the passed index, and otherwise it prepares to add a new note. Save and
 * delete write the whole list back to the cache and pop back, which triggers the reload that
 * NotesFragment registered.
 */
package com.norvario.core.features.notes;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import com.norvario.core.R;
import com.norvario.core.base.BaseFragment;
import com.norvario.core.base.CoordinatorActivity;
import com.norvario.core.base.OCVFragment;
import com.norvario.core.utility.OCVArgs;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Vector;

public class NotesItemFragment extends OCVFragment {

    EditText title;
    EditText desc;
    /**
     * Set only when the args supplied a note, and chooses between replacing and inserting on save.
     */
    boolean edit = false;
    /**
     * Index of the edited note in notesList; in create mode it is set to the list size, and
     * neither menu action reads it.
     */
    int place;

    /**
     * The title from the args, used to build the replacement note before its title is overwritten.
     */
    String oldTitle;

    Vector<NotesItem> notesList;

    @Override
    public void onViewInflated() {

        setHasOptionsMenu(true);
        title = findViewById(R.id.notes_title);
        title.setHint("Enter Title");
        desc = findViewById(R.id.notes_desc);
        desc.setHint("Enter Description");


        notesList = (Vector<NotesItem>) mAct.transactionCoordinator.load("Notes","MyNotes");

        // A missing cache entry becomes an empty list, so the first note can be added.
        if (notesList == null) {
            notesList = new Vector<NotesItem>();
        }

        if (notesList == null || arguments.get("description") == null || arguments.get("title") == null) {
            place = notesList.size();
        } else {

            // The cast unboxes the Integer that NotesFragment put under "place", and a missing key
            // throws here.
            place = (int) arguments.get("place");
            oldTitle = (String) arguments.get("title");
            String descContent = (String) arguments.get("description");
            String time = (String) arguments.get("time");

            title.setText(oldTitle);
            desc.setText(descContent);

            edit = true;
        }


    }

    @Override
    public void setLayoutID() {
        layoutID = R.layout.notes_item;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_notes, menu);

        MenuItem save = menu.findItem(R.id.menu_save);

        save.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {

                // Formats the stamp as month/day/year with 12-hour time and an AM/PM marker in
                // English.
                SimpleDateFormat simpleDateformat = new SimpleDateFormat("M/d/yyyy h:mm aa", Locale.ENGLISH);
                Date date = new Date();

                if (edit){

                    NotesItem newNotes = new NotesItem(oldTitle, desc.getText().toString().trim(), "Last Edited: " + simpleDateformat.format(date).trim());

                    newNotes.setTitle(title.getText().toString().trim());
                    // Removes the old entry and reinserts the edited one at the head, so the most
                    // recently edited note is listed first and the notes before it shift down.
                    notesList.remove(place);

                    notesList.add(0, newNotes);

                    // The whole list is written back, replacing the cached copy.
                    mAct.transactionCoordinator.cache("Notes","MyNotes",notesList);

                    mAct.fragmentCoordinator.popBackStack();
                    return true;
                } else {

                    NotesItem newNotes = new NotesItem(title.getText().toString().trim(), desc.getText().toString().trim(), "Last Edited: " + simpleDateformat.format(date).trim());

                    // New notes also go to the front of the list.
                    notesList.add(0,newNotes);

                    mAct.transactionCoordinator.cache("Notes","MyNotes", notesList);
                    mAct.fragmentCoordinator.popBackStack();

                    return true;
                }


            }
        });

        MenuItem delete = menu.findItem(R.id.menu_delete);

        delete.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {


                NotesItem newNotes = new NotesItem(title.getText().toString().trim(), desc.getText().toString().trim(),"");


                // Deleting a note that was never saved just closes the editor and leaves the cache
                // untouched.
                if (!edit){
                    mAct.fragmentCoordinator.popBackStack();
                } else{


                    // Puts a placeholder object into the slot at place and then removes that
                    // object again, which drops the note at place and shifts later notes up.
                    newNotes = new NotesItem("***%%%XXX%%%$@)^(***DO NOT NAME NOTES THIS***","","");
                    notesList.set(place, newNotes);
                    notesList.remove(newNotes);

                    mAct.transactionCoordinator.cache("Notes","MyNotes",notesList);
                    mAct.fragmentCoordinator.popBackStack();
                }


                return true;
            }
        });


    }

    @Override
    public void onClick(View v) {

    }

    /**
     * The same Bundle handoff as NotesFragment.newInstance, storing the args under "args".
     */
    public static BaseFragment newInstance(CoordinatorActivity a, OCVArgs args) {
        BaseFragment fragment = new NotesItemFragment();
        fragment.setCoordinatorAct(a);
        Bundle b = new Bundle();
        b.putSerializable("args", args);
        fragment.setArguments(b);
        return fragment;
    }
}
