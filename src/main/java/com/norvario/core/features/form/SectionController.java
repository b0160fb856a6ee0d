/*
 * Renders one form section as a titled list of input rows and collects the answers into a map,
 * keyed by field ID, that the caller passes in. Each field's numeric type picks a row layout and
 * the widgets FieldViewHolder looks up. FieldAdapter.onBind first fills a row from the optional
 * autofill pair or the cachedFill list, then attaches listeners that write user input back into
 * values. The values map is shared with the caller, and no other copy of the answers is kept. The
 * listeners also clear the red outline that submit draws on required rows left empty, so submit
 * can be called again to recheck the form.
 */
package com.norvario.core.features.form;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.core.widget.CompoundButtonCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norvario.core.R;
import com.norvario.core.base.BaseView;
import com.norvario.core.base.recycler.BaseAdapter;
import com.norvario.core.base.recycler.BaseViewHolder;
import com.norvario.core.models.CheckBoxItem;
import com.norvario.core.models.Field;
import com.norvario.core.models.Section;
import com.norvario.core.transactions.LocationUpdateDelegate;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

/**
 * build reads section and the title and list views, so it needs inflate to have set fieldList and
 * title first. Only the constructors that take a Section call build.
 */
public class SectionController extends BaseView {

    /**
     * Source of the title and the field list. FieldAdapter and submit both read its fields.
     */
    private Section section;
    private RecyclerView fieldList;
    private TextView title;
    private Vector<Field> fields;
    /**
     * Shared with the caller and written by every row listener. Answers are Strings except slider
     * moves, which store an Integer progress. submit reads this map to decide which rows are
     * missing.
     */
    private Map<String, Object> values;
    /**
     * For text rows, only the field whose ID matches the key is filled, and only while its value
     * is empty. For time, date and date-time rows, any non-null pair, whatever its key, makes them
     * take the current clock value.
     */
    private Pair<String, String> autofill = null;
    /**
     * Earlier answers listed in bind order. Entry n is applied to the n-th bound row only when its
     * key equals that row's field ID; otherwise the row is left unfilled.
     */
    private Vector<Pair<String, String>> cachedFill = null;

    /**
     * Runs no build, so section, values and fields stay null. submit and the row listeners need an
     * instance built from a section.
     */
    public SectionController(Context con) {
        super(con);
    }

    /**
     * No prefill: autofill and cachedFill both stay null, so every row starts empty apart from its
     * layout defaults.
     */
    public SectionController(Context con, Section section, Map<String, Object> values) {
        super(con);
        this.section = section;
        this.values = values;
        build();
    }

    /**
     * Only autofill is set; cachedFill stays null, so no row reads the cache.
     */
    public SectionController(Context con, Section section, Map<String, Object> values, Pair<String, String> autofill) {
        super(con);
        this.section = section;
        this.values = values;
        this.autofill = autofill;
        build();
    }

    /**
     * Only cachedFill is set; autofill stays null, so time and date rows show the prompt text
     * unless the cache has their answer.
     */
    public SectionController(Context con, Section section, Map<String, Object> values, Vector<Pair<String, String>> cachedFill) {
        super(con);
        this.section = section;
        this.values = values;
        this.cachedFill = cachedFill;
        build();
    }

    @Override
    protected void inflate() {
        // Inflates the section layout with this view as its root, so the lookups below search this
        // view's own children.
        inflate(mAct, R.layout.section_view, this);
        fieldList = (RecyclerView) findViewById(R.id.section_items);
        title = (TextView) findViewById(R.id.section_title);
    }

    /**
     * Adds one row per field. fields holds the same Vector the adapter gets, so submit's index x
     * is that field's adapter position.
     */
    public void build() {
        fields = section.getFields();
        title.setText(section.getTitle());
        fieldList.setLayoutManager(new LinearLayoutManager(mAct));
        // The adapter is not kept in a field; it receives the list view itself, and -1 is passed
        // through as its delay.
        new FieldAdapter(mAct, fieldList, fields, -1);
    }

    /**
     * One adapter per section. onBind is where prefills are applied and listeners are wired, and
     * count ties each bind to a cachedFill entry.
     */
    private class FieldAdapter extends BaseAdapter<FieldViewHolder, Field> {

        /**
         * Number of onBind calls so far, used as the index into cachedFill. The cache therefore
         * lines up only while rows are bound in field order, one bind per field.
         */
        int count = 0;

