/*
 * Edits one goal, either a copy of a goal passed in the arguments or a new one, and stores it in
 * one of two cached lists under "mygoals", named "active" and "archived". Field listeners write
 * each edit straight into the working copy. Saving either replaces the original in the list named
 * by the "active" argument or appends a new goal to the list picked by the archived flag, then
 * pops back. The archive buttons move the original between lists at once through changeStatus and
 * flip "active", so later saves and onStop use the new list.
 */
package com.norvario.core.features.goals;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.norvario.core.R;
import com.norvario.core.base.BaseFragment;
import com.norvario.core.base.CoordinatorActivity;
import com.norvario.core.base.OCVFragment;
import com.norvario.core.base.QuickTextWatcher;
import com.norvario.core.utility.OCVArgs;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Vector;

public class AddGoalFragment extends OCVFragment {

    /**
     * Working copy that the listeners edit, while the goal in the arguments stays the original
     * that the list lookups search for.
     */
    Goal goal = null;
    /**
     * Tracks the picked date, but only its value at setup is read, to label the date button.
     */
    Calendar calendar = null;
    /**
     * Picks the target list when a brand-new goal is saved; set from the "archived" argument, from
     * "active" being false, or by the archive buttons.
     */
    boolean archived = false;
    /**
     * Set only on the save path, so onStop knows not to re-add the original.
     */
    boolean saved = false;

