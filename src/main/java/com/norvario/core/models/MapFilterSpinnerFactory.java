/*
 * Builds Android spinner adapters that show map filters, pin types and tags as a checklist. Each
 * generate method wraps one of the factory's lists in an ArrayAdapter. In the drop-down, each row
 * has a checkbox bound to that item's checked flag, while the closed spinner shows a count of
 * checked items. Ticking a box writes the flag back to the list item, runs the optional listener
 * and refreshes the adapter so the count updates. The fluent setters must run before the matching
 * generate call, since each adapter is built over the list held at that moment.
 */
package com.norvario.core.models;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.norvario.core.R;
import com.norvario.core.transactions.Delegate;

import java.util.Vector;

public class MapFilterSpinnerFactory {
    /**
     * Used both as the adapter's context and to obtain the LayoutInflater for every row.
     */
    private Context context;
    /**
     * Only handed to the ArrayAdapter constructor; the rows themselves are always inflated from
     * check_spinner_item.
     */
    private int layoutId;
    /**
     * The lists default to empty vectors, so a generate call without the matching setter yields an
     * adapter with no rows.
     */
    private Vector<OCVMap.Filter> filters = new Vector<>();
    private Vector<OCVMap.Tag> tags = new Vector<>();
    private Vector<OCVMap.PinType> types = new Vector<>();
    /**
     * May stay null; each checkbox callback tests for null before calling execute and reads this
     * field at click time, so a listener set after generating still fires.
     */
    private Delegate listener;

    public MapFilterSpinnerFactory(Context context) {
        this.context = context;
    }

    public MapFilterSpinnerFactory setLayoutId(int layoutId) {
        this.layoutId = layoutId;
        return this;
    }

    /**
     * Stores the caller's vector itself, so checkbox changes are written straight into it and are
     * visible to the caller.
     */
    public MapFilterSpinnerFactory setFilters(Vector<OCVMap.Filter> filters) {
        this.filters = filters;
        return this;
    }

    public MapFilterSpinnerFactory setTypes(Vector<OCVMap.PinType> types) {
        this.types = types;
        return this;
    }

    public MapFilterSpinnerFactory setListener(Delegate listener) {
        this.listener = listener;
        return this;
    }

    public MapFilterSpinnerFactory setTags(Vector<OCVMap.Tag> tags) {
        this.tags = tags;
        return this;
    }

    /**
     * The anonymous adapter reads the factory's filters field on every lookup, while its row count
     * comes from the vector passed here; replacing the list through setFilters afterwards would
     * make the two disagree, so set it first.
     */
    public ArrayAdapter<OCVMap.Filter> generateFilter() {
        return new ArrayAdapter<OCVMap.Filter>(context, layoutId, filters) {
            // Shared row builder for both the open list and the closed spinner; a fresh view is
            // inflated on every call.
            public View getCustomView(final int position, ViewGroup parent) {
                LayoutInflater inflater = LayoutInflater.from(context);
                View view = inflater.inflate(R.layout.check_spinner_item, parent, false);

                final CheckBox checkbox = view.findViewById(R.id.spinner_checkbox);
                if (checkbox != null) {
                    // The state is set before the listener is attached, so this initial setChecked
                    // does not report a change or run the listener.
                    checkbox.setChecked(filters.get(position).getChecked());
                    checkbox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            // position is captured per row, so each callback updates exactly the
                            // item its row was built for.
                            filters.get(position).setChecked(isChecked);
                            if (listener != null) {
                                listener.execute();
                            }

                            // Asks the spinner to redraw, which rebuilds the closed view through
                            // getView with the new checked count.
                            notifyDataSetChanged();

                        }
                    });
                }

                TextView textView = view.findViewById(R.id.spinner_text);
                textView.setText(filters.get(position)
                        .getName());