        FieldAdapter(Context con, RecyclerView recyclerView, Vector<Field> items, int delay) {
            super(con, recyclerView, items, delay);
        }

        @Override
        protected FieldViewHolder instantiateViewHolder(ViewGroup viewGroup, int type) {
            // The view type is Field.getType. Types 2, 3 and 7 share the plain text-view layout,
            // and types 4, 5 and 11 share the drop-down layout. FieldViewHolder then finds the
            // widgets for each type.
            switch (type) {
                case 0:
                    return new SectionController.FieldViewHolder(LayoutInflater.from(mAct).inflate(R.layout.section_item_textfield, viewGroup, false), type);
                case 1:
                    return new SectionController.FieldViewHolder(LayoutInflater.from(mAct).inflate(R.layout.section_item_textarea, viewGroup, false), type);
                case 2:
                    return new SectionController.FieldViewHolder(LayoutInflater.from(mAct).inflate(R.layout.section_item_textview, viewGroup, false), type);
                case 3:
                    return new SectionController.FieldViewHolder(LayoutInflater.from(mAct).inflate(R.layout.section_item_textview, viewGroup, false), type);
                case 4:
                    return new SectionController.FieldViewHolder(LayoutInflater.from(mAct).inflate(R.layout.section_item_dropdown, viewGroup, false), type);
                case 5:
                    return new SectionController.FieldViewHolder(LayoutInflater.from(mAct).inflate(R.layout.section_item_dropdown, viewGroup, false), type);
                case 6:
                    return new SectionController.FieldViewHolder(LayoutInflater.from(mAct).inflate(R.layout.section_item_radio, viewGroup, false), type);
                case 7:
                    return new SectionController.FieldViewHolder(LayoutInflater.from(mAct).inflate(R.layout.section_item_textview, viewGroup, false), type);
                case 8:
                    return new SectionController.FieldViewHolder(LayoutInflater.from(mAct).inflate(R.layout.section_item_checkbox, viewGroup, false), type);
                case 9:
                    return new SectionController.FieldViewHolder(LayoutInflater.from(mAct).inflate(R.layout.section_item_gps, viewGroup, false), type);
                case 10:
                    return new SectionController.FieldViewHolder(LayoutInflater.from(mAct).inflate(R.layout.section_item_slider, viewGroup, false), type);
                case 11:
                    return new SectionController.FieldViewHolder(LayoutInflater.from(mAct).inflate(R.layout.section_item_dropdown, viewGroup, false), type);
            }
            return null;
        }

        @Override
        public int getItemViewType(int position) {
            // Falls back to type 0, the text field, when items is null or the position is past its
            // end.
            return items != null && items.size() > position ? items.get(position).getType() : 0;
        }

