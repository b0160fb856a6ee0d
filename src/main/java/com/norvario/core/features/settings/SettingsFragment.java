/*
 * Builds the settings screen and writes each choice to the activity's preferences the moment it
 * changes: the language spinner stores a display name under "current_language", the units spinner
 * stores a forecast code under "units", and the seek bar stores an integer size under "textSize".
 * onViewInflated sets up the three controls and routes the four row taps to onClick, which opens
 * another fragment through the fragment coordinator or shows the registration wizard. newInstance
 * fills in a default title and packs the arguments into the fragment's bundle under "args".
 */
package com.norvario.core.features.settings;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.norvario.core.R;
import com.norvario.core.base.BaseFragment;
import com.norvario.core.base.CoordinatorActivity;
import com.norvario.core.base.OCVFragment;
import com.norvario.core.features.push_2.PushFragment;
import com.norvario.core.utility.LanguageManager;
import com.norvario.core.utility.OCVArgs;
import com.norvario.core.utility.SerialPair;

import java.util.ArrayList;
import java.util.Locale;

/**
 * The app's settings: the content language ("current_language"), the weather units ("units"),
 * the text size of detail pages ("textSize"), and the ways into notification channels, feedback,
 * the last session's log and the other apps.
 */
public class SettingsFragment extends OCVFragment {

    /**
     * Weather unit values sent to the forecast, with their labels.
     */
    private static final String[] UNITS = {"auto", "us", "si", "ca", "uk2"};
    /**
     * Index-aligned with UNITS: spinner position i stores UNITS[i], so the two arrays must keep
     * the same length and order.
     */
    private static final String[] UNIT_LABELS = {"Automatic", "US (°F, mph)", "Metric (°C, m/s)", "Canada (°C, km/h)", "UK (°C, mph)"};

    /**
     * The seek bar runs from 0 to MAX_TEXT_SIZE - MIN_TEXT_SIZE (0 to 20), and progress p stands
     * for size p + 10.
     */
    private static final int MIN_TEXT_SIZE = 10;
    private static final int MAX_TEXT_SIZE = 30;

    @Override
    public void setLayoutID() {
        layoutID = R.layout.settings_frag;
    }

    @Override
    public void onViewInflated() {
        setupLanguages();
        setupUnits();
        setupTextSize();

        findViewById(R.id.settings_notifications).setOnClickListener(this);
        findViewById(R.id.settings_feedback).setOnClickListener(this);
        findViewById(R.id.settings_log).setOnClickListener(this);
        findViewById(R.id.settings_apps).setOnClickListener(this);
    }