                return view;
            }

            @Override
            public View getDropDownView(int position, View convertView,
                                        ViewGroup parent) {
                // Drop-down rows keep their checkbox and name and get a white background.
                View view = getCustomView(position, parent);
                view.setBackgroundColor(Color.WHITE);
                return view;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // The closed spinner reuses the row layout but hides the checkbox and replaces the
                // name with a tally of the whole list.
                View view = getCustomView(position, parent);
                CheckBox checkBox = view.findViewById(R.id.spinner_checkbox);
                checkBox.setVisibility(View.GONE);

                TextView textView = view.findViewById(R.id.spinner_text);
                // Counts checked items; for example, flags true, false, true give 2, shown as "2
                // items selected", while exactly one gives "1 item selected" and none gives "0
                // items selected".
                int itemCount = 0;
                for (OCVMap.Filter note : filters) {
                    itemCount += note.getChecked() ? 1 : 0;
                }

                textView.setText(itemCount + " item" + (itemCount == 1 ? "" : "s") + " " + "selected");

                return view;

            }
        };
    }

    /**
     * Same structure as generateFilter, applied to the types list; here the closed view also gets
     * a white background.
     */
    public ArrayAdapter<OCVMap.PinType> generateType() {
        return new ArrayAdapter<OCVMap.PinType>(context, layoutId, types) {
            public View getCustomView(final int position, ViewGroup parent) {
                LayoutInflater inflater = LayoutInflater.from(context);
                View view = inflater.inflate(R.layout.check_spinner_item, parent, false);

                final CheckBox checkbox = view.findViewById(R.id.spinner_checkbox);
                if (checkbox != null) {
                    checkbox.setChecked(types.get(position).getChecked());
                    checkbox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            // Writes into the factory's current types vector, which is the one the
                            // adapter counts only if setTypes ran before generateType.
                            types.get(position).setChecked(isChecked);
                            if (listener != null) {
                                listener.execute();
                            }

                            notifyDataSetChanged();

                        }
                    });
                }

                TextView textView = view.findViewById(R.id.spinner_text);
                textView.setText(types.get(position)
                        .getName());
                return view;
            }

            @Override
            public View getDropDownView(int position, View convertView,
                                        ViewGroup parent) {
                View view = getCustomView(position, parent);
                view.setBackgroundColor(Color.WHITE);
                return view;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = getCustomView(position, parent);
                view.setBackgroundColor(Color.WHITE);
                CheckBox checkBox = view.findViewById(R.id.spinner_checkbox);
                checkBox.setVisibility(View.GONE);

                TextView textView = view.findViewById(R.id.spinner_text);
                int itemCount = 0;
                for (OCVMap.PinType note : types) {
                    itemCount += note.getChecked() ? 1 : 0;
                }

                textView.setText(itemCount + " item" + (itemCount == 1 ? "" : "s") + " " + "selected");

                return view;

            }
        };
    }

    /**
     * Same structure again over the tags list, with the same rule that setTags must come before
     * this call.
     */
    public ArrayAdapter<OCVMap.Tag> generateTag() {
        return new ArrayAdapter<OCVMap.Tag>(context, layoutId, tags) {
            public View getCustomView(final int position, ViewGroup parent) {
                LayoutInflater inflater = LayoutInflater.from(context);
                View view = inflater.inflate(R.layout.check_spinner_item, parent, false);

                final CheckBox checkbox = view.findViewById(R.id.spinner_checkbox);
                if (checkbox != null) {
                    checkbox.setChecked(tags.get(position).getChecked());
                    checkbox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            // As with the other lists, the flag changes on the shared Tag object,
                            // so any other holder of the tags vector sees it.
                            tags.get(position).setChecked(isChecked);
                            if (listener != null) {
                                listener.execute();
                            }

                            notifyDataSetChanged();

                        }
                    });
                }

                TextView textView = view.findViewById(R.id.spinner_text);
                textView.setText(tags.get(position)
                        .getName());

                return view;
            }

            @Override
            public View getDropDownView(int position, View convertView,
                                        ViewGroup parent) {
                View view = getCustomView(position, parent);
                view.setBackgroundColor(Color.WHITE);
                return view;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = getCustomView(position, parent);
                view.setBackgroundColor(Color.WHITE);
                CheckBox checkBox = view.findViewById(R.id.spinner_checkbox);
                checkBox.setVisibility(View.GONE);

                TextView textView = view.findViewById(R.id.spinner_text);
                int itemCount = 0;
                for (OCVMap.Tag note : tags) {
                    itemCount += note.getChecked() ? 1 : 0;
                }

                textView.setText(itemCount + " item" + (itemCount == 1 ? "" : "s") + " " + "selected");

                return view;

            }
        };
    }

}