        @Override
        public void onBind(FieldViewHolder holder, Field item, int position) {
            // Every layout has the label view, so this runs before the per-type switch.
            holder.label.setText(item.getTitle());
            // Only types 0 and 1 set textArea, so only text rows get this watcher.
            if (holder.textArea != null) {
                holder.textArea.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int i, int i2, int i3) {
                        // Stores the whole current text, not just the change, and drops the red
                        // outline submit may have set. A setText call made during binding also
                        // passes through here.
                        values.put(item.getFieldID(), s.toString());
                        if (holder.itemView.getBackground() != null) {
                            holder.itemView.setBackground(null);
                        }
                    }

                    @Override
                    public void afterTextChanged(Editable editable) {

                    }
                });
            }
            // One clock reading per bind. The autofill branches of types 2, 3 and 7 use it, so the
            // stored value and the label show the same instant.
            final Calendar calendar = Calendar.getInstance();
            switch (holder.viewType) {
                case 0:
                    //Check if cached values need to be placed
                    if (cachedFill != null && count < cachedFill.size() && cachedFill.get(count).first.equals(item.getFieldID())) {
                        // Both the map and the box take the cached text. The type 1 code below
                        // repeats this check for type 0 rows, because type 0 falls through.
                        values.put(item.getFieldID(), cachedFill.get(count).second);
                        holder.textArea.setText(cachedFill.get(count).second);
                    }

                    //Check Subtype
                    switch (item.getSubtype()) {
                        // Subtypes outside 0 to 7 leave the input type the layout set.
                        case 0: //Text with autocomplete
                            holder.textArea.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_AUTO_COMPLETE);
                            break;
                        case 1: //E-Mail
                            holder.textArea.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                            break;
                        case 2: //Numbers
                            holder.textArea.setInputType(InputType.TYPE_CLASS_NUMBER);
                            break;
                        case 3: //Phone Number
                            holder.textArea.setInputType(InputType.TYPE_CLASS_PHONE);
                            break;
                        case 4: //Date
                            holder.textArea.setInputType(InputType.TYPE_CLASS_DATETIME | InputType.TYPE_DATETIME_VARIATION_DATE);
                            break;
                        case 5: //Time
                            holder.textArea.setInputType(InputType.TYPE_CLASS_DATETIME | InputType.TYPE_DATETIME_VARIATION_TIME);
                            break;
                        case 6: //Date and time
                            holder.textArea.setInputType(InputType.TYPE_CLASS_DATETIME);
                            break;
                        case 7: //Numbers
                            holder.textArea.setInputType(InputType.TYPE_CLASS_NUMBER);
                            break;
                    }
                    //Text fields share the text area handling below
                case 1:
                    // A length of 0 keeps the layout's width; any other length sets the minimum
                    // width in ems.
                    if (item.getLength() != 0) {
                        holder.textArea.setMinEms(item.getLength());
                    }
                    // Runs only for the matching field and only while values has no non-empty text
                    // for it, so an answer already given is not overwritten on rebind. setText
                    // also fires the watcher above, which stores the same text.
                    if (autofill != null && autofill.first.equals(item.getFieldID()) && mAct.isNullOrEmpty((String) values.get(item.getFieldID()))) {
                        values.put(item.getFieldID(), autofill.second);
                        holder.textArea.setText(autofill.second);
                    }
                    // Runs after autofill, so a matching cached entry replaces the autofill text.
                    if (cachedFill != null && count < cachedFill.size() && cachedFill.get(count).first.equals(item.getFieldID())) {
                        values.put(item.getFieldID(), cachedFill.get(count).second);
                        holder.textArea.setText(cachedFill.get(count).second);
                    }
                    break;
                case 2:
                    // Any non-null autofill, whatever its key, stamps the current time in h:mm aa
                    // form, for example 2:05 PM, before any cached entry is considered.
                    if (autofill != null) {
                        SimpleDateFormat dateFormat = new SimpleDateFormat("h:mm aa");
                        values.put(item.getFieldID(), dateFormat.format(calendar.getTime()));
                        holder.time.setText(dateFormat.format(calendar.getTime()));
                    } else if (cachedFill != null && count < cachedFill.size() && cachedFill.get(count).first.equals(item.getFieldID())) {
                        values.put(item.getFieldID(), cachedFill.get(count).second);
                        holder.time.setText(cachedFill.get(count).second);
                    } else {
                        holder.time.setText("Click here to select a time");
                    }
                    holder.time.setGravity(14);
                    holder.time.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Shows a picker only when the coordinator's manager has no fragment
                            // tagged time. The dialog itself is shown under that same tag.
                            if (mAct.fragmentCoordinator.getManager().findFragmentByTag("time") == null) {
                                TimePickerDialog time = TimePickerDialog.newInstance(new TimePickerDialog.OnTimeSetListener() {
                                    @Override
                                    public void onTimeSet(TimePickerDialog view, int hourOfDay, int minute, int second) {
                                        // Converts the 24-hour clock to 12-hour: hour 0 becomes 12
                                        // AM, hour 12 goes to 0 and then to 12 PM, and hour 14
                                        // becomes 2 PM.
                                        String suffix = " AM";
                                        if (hourOfDay >= 12) {
                                            hourOfDay -= 12;
                                            suffix = " PM";
                                        }
                                        if (hourOfDay == 0) {
                                            hourOfDay = 12;
                                        }
                                        if (holder.itemView.getBackground() != null) {
                                            holder.itemView.setBackground(null);
                                        }
                                        // The ternary gives either the int 0 or an empty string,
                                        // and either is joined as text, so hour 14 and minute 7
                                        // give 2:07 PM. The label then shows the same string read
                                        // back from values.
                                        values.put(item.getFieldID(), hourOfDay + ":" + (minute < 10 ? 0 : "") + minute + suffix);
                                        holder.time.setText((String)values.get(item.getFieldID()));
                                    }
                                }, false);
                                time.setStyle(R.style.OCVDefaultDialog, 0);
                                time.show(mAct.getFragmentManager(), "time");
                            }
                        }
                    });
                    break;
                case 3:
                    if (autofill != null) {
                        // MMMM dd, yyyy writes the full month name and a two-digit day. This
                        // differs from the numeric form a user pick stores below.
                        SimpleDateFormat dateFormat = new SimpleDateFormat("MMMM dd, yyyy");
                        values.put(item.getFieldID(), dateFormat.format(calendar.getTime()));
                        holder.time.setText(dateFormat.format(calendar.getTime()));
                    } else if (cachedFill != null && count < cachedFill.size() && cachedFill.get(count).first.equals(item.getFieldID())) {
                        values.put(item.getFieldID(), cachedFill.get(count).second);
                        holder.time.setText(cachedFill.get(count).second);
                    } else {
                        holder.time.setText("Click here to select a time");
                    }
                    holder.time.setGravity(14);
                    holder.time.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Guarded the same way as the time row, but under the tag date.
                            if (mAct.fragmentCoordinator.getManager().findFragmentByTag("date") == null) {
                                DatePickerDialog date = DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener() {
                                    @Override
                                    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
                                        if (holder.itemView.getBackground() != null) {
                                            holder.itemView.setBackground(null);
                                        }
                                        // For monthOfYear 2 and dayOfMonth 9 this stores 3/9/
                                        // followed by the year.
                                        values.put(item.getFieldID(), (monthOfYear + 1) + "/" + dayOfMonth + "/" + year); //month of year starts at 0
                                        holder.time.setText((String)values.get(item.getFieldID()));
                                    }
                                });
                                date.setStyle(R.style.OCVDefaultDialog, 0);
                                date.show(mAct.getFragmentManager(), "date");
                            }
                        }
                    });
                    break;
                case 4:
                    // Multi-select only. Any other multi value falls through to the single-select
                    // code below, which reuses the same dropDown.
                    if (item.getMulti() == 1) { //Multiple-Select Drop Down
                        final List<CheckBoxItem> checkBoxItems = new ArrayList<>();
                        // Index 0 is a placeholder row whose checkbox is hidden, so element i sits
                        // at index i+1.
                        checkBoxItems.add(new CheckBoxItem("Select all items that apply"));
                        for (String uncheckedItem : item.getElements()) {
                            checkBoxItems.add(new CheckBoxItem(uncheckedItem));
                        }
                        if (cachedFill != null && count < cachedFill.size() && cachedFill.get(count).first.equals(item.getFieldID())) {
                            values.put(item.getFieldID(), cachedFill.get(count).second);
                            // The cached answer is a newline-joined list of titles. Each part
                            // checks every option with that exact title, and the loop starts at 1
                            // to skip the placeholder.
                            for (String cachedTitle : cachedFill.get(count).second.split("\n")) {
                                for (int c = 1; c < checkBoxItems.size(); c++) {
                                    if (checkBoxItems.get(c).getTitle().equals(cachedTitle)) {
                                        checkBoxItems.get(c).setChecked(true);
                                    }
                                }
                            }
                            // Looks for an option equal to the whole cached string, which only a
                            // single-title answer can match. Otherwise pos stays 0, the
                            // placeholder.
                            int pos = 0;
                            for (CheckBoxItem option : checkBoxItems) {
                                if (option.getTitle().equals(cachedFill.get(count).second)) {
                                    pos = checkBoxItems.indexOf(option);
                                }
                            }
                            holder.dropDown.setSelection(pos);
                        }

                        // The closed spinner and its popup both draw rows with getCustomView. Each
                        // row therefore shows a checkbox tied to checkBoxItems instead of acting
                        // as a single selection.
                        final ArrayAdapter<CheckBoxItem> checkBoxAdapter = new ArrayAdapter<CheckBoxItem>(mAct, R.layout.check_spinner_item, checkBoxItems) {
                            @Override
                            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                                return getCustomView(position, parent);
                            }

                            @Override
                            public View getView(final int position, View convertView, ViewGroup parent) {
                                return getCustomView(position, parent);
                            }

                            private View getCustomView(final int position, ViewGroup parent) {
                                // Inflates a fresh row on every call and ignores convertView, so
                                // each listener below belongs to a new CheckBox.
                                View view = LayoutInflater.from(mAct).inflate(R.layout.check_spinner_item, parent, false);
                                final CheckBox check = (CheckBox) view.findViewById(R.id.spinner_checkbox);
                                if (check != null) {
                                    if (position == 0) { //Hide the first value on this
                                        check.setVisibility(GONE);
                                    }
                                    // Sets the checked state before attaching the listener, so
                                    // drawing a row does not rewrite values.
                                    check.setChecked(checkBoxItems.get(position).isChecked());
                                    check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                        @Override
                                        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                                            checkBoxItems.get(position).setChecked(b);
                                            // Rebuilds the answer from every checked item in list
                                            // order. Checking A and C gives A, a newline, then C,
                                            // once the trailing newline is cut. With nothing
                                            // checked, an empty string is stored, which submit
                                            // treats as missing.
                                            StringBuilder selectedItems = new StringBuilder();
                                            for(CheckBoxItem item : checkBoxItems) {
                                                if(item.isChecked()) {
                                                    selectedItems.append(item.getTitle()).append("\n");
                                                }
                                            }
                                            // The empty check keeps deleteCharAt from running on
                                            // an empty builder, where length minus one would be
                                            // -1.
                                            if(!mAct.isNullOrEmpty(selectedItems.toString())) {
                                                values.put(item.getFieldID(), selectedItems.deleteCharAt(selectedItems.length() - 1).toString());
                                            } else {
                                                values.put(item.getFieldID(), selectedItems.toString());
                                            }
                                            if (holder.itemView.getBackground() != null) {
                                                holder.itemView.setBackground(null);
                                            }
                                        }
                                    });
                                }
                                final TextView text = (TextView) view.findViewById(R.id.spinner_text);
                                if (text != null) {
                                    text.setText(checkBoxItems.get(position).getTitle());
                                }
                                return view;
                            }
                        };

                        holder.dropDown.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                                if(i != 0) { //Keep the first item selected always; the actual selection is tracked by the check boxes in the adapter
                                    holder.dropDown.setSelection(0);
                                }
                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> adapterView) {
                                // Puts the selection back on the placeholder; the checked state
                                // lives in checkBoxItems, not in the spinner selection.
                                holder.dropDown.setSelection(0);
                            }
                        });
                        // The adapter is set after the cached setSelection call above and after
                        // the listener that pins position 0.
                        holder.dropDown.setAdapter(checkBoxAdapter);
                        break;
                    }
                    //Single-select drop downs are handled like case 5
                case 5:
                case 11:
                    // Single-select rows list getElements directly, with no placeholder, so a list
                    // index equals the spinner position.
                    final List<String> items = item.getElements();
                    holder.dropDown.setAdapter(new ArrayAdapter<String>(mAct, R.layout.spinner_item, items));
                    if (cachedFill != null && count < cachedFill.size() && cachedFill.get(count).first.equals(item.getFieldID())) {
                        values.put(item.getFieldID(), cachedFill.get(count).second);
                        // Picks the last option equal to the cached text. With no match it stays
                        // 0, the first element.
                        int pos = 0;
                        for (String option : items) {
                            if (option.equals(cachedFill.get(count).second)) {
                                pos = items.indexOf(option);
                            }
                        }
                        holder.dropDown.setSelection(pos);
                    }
                    holder.dropDown.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                            // Stores the chosen element's text. The position i indexes the same
                            // list the adapter was built from.
                            values.put(item.getFieldID(), items.get(i));
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> adapterView) {
                            // The literal text empty is a non-empty string, so submit counts such
                            // a row as answered.
                            values.put(item.getFieldID(), "empty");
                        }
                    });
                    break;
                case 6:
                    // Adds one radio button per element to the group on every bind of this row.
                    for (String radioItem : item.getElements()) {
                        final AppCompatRadioButton button = new AppCompatRadioButton(mAct);
                        // Each button is full width and 48dp tall, converted through getDP.
                        button.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mAct.getDP(48)));
                        button.setTextColor(mAct.getResources().getColor(R.color.almostblack));
                        // The unchecked and checked states both use dark gray, so the button tint
                        // does not change with state.
                        CompoundButtonCompat.setButtonTintList(button, new ColorStateList(new int[][]{{-android.R.attr.state_checked}, {android.R.attr.state_checked}}, new int[]{Color.DKGRAY, Color.DKGRAY}));
                        button.setText(radioItem);
                        holder.radio.addView(button);
                        // Checks only the button whose text equals the cached answer. This runs
                        // before the group listener below is attached.
                        if (cachedFill != null && count < cachedFill.size() && cachedFill.get(count).first.equals(item.getFieldID()) && radioItem.equals(cachedFill.get(count).second)) {
                            button.setChecked(true);
                        }
                    }
                    holder.radio.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(RadioGroup radioGroup, int i) {
                            // i is the ID of the newly checked child, and that button's label text
                            // becomes the stored answer.
                            final AppCompatRadioButton button = (AppCompatRadioButton) holder.radio.findViewById(i);
                            values.put(item.getFieldID(), button.getText().toString());
                            if (holder.itemView.getBackground() != null) {
                                holder.itemView.setBackground(null);
                            }
                        }
                    });
                    break;
                case 7:
                    // Autofill stamps date and time together: month name, day and year, then the
                    // h:mm time with AM or PM.
                    if (autofill != null) {
                        SimpleDateFormat dateFormat = new SimpleDateFormat("MMMM dd, yyyy h:mm aa");
                        values.put(item.getFieldID(), dateFormat.format(calendar.getTime()));
                        holder.time.setText(dateFormat.format(calendar.getTime()));
                    } else if (cachedFill != null && count < cachedFill.size() && cachedFill.get(count).first.equals(item.getFieldID())) {
                        values.put(item.getFieldID(), cachedFill.get(count).second);
                        holder.time.setText(cachedFill.get(count).second);
                    } else {
                        holder.time.setText("Click here to select a time");
                    }
                    holder.time.setGravity(14);
                    holder.time.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Unlike the time and date rows, there is no tag check here, so each
                            // tap creates and shows a new date picker.
                            DatePickerDialog date = DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener() {
                                @Override
                                public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
                                    // The date is kept in a final local so the nested time
                                    // callback can put it first. The answer is stored only once a
                                    // time is also picked.
                                    final String setDate = (monthOfYear + 1) + "/" + dayOfMonth + "/" + year; //Month of year starts at 0
                                    TimePickerDialog time = TimePickerDialog.newInstance(new TimePickerDialog.OnTimeSetListener() {
                                        @Override
                                        public void onTimeSet(TimePickerDialog view, int hourOfDay, int minute, int second) {
                                            String suffix = " AM";
                                            if (hourOfDay >= 12) {
                                                hourOfDay -= 12;
                                                suffix = " PM";
                                            }
                                            if (hourOfDay == 0) {
                                                hourOfDay = 12;
                                            }
                                            // For month index 2, day 9 and time 13:05 this gives
                                            // 3/9/, the year, then 1:05 PM.
                                            values.put(item.getFieldID(), setDate + " " + hourOfDay + ":" + (minute < 10 ? 0 : "") + minute + suffix);
                                            holder.time.setText((String)values.get(item.getFieldID()));
                                            if (holder.itemView.getBackground() != null) {
                                                holder.itemView.setBackground(null);
                                            }
                                        }
                                    }, false);
                                    // The tags time2 and date2 differ from the tags the time and
                                    // date rows check, so those checks do not look for these
                                    // pickers.
                                    time.show(mAct.getFragmentManager(), "time2");
                                    time.setStyle(R.style.OCVDefaultDialog, 0);
                                }
                            });
                            date.show(mAct.getFragmentManager(), "date2");
                            date.setStyle(R.style.OCVDefaultDialog, 0);
                        }
                    });
                    break;
                case 8:
                    if (cachedFill != null && count < cachedFill.size() && cachedFill.get(count).first.equals(item.getFieldID()) && !cachedFill.get(count).second.equals(" ")) { //A single space counts as unchecked
                        // The cached text is stored unchanged rather than being mapped to Yes.
                        values.put(item.getFieldID(), cachedFill.get(count).second);
                        holder.checkBox.setChecked(true);
                    }
                    // An untouched box writes nothing, so a required box left alone stays missing
                    // for submit. Unchecking after checking stores No, which counts as answered.
                    holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                            values.put(item.getFieldID(), b ? "Yes" : "No");
                            if (holder.itemView.getBackground() != null) {
                                holder.itemView.setBackground(null);
                            }
                        }
                    });
                    break;
                case 9:
                    // One button both requests and clears. An empty coordinate label means
                    // request; any other label means clear. While a request is pending, the button
                    // is disabled.
                    holder.gpsPull.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (holder.gps.getText().toString().trim().isEmpty()) {
                                // Disabled while waiting, so repeated taps cannot register more
                                // delegates. It is enabled again when a fix arrives, or when
                                // onLocationNotFound clears the wait text.
                                holder.gpsPull.setEnabled(false);
                                holder.gps.setText("Please wait...");
                                // The delegate removes itself on its first callback, whether a fix
                                // or a failure, so each tap yields at most one result.
                                LocationUpdateDelegate mDelegate = new LocationUpdateDelegate() {
                                    @Override
                                    public void onLocationChanged(final double lat, final double lng) {
                                        mAct.locationCoordinator.removeDelegate(this);
                                        // View and map updates are posted with runOnUiThread, not
                                        // applied directly inside the delegate callback.
                                        mAct.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // Writes the label as lat, a comma and space, then
                                                // lng, for example 1.5, -2.25. The same text is then
                                                // copied into values.
                                                holder.gps.setText(lat + ", " + lng);
                                                holder.gpsPull.setEnabled(true);
                                                // After a fix, the button reads CLEAR, matching the
                                                // non-empty label that makes the next tap clear.
                                                holder.gpsPull.setText("CLEAR");
                                                values.put(item.getFieldID(), holder.gps.getText().toString());
                                                if (holder.itemView.getBackground() != null) {
                                                    holder.itemView.setBackground(null);
                                                }
                                            }
                                        });
                                    }

                                    @Override
                                    public void onLocationNotFound() {
                                        mAct.locationCoordinator.removeDelegate(this);
                                        mAct.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // Empties the label so the next tap requests again.
                                                // Nothing is written to values.
                                                holder.gps.setText("");
                                                holder.gpsPull.setEnabled(true);
                                            }
                                        });
                                    }
                                };
                                mAct.locationCoordinator.addLocationDelegate(mDelegate);
                            } else {
                                // Clearing removes the key entirely, so a required GPS row becomes
                                // missing for submit again.
                                holder.gps.setText("");
                                holder.gpsPull.setText("GPS");
                                values.remove(item.getFieldID());
                            }
                        }
                    });
                    break;
                case 10:
                    // Any intOnly value other than 1 gives a decimal slider.
                    if (item.getIntOnly() != 1) {
                        holder.slider.setNumericTransformer(new DiscreteSeekBar.NumericTransformer() {
                            @Override
                            public String transformToString(int value) {
                                // Progress 25 shows as 2.5, and because #.# drops a zero decimal,
                                // progress 30 shows as 3.
                                return new DecimalFormat("#.#").format(value * 0.1);
                            }

                            @Override
                            public boolean useStringTransform() {
                                // Returning true makes the bubble show the string from
                                // transformToString instead of transform's number.
                                return true;
                            }

                            @Override
                            public int transform(int value) {
                                return value*10;
                            }

                        });
                        //Decimal sliders work in tenths
                        holder.slider.setMax(item.getMax()*10);
                        // For min 1 and max 5, the range becomes 10 to 50.
                        holder.slider.setMin(item.getMin()*10);
                    } else {
                        // Integer sliders use the field's bounds as they are.
                        holder.slider.setMax(item.getMax());
                        holder.slider.setMin(item.getMin());
                    }
                    // The cached text is stored as a String, while slider moves store an Integer.
                    // It must be a whole number in the slider's own units, which are tenths for
                    // decimal sliders.
                    if (cachedFill != null && count < cachedFill.size() && cachedFill.get(count).first.equals(item.getFieldID())) {
                        values.put(item.getFieldID(), cachedFill.get(count).second);
                        // Blank cached text keeps the default progress, because parseInt would
                        // throw on it.
                        if (!mAct.isNullOrEmpty(cachedFill.get(count).second.trim())) {
                            holder.slider.setProgress(Integer.parseInt(cachedFill.get(count).second));
                        }
                    }
                    holder.slider.setOnProgressChangeListener(new DiscreteSeekBar.OnProgressChangeListener() {
                        @Override
                        public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
                            // Stores the raw progress as an Integer, so a decimal slider showing
                            // 2.5 stores 25.
                            values.put(item.getFieldID(), value);
                            if (holder.itemView.getBackground() != null) {
                                holder.itemView.setBackground(null);
                            }
                        }

                        @Override
                        public void onStartTrackingTouch(DiscreteSeekBar seekBar) {

                        }

                        @Override
                        public void onStopTrackingTouch(DiscreteSeekBar seekBar) {

                        }
                    });
                    break;
            }
            // Counts every bind, including rows that ignore the cache, so the next cachedFill
            // index follows bind order.
            count++; //Add to counter
        }
    }

    /**
     * Holds the label plus only the widgets its view type uses. All the others stay null, which
     * onBind relies on for its textArea check.
     */
    private class FieldViewHolder extends BaseViewHolder {

        TextView label, time, gps, gpsPull;
        EditText textArea;
        RadioGroup radio;
        CheckBox checkBox;
        DiscreteSeekBar slider;
        Spinner dropDown;
        /**
         * Stays -1 until the constructor copies in the adapter's view type.
         */
        int viewType = -1;

        FieldViewHolder(View itemView, int viewType) {
            super(itemView);
            // Must be set before bindViews, whose switch reads it.
            this.viewType = viewType;
            bindViews();
        }

        @Override
        public void bindViews() {
            // Every row layout has this label, so it is found outside the type switch.
            label = (TextView) findViewById(R.id.section_text);
            switch (viewType) {
                case 0:
                    textArea = (EditText) findViewById(R.id.section_text_field);
                    break;
                case 1:
                    textArea = (EditText) findViewById(R.id.section_text_field);
                    break;
                case 2:
                    time = (TextView) findViewById(R.id.section_text_view);
                    break;
                case 3:
                    time = (TextView) findViewById(R.id.section_text_view);
                    break;
                case 4:
                    dropDown = (Spinner) findViewById(R.id.section_spinner);
                    break;
                case 6:
                    radio = (RadioGroup) findViewById(R.id.section_radio_group);
                    break;
                case 7:
                    time = (TextView) findViewById(R.id.section_text_view);
                    break;
                case 8:
                    checkBox = (CheckBox) findViewById(R.id.section_checkbox);
                    break;
                case 9:
                    // GPS rows reuse the text-field ID for the coordinate label and pair it with a
                    // separate button view.
                    gps = (TextView) findViewById(R.id.section_text_field);
                    gpsPull = (TextView) findViewById(R.id.section_gps);
                    break;
                case 10:
                    slider = (DiscreteSeekBar) findViewById(R.id.section_slider);
                    break;
                // Single-select and type 11 rows use the same spinner ID as type 4.
                case 5:
                case 11:
                    dropDown = (Spinner) findViewById(R.id.section_spinner);
                    break;
            }
        }
    }

    /**
     * Highlights required fields that have no value.
     * @return true if every required field has a value
     */
    public boolean submit() {
        // Starts true and only ever turns false, so one missing field fails the whole check while
        // the loop still marks the rest.
        boolean die = true;

        for (int x = 0; x < fields.size(); x++) {
            // A required field is missing when its value is null, or is a String that
            // isNullOrEmpty rejects. Values that are not Strings, such as slider Integers, always
            // count as present.
            if (fields.get(x).getOptional() != 1 && (values.get(fields.get(x).getFieldID()) == null || (values.get(fields.get(x).getFieldID()) instanceof String && mAct.isNullOrEmpty((String) values.get(fields.get(x).getFieldID()))))) {
                // Only rows that are currently laid out have a holder, so off-screen rows get no
                // outline and are only scrolled toward.
                RecyclerView.ViewHolder fieldHolder = fieldList.findViewHolderForAdapterPosition(x);
                if (fieldHolder != null) {
                    // The red outline stays until a row listener sets the background to null on
                    // the next change.
                    fieldHolder.itemView.setBackground(mAct.getResources().getDrawable(R.drawable.rounded_white_red_stroke));
                }
                // Called once for each missing field, in field order.
                fieldList.smoothScrollToPosition(x);
                die = false;
            }
        }

        return die;
    }

    public Vector<Pair<String, String>> setResponses(Vector<Pair<String, String>> responses) {
        return null;
    }

    /**
     * Returns the section given to the constructor, or null for an instance made with only a
     * context.
     */
    public Section getSection() {
        return section;
    }

}
