/*
 * Shows a form of profile fields from the "profileFields" argument in a RecyclerView and checks
 * required fields before leaving. onViewInflated finds the views and wires the save button, then
 * calls parseFeed, which calls buildLayout only when parsing succeeds. FieldAdapter picks a row
 * layout from each field's numeric type and writes every edit at once into the "conference
 * placeholder" SharedPreferences, keyed by field ID. The save button reads that same file, so it
 * checks what the rows wrote, and saved values are shown again the next time the form is built.
 */
package com.norvario.core.features.conference_booth_tracker;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norvario.core.R;
import com.norvario.core.base.BaseFragment;
import com.norvario.core.base.CoordinatorActivity;
import com.norvario.core.base.OCVFragment;
import com.norvario.core.base.QuickTextWatcher;
import com.norvario.core.base.recycler.BaseAdapter;
import com.norvario.core.base.recycler.BaseViewHolder;
import com.norvario.core.models.ConferenceBoothFeed;
import com.norvario.core.models.ProfileField;
import com.norvario.core.utility.OCVArgs;
import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.Moshi;
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import java.util.List;
import java.util.Vector;

public class ConferenceProfileFragment extends OCVFragment {
    private ScrollView scrollView;
    /**
     * Holds the parsed fields in order; it stays the empty Vector set in onViewInflated if parsing
     * fails, and then the save check has nothing to flag.
     */
    List<ProfileField> profileFields;
    RecyclerView fieldRecycler;
    String feed;
    Button saveButton;