    @Override
    public void onViewInflated() {

        mAct.updateBGToAppColor(findViewById(R.id.goal_root));

        if(arguments.get("goal") == null){
            goal = new Goal();
        }else {
            // Copying keeps edits off the original object, which remove and contains calls later
            // match against the stored entry.
            goal = ((Goal) arguments.get("goal")).copy();
        }
        // The stored goal stays in its list until save or a status change, so a crash while editing keeps it.

        if(arguments.get("archived") != null){
            archived = (boolean)arguments.get("archived");
        }



        Button unarchive = findViewById(R.id.goalUnarchive);
        Button archive = findViewById(R.id.goalArchive);


        // Archiving moves the stored original immediately through changeStatus, before any save.
        archive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                archive.setVisibility(View.GONE);

                archived = true;
                unarchive.setVisibility(View.VISIBLE);

                changeStatus(false);

                // Rewriting "active" makes a later save or onStop read and write the archived list
                // instead of the active one.
                arguments.remove("active");
                arguments.put("active", false);
            }
        });

        unarchive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                archive.setVisibility(View.VISIBLE);
                archived = false;
                unarchive.setVisibility(View.GONE);

                changeStatus(true);

                arguments.remove("active");
                arguments.put("active", true);
            }
        });

        // When "active" is absent, as for a new goal, neither button is made visible here.
        if(arguments.get("active") != null && (boolean)arguments.get("active") == true){
            archive.setVisibility(View.VISIBLE);
        }else if(arguments.get("active") != null && (boolean)arguments.get("active") == false){
            unarchive.setVisibility(View.VISIBLE);
            archived = true;
        }
        calendar = Calendar.getInstance();
        // A date of -1 means none was set, so a new goal defaults to the current time.
        if(goal.getDate() == -1){
            goal.setDate(System.currentTimeMillis());
        }
        calendar.setTimeInMillis(goal.getDate());

        EditText title = findViewById(R.id.goalTitle);

        final Button date = findViewById(R.id.goalDate);
        mAct.updateBGToAppColor(date);

        Spinner progress = findViewById(R.id.goalProgress);

        EditText notes = findViewById(R.id.goalNotes);

        //Fill out the fields
        if(!mAct.isNullOrEmpty(goal.getTask())){
            title.setText(goal.getTask());
        }

        title.addTextChangedListener(new QuickTextWatcher() {
            @Override
            public void onTextUpdated(String text) {
                goal.setTask(text);
            }
        });


        final SimpleDateFormat format = new SimpleDateFormat("MMMM dd, yyyy", Locale.ENGLISH);
        // The button starts out showing the goal's stored date.
        date.setText(format.format(calendar.getTime()));

        date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                final DatePickerDialog dpd = DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
                        // A fresh Calendar keeps the current time of day; picking March 5 at 14:30
                        // stores March 5, 14:30.
                        Calendar picked = Calendar.getInstance();
                        picked.set(year,monthOfYear,dayOfMonth);

                        calendar.set(year,monthOfYear,dayOfMonth);

                        date.setText(format.format(picked.getTime()));

                        goal.setDate(picked.getTime().getTime());
                    }
                });

                Calendar today = Calendar.getInstance();
                today.setTime(new Date());

                dpd.setAccentColor(CoordinatorActivity.appColor);
                // Dates before today cannot be picked.
                dpd.setMinDate(today);
                dpd.show(mAct.getFragmentManager(), "DatePicker");
            }
        });



        progress.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Stores the visible label text, which the switch below maps back to a spinner
                // position.
                goal.setProgress(((TextView)view).getText().toString());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }});

        // The indexes expect the spinner to list Not Started, Still Improving, Finished in that
        // order; any other value falls back to the first entry.
        switch (goal.getProgress()){
            case "Finished":
                progress.setSelection(2);
                break;
            case "Still Improving":
                progress.setSelection(1);
                break;
            case "Not Started":
                progress.setSelection(0);
                break;
            default:
                progress.setSelection(0);
                break;
        }

        notes.setText(goal.getNotes());
        notes.addTextChangedListener(new QuickTextWatcher() {
            @Override
            public void onTextUpdated(String text) {
                goal.setNotes(text);
            }
        });


        mAct.updateBGToAppColor(findViewById(R.id.goalSave));
        findViewById(R.id.goalSave).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                //If loaded from the Goals section
                if(arguments.get("goal") != null){
                    // If "active" is absent the list stays null, the remove below throws into the
                    // inner catch, and a new list is created further down.
                    Vector<Goal> list = null;
                    try{
                        if(arguments.get("active") != null){
                            list = (Vector<Goal>)mAct.transactionCoordinator.load("mygoals", (boolean)arguments.get("active") ? "active" : "archived");
                        }

                        try{
                            // Removing the original by equality before adding the edited copy
                            // makes an edit replace the stored goal instead of duplicating it.
                            list.remove(arguments.get("goal"));
                        } catch(Exception e1){}
                    } catch(Exception e){}
                    if(list == null){
                        list = new Vector<>();
                    }
                    list.add(goal);

                    mAct.transactionCoordinator.cache("mygoals", (boolean)arguments.get("active") ? "active" : "archived", list);
                }

                //If loaded from Create new Item
                else{
                    // Any failure here is swallowed and the screen still closes as if saved.
                    try{
                        if(archived){
                            Vector<Goal> goals = (Vector<Goal>)mAct.transactionCoordinator.load("mygoals", "archived");

                            if(goals == null){
                                goals = new Vector<Goal>();
                            }
                            goals.add(goal);

                            mAct.transactionCoordinator.cache("mygoals", "archived", goals);

                        }else{
                            Vector<Goal> goals = (Vector<Goal>)mAct.transactionCoordinator.load("mygoals", "active");

                            if(goals == null){
                                goals = new Vector<Goal>();
                            }
                            goals.add(goal);
                            mAct.transactionCoordinator.cache("mygoals", "active", goals);

                        }
                    } catch(Exception e) {}
                }
                // Must be set before popBackStack, since leaving triggers onStop, which checks it.
                saved = true;
                mAct.fragmentCoordinator.popBackStack();
            }
        });
    }

    @Override
    public void onStop() {
        super.onStop();
        // Runs on every exit, including after a save, and only for goals opened with an "active"
        // flag.
        if(arguments.get("active") != null) {
            Vector<Goal> goals = (Vector<Goal>) mAct.transactionCoordinator.load("mygoals", (boolean)arguments.get("active") ? "active" : "archived");
            if (goals != null) {

                // Restores the unedited original when leaving without saving, should it be missing.
                if (!goals.contains(arguments.get("goal")) && !saved) {
                    goals.add((Goal) arguments.get("goal"));
                }
            }
            // Both conditions resolve to the same key, so the list is written back where it was
            // loaded from.
            mAct.transactionCoordinator.cache("mygoals", !(boolean)arguments.get("active") ? "archived" : "active", goals);
        }
    }

    /**
     * Removes the original from the list it is leaving and appends it to the other, creating that
     * list if none is cached; toActive true moves it from archived to active.
     */
    public void changeStatus(boolean toActive){
        Vector<Goal> goals = (Vector<Goal>)mAct.transactionCoordinator.load("mygoals", toActive ? "archived" : "active");
        if(goals != null){
            goals.remove(arguments.get("goal"));
        }
        mAct.transactionCoordinator.cache("mygoals", toActive ? "archived" : "active", goals);

        goals = (Vector<Goal>)mAct.transactionCoordinator.load("mygoals", toActive ? "active" : "archived");
        if(goals == null){
            goals = new Vector<Goal>();
        }
        goals.add((Goal)arguments.get("goal"));
        mAct.transactionCoordinator.cache("mygoals", !toActive ? "archived" : "active", goals);

    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void setLayoutID() {
        layoutID = R.layout.add_goal;
    }

    /**
     * The args travel inside a Bundle under the key "args", which also lets them survive fragment
     * recreation.
     */
    public static BaseFragment newInstance(CoordinatorActivity mAct, OCVArgs args) {
        BaseFragment fragment = new AddGoalFragment();
        //Set the coordinator Activity
        fragment.setCoordinatorAct(mAct);
        Bundle arguments = new Bundle();
        arguments.putSerializable("args", args);

        //set the arguments to be used in OCV Fragment
        fragment.setArguments(arguments);

        return fragment;
    }
}