    private void setupLanguages() {
        // "English" is always the first entry, so the picker appears only when at least one other
        // language is given.
        ArrayList<String> languages = new ArrayList<>();
        languages.add("English");
        // Languages passed in the arguments take precedence; the activity's list is used only when
        // none are passed.
        ArrayList<String> given = (ArrayList<String>) arguments.get("languages");
        if (given == null) given = mAct.languages;
        if (given != null) {
            for (String language : given) {
                String name = languageName(language);
                // Different codes for the same language collapse to one entry, so ["ES", "es"]
                // becomes a single "Spanish" and the list reads ["English", "Spanish"].
                if (name != null && !languages.contains(name)) languages.add(name);
            }
        }

        // With the app in one language there is nothing to choose.
        if (languages.size() < 2) {
            findViewById(R.id.settings_language_container).setVisibility(View.GONE);
            return;
        }

        final Spinner spinner = findViewById(R.id.settings_language);
        final ArrayAdapter<String> adapter = new ArrayAdapter<>(mAct, android.R.layout.simple_spinner_item, languages);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        // A stored name missing from the list gives -1, and Math.max falls back to position 0,
        // "English".
        int current = languages.indexOf(mAct.getPreferences().getString("current_language", "English"));
        spinner.setSelection(Math.max(current, 0));
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                mAct.getPreferences().edit().putString("current_language", adapter.getItem(position)).apply();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * The manifest names a language by name or by code (SPA, es, ...); pages read it by name.
     */
    private static String languageName(String language) {
        if (language == null || language.trim().isEmpty()) return null;
        String l = language.trim();
        // Upper-casing the trimmed value lets "es", "Es" and " ES " all match the same case; an
        // unrecognised value is returned trimmed with its own casing, so "German" stays "German".
        switch (l.toUpperCase(Locale.ENGLISH)) {
            case LanguageManager.ENGLISH:
            case "EN":
            case "ENGLISH":
                return "English";
            case LanguageManager.SPANISH:
            case "ES":
            case "SPANISH":
                return "Spanish";
            case LanguageManager.FRENCH:
            case "FR":
            case "FRENCH":
                return "French";
            case LanguageManager.ITALIAN:
            case "IT":
            case "ITALIAN":
                return "Italian";
            default:
                return l;
        }
    }

    private void setupUnits() {
        String city = (String) arguments.get("city");
        TextView cityView = findViewById(R.id.settings_city);
        if (mAct.isNullOrEmpty(city)) {
            cityView.setVisibility(View.GONE);
        } else {
            cityView.setText("Weather for " + city);
        }

        final Spinner spinner = findViewById(R.id.settings_units);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(mAct, android.R.layout.simple_spinner_item, UNIT_LABELS);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        // A stored code that matches none of UNITS leaves the spinner at its first position,
        // "auto".
        String units = mAct.getPreferences().getString("units", "auto");
        for (int i = 0; i < UNITS.length; i++) {
            if (UNITS[i].equals(units)) spinner.setSelection(i);
        }
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                mAct.getPreferences().edit().putString("units", UNITS[position]).apply();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    private void setupTextSize() {
        final TextView value = findViewById(R.id.settings_text_size_value);
        SeekBar seekBar = findViewById(R.id.settings_text_size);
        seekBar.setMax(MAX_TEXT_SIZE - MIN_TEXT_SIZE);
        // The stored size is clamped into range before it sets the bar: 40 becomes 30 (progress
        // 20), 5 becomes 10 (progress 0), and the default 14 gives progress 4.
        int size = Math.min(Math.max(mAct.getPreferences().getInt("textSize", 14), MIN_TEXT_SIZE), MAX_TEXT_SIZE);
        seekBar.setProgress(size - MIN_TEXT_SIZE);
        value.setText("Text size: " + size);
        // The label is drawn at the chosen size itself, so it doubles as a live preview.
        value.setTextSize(size);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Converts progress back to a size in the 10 to 30 range; every step of a drag is
                // written to the preferences, not only the final one.
                int size = progress + MIN_TEXT_SIZE;
                value.setText("Text size: " + size);
                value.setTextSize(size);
                mAct.getPreferences().edit().putInt("textSize", size).apply();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Each of the four rows registered in onViewInflated has its own branch here; a view with
        // any other id does nothing.
        if (id == R.id.settings_notifications) {
            // Push 2.1 keeps its channels in PushFragment; push 3 in the registration wizard.
            if (getString(R.string.pushVersion).equals("2.1")) {
                mAct.fragmentCoordinator.newFragment(PushFragment.newInstance(mAct, new OCVArgs("title", "Notification Channels")));
            } else {
                mAct.displayWizard();
            }
        } else if (id == R.id.settings_feedback) {
            mAct.fragmentCoordinator.newFragment(DevFeedbackFragment.newInstance(mAct, new OCVArgs("title", "Feedback")));
        } else if (id == R.id.settings_log) {
            mAct.fragmentCoordinator.newFragment(LogFragment.newInstance(mAct, new OCVArgs("title", "Last Session Log")));
        } else if (id == R.id.settings_apps) {
            // The "vertical" argument is handed on unchanged and may be null when none was given.
            mAct.fragmentCoordinator.newFragment(VerticalsFragment.newInstance(new OCVArgs(
                    new SerialPair("title", "More Apps"),
                    new SerialPair("vertical", (String) arguments.get("vertical"))), mAct));
        }
    }

    /**
     * Without arguments (the bottom bar) the screen is titled "Settings".
     */
    public static BaseFragment newInstance(CoordinatorActivity act, OCVArgs args) {
        // A null args is replaced with an empty OCVArgs; a caller's own title is kept, and
        // "Settings" is added only when no title is present.
        if (args == null) args = new OCVArgs();
        if (args.getArguments().get("title") == null) args.getArguments().put("title", "Settings");

        BaseFragment fragment = new SettingsFragment();
        // The coordinator activity is attached before the fragment is returned, along with the
        // bundle that carries the args.
        fragment.setCoordinatorAct(act);
        Bundle bundle = new Bundle();
        bundle.putSerializable("args", args);
        fragment.setArguments(bundle);
        return fragment;
    }
}