    @Override
    public void onViewInflated() {
        feed = (String)arguments.get("feed");
        // Starts empty so the save button's loop always has a list, even before or without a
        // successful parse.
        profileFields = new Vector<>();
        fieldRecycler = (RecyclerView)findViewById(R.id.profile_recycler);
        saveButton = (Button)findViewById(R.id.profile_save_button);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Check if the required fields are filled
                SharedPreferences pref = mAct.getSharedPreferences("conference placeholder", Context.MODE_PRIVATE);
                // Collects one line per blank title. For example, blank "Name" and "Email" give
                // "\nName\nEmail", which puts each title on its own line of the toast.
                String blankFields = "";
                Boolean blanks = false;
                for(ProfileField field : profileFields){
                    // Dropdown selections are stored as ints, so the dropdown type is not checked here
                    if(field.getRequired() && !field.getType().equals("3")){
                        // A missing key and a stored empty string both count as blank, because the
                        // default is "". Date fields (type 2) also store strings, so they are
                        // checked the same way, and their placeholder text is never saved.
                        if(pref.getString(field.getFieldID(), "").equals("")){
                            blanks = true;
                            blankFields += "\n" + field.getTitle();
                        }
                    }
                }

                if(blanks){
                    mAct.displayToast("Please fill the required fields: " + blankFields);
                }else{
                    // Nothing is written here; every value was already saved as it was edited, so
                    // leaving the screen acts as the save.
                    mAct.fragmentCoordinator.popBackStack();
                }
            }
        });
        parseFeed();
    }

    /**
     * Parses the "profileFields" argument as a ConferenceBoothFeed and builds the list from it. On
     * any failure, including a null result, the exception is printed, loading is stopped, a
     * message is shown and the list stays empty.
     */
    public void parseFeed(){
        mAct.startLoading();
        try{
            // KotlinJsonAdapterFactory lets Moshi build the model classes by reflection.
            Moshi moshi = new Moshi.Builder().add(new KotlinJsonAdapterFactory()).build();
            JsonAdapter<ConferenceBoothFeed> feedJsonAdapter = moshi.adapter(ConferenceBoothFeed.class);
            // String.valueOf turns a missing argument into the text "null" rather than throwing.
            ConferenceBoothFeed data = feedJsonAdapter.fromJson(String.valueOf(arguments.get("profileFields")));
            profileFields = data.getProfileFields();
            buildLayout();
        }catch (Exception e){
            e.printStackTrace();
            mAct.stopLoading();
            mAct.displayToast("Unable to load the profile fields.");
        }
    }

    public void buildLayout(){
        // On success, loading stops here, once the layout is built.
        mAct.stopLoading();
        scrollView = (ScrollView) findViewById(R.id.scroll_view_profile);
        scrollView.setSmoothScrollingEnabled(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mAct);
        fieldRecycler.setLayoutManager(layoutManager);
        // The copy keeps the order of profileFields, so rows appear in feed order. Each row's
        // layout comes from instantiateViewHolder by view type.
        FieldAdapter adapter = new FieldAdapter(mAct, fieldRecycler, new Vector<>(profileFields), -1);
        SharedPreferences pref = mAct.getSharedPreferences("conference placeholder", Context.MODE_PRIVATE);
    }

    @Override
    public void setLayoutID() {
        // The layout must contain profile_recycler, profile_save_button and scroll_view_profile,
        // since they are looked up by those IDs.
        layoutID = R.layout.conference_booth_profile;
    }

    @Override
    public void onClick(View view) {

    }

    /**
     * Holds the label and only the input view that exists for its type; the other input views stay
     * null. onBind switches on the same type string that getItemViewType parsed, so it only
     * touches the views that were found.
     */
    private class FieldViewHolder extends BaseViewHolder{
        int viewType = -1;
        TextView label;
        EditText textArea;
        TextView time;
        Spinner dropDown;
        /**
         * The text listener currently attached to textArea, kept so it can be removed when the row
         * is bound again.
         */
        QuickTextWatcher watcher;

        FieldViewHolder(View view, int type){
            super(view);
            viewType = type;
            bindViews();
        }

        @Override
        public void bindViews(){
            label = (TextView) findViewById(R.id.section_text);
            // Look up only the views that exist in this view type's layout
            switch (viewType){
                case 0:
                case 1:
                    textArea = (EditText)findViewById(R.id.section_text_field);
                    break;
                case 2:
                    time = (TextView)findViewById(R.id.section_text_view);
                    break;
                case 3:
                    dropDown = (Spinner)findViewById(R.id.section_spinner);
                    break;
            }
        }
    }

    /**
     * Binds each ProfileField to a row: it loads the saved value and writes changes back through
     * one editor shared by all rows.
     */
    private class FieldAdapter extends BaseAdapter<FieldViewHolder, ProfileField>{
        /**
         * Uses the same preferences file the save button checks, so what the rows write is what
         * the check reads.
         */
        SharedPreferences pref = getContext().getSharedPreferences("conference placeholder", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();

        FieldAdapter(Context context, RecyclerView rv, Vector<ProfileField> response, int layout){
            super(context, rv, response, layout);
        }

        @Override
        protected FieldViewHolder instantiateViewHolder(ViewGroup parent, int viewType){
            LayoutInflater inflater;
            View view;
            // View types 0 to 3 match field types as parsed by getItemViewType.
            switch (viewType){
                case 0:
                    inflater = LayoutInflater.from(mAct);
                    view = inflater.inflate(R.layout.section_item_textfield, parent, false);
                    return new FieldViewHolder(view, 0);
                case 1:
                    inflater = LayoutInflater.from(mAct);
                    view = inflater.inflate(R.layout.section_item_textarea, parent, false);
                    return new FieldViewHolder(view, 1);
                case 2:
                    inflater = LayoutInflater.from(mAct);
                    view = inflater.inflate(R.layout.section_item_textview, parent, false);
                    return new FieldViewHolder(view, 2);
                case 3:
                    inflater = LayoutInflater.from(mAct);
                    view = inflater.inflate(R.layout.section_item_dropdown, parent, false);
                    return new FieldViewHolder(view, 3);
            }
            // Any other view type gets no holder.
            return null;
        }

        /*
            TYPES:
            0 => text field
                Subtype:
                0 => normal field
                1 => phone field
                2 => email field
            1 => area text field
            2 => date time picker
            3 => dropdown or spinner

         */

        @Override
        public void onBind(final FieldViewHolder holder, final ProfileField item, int position) {
            holder.label.setText(item.getTitle());
            // The new watcher is added only after setText below, so loading the stored value into
            // the field does not write it back.
            if(holder.textArea != null && holder.watcher != null){
                holder.textArea.removeTextChangedListener(holder.watcher);
                holder.watcher = null;
            }
            switch(item.getType()){
                case "0":
                    // An unknown subtype sets no input type, so a recycled row keeps the input
                    // type it had before.
                    switch(item.getSubtype()){
                        case "0":
                            holder.textArea.setInputType(InputType.TYPE_CLASS_TEXT);
                            break;
                        case "1":
                            holder.textArea.setInputType(InputType.TYPE_CLASS_PHONE);
                            break;
                        case "2":
                            holder.textArea.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                            break;
                    }
                    holder.textArea.setText(pref.getString(item.getFieldID(), ""));
                    // A listener is added each time a row is bound. The one from the row's
                    // previous binding is removed first, so an edit only writes under this
                    // item's field ID.
                    holder.watcher = new QuickTextWatcher() {
                        @Override
                        public void onTextUpdated(String text) {
                            // Saves the field's full current text, not the text argument, on every
                            // change; apply updates the in-memory preferences at once.
                            editor.putString(item.getFieldID(), holder.textArea.getText().toString());
                            editor.apply();
                        }
                    };
                    holder.textArea.addTextChangedListener(holder.watcher);
                    break;
                // The text area sets no input type, so it uses whatever its view already has.
                case "1":
                    holder.textArea.setText(pref.getString(item.getFieldID(), ""));
                    holder.watcher = new QuickTextWatcher() {
                        @Override
                        public void onTextUpdated(String text) {
                            editor.putString(item.getFieldID(), holder.textArea.getText().toString());
                            editor.apply();
                        }
                    };
                    holder.textArea.addTextChangedListener(holder.watcher);
                    break;
                case "2":
                    // The prompt is only shown as a default and is never stored.
                    holder.time.setText(pref.getString(item.getFieldID(), "Click here to select a date and time"));
                    holder.time.setGravity(4);
                    // Each bind replaces the click listener, so a recycled row opens the pickers
                    // for its current item.
                    holder.time.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Show date picker and time picker
                            DatePickerDialog dpd = DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener() {
                                @Override
                                public void onDateSet(DatePickerDialog datePickerDialog, int year, int month, int day) {
                                    // month + 1 is added as ints before any string is joined, so a
                                    // zero-based month 0 becomes "1". The result is month/day/year
                                    // with no zero padding.
                                    final String date = month + 1 + "/" + day + "/" + year;
                                    TimePickerDialog tpd = TimePickerDialog.newInstance(new TimePickerDialog.OnTimeSetListener() {
                                        @Override
                                        public void onTimeSet(TimePickerDialog timePickerDialog, int i, int i1, int i2) {
                                            String meridiem = " AM";
                                            // Convert to the 12 hour clock
                                            if(i >= 12){
                                                meridiem = " PM";
                                                i = i - 12;
                                            }
                                            if(i == 0){
                                                i = 12;
                                            }
                                            // Add a 0 before minutes that less than 10 because 3:7 looks odd(3:07 is better)
                                            final String time = date + " " + i + ":" + (i1 < 10 ? 0 : "") + i1 + meridiem;
                                            editor.putString(item.getFieldID(), time);
                                            editor.apply();
                                            holder.time.setText(time);
                                            if(holder.itemView.getBackground() != null){
                                                holder.itemView.setBackground(null);
                                            }
                                        }
                                    }, false);
                                    // The time picker opens from inside the date callback, so a
                                    // value is stored only after both a date and a time are
                                    // picked; cancelling the time picker saves nothing.
                                    tpd.show(mAct.getFragmentManager(), "time2");
                                    tpd.setStyle(R.style.OCVDefaultDialog, 0);
                                }
                            });
                            dpd.show(mAct.getFragmentManager(), "date2");
                            dpd.setStyle(R.style.OCVDefaultDialog, 0);
                        }
                    });
                    break;
                case "3":
                    // A dropdown stores the index of the selected item, not its text, so a saved
                    // index only means the same choice while the element list keeps its order.
                    final List<String> elements = item.getElements();
                    ArrayAdapter adapter = new ArrayAdapter<>(mAct, R.layout.spinner_item, elements);
                    holder.dropDown.setAdapter(adapter);
                    // Restore a previously saved selection
                    if(pref.getInt(item.getFieldID(), -1) != -1){
                        holder.dropDown.setSelection(pref.getInt(item.getFieldID(), 0));
                    }
                    holder.dropDown.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                            // The spinner reports its first item when it is laid out; that is
                            // not saved while the preferences are still empty
                            if(pref.getAll().isEmpty() && i == 0){
                                return;
                            }
                            editor.putInt(item.getFieldID(), i);
                            editor.apply();
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> adapterView) {

                        }
                    });
                    break;
            }
        }

        @Override
        public int getItemViewType(int position) {
            // Extract the type of the field
            if(items != null && items.size() > position){
                // The type string must be an integer; a non-numeric type throws
                // NumberFormatException, and numbers outside 0 to 3 get a null holder.
                return Integer.valueOf(items.get(position).getType());
            }else{
                // A position outside the list falls back to the text field type.
                return 0;
            }
        }
    }

    // Core Methods
    public static BaseFragment newInstance(CoordinatorActivity context, OCVArgs args){
        BaseFragment frag = new ConferenceProfileFragment();
        frag.setCoordinatorAct(context);
        Bundle fragArgs = new Bundle();
        fragArgs.putSerializable("args", args);
        frag.setArguments(fragArgs);
        return frag;
    }
}
