/*
 * Builds three checkbox spinner adapters for the map screen, one each for filters, pin types and
 * tags. Callers chain the setters to supply data, a layout and a change listener, then call a
 * generate method. Each adapter shows one checkable row per item in its dropdown and, in the
 * closed spinner, a count of checked items. Ticking a box writes the checked flag back into the
 * model object, runs the shared listener and refreshes the adapter, so the count stays current.
 */
package com.norvario.core.features.map_2;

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
import com.norvario.core.models.OCVMap;
import com.norvario.core.transactions.Delegate;

import java.util.HashMap;
import java.util.Vector;

/**
 * The generated adapters keep reading these fields after they are built, so the factory's state
 * outlives the generate call.
 */
public class MapFilterSpinnerFactory {

    /**
     * These start empty rather than null, so calling a generate method without data gives an empty
     * spinner.
     */
    private Vector<OCVMap.Filter>   filters = new Vector<>();
    private Vector<OCVMap.Tag>      tags = new Vector<>();
    private Vector<OCVMap.PinType>  types = new Vector<>();
    private Context context;
    private int layoutId;

    /**
     * Shared by all three adapters and may stay null, in which case a toggle only refreshes the
     * view.
     */
    private Delegate listener;

    public MapFilterSpinnerFactory(Context context) {

        this.context = context;

    }

    /**
     * Passed to ArrayAdapter's constructor, while the overridden view methods inflate the rows
     * from check_spinner_item.
     */
    public MapFilterSpinnerFactory setLayoutId(int layoutId) {
        this.layoutId = layoutId;
        return this;
    }

    public MapFilterSpinnerFactory setFilters(Vector<OCVMap.Filter> filters) {
        this.filters = filters;
        return this;
    }

    public MapFilterSpinnerFactory setTypes(HashMap<String, OCVMap.PinType> types) {
        // Only the map's values are kept, copied into a new Vector in HashMap iteration order,
        // which is undefined, so spinner order can differ from insertion order.
        this.types = new Vector<>(types.values());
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
     * The ArrayAdapter is backed by the filters vector present now, while the row views read the
     * factory's field. Set filters before this call and don't replace them afterward, or positions
     * can point into a different list.
     */
    public ArrayAdapter<OCVMap.Filter> generateFilter() {
        return new ArrayAdapter<OCVMap.Filter>(context, layoutId, filters) {

            // Builds a fresh row on every call without reusing convertView; position is final so
            // the checkbox listener writes back to the same list entry.
            public View getCustomView(final int position, ViewGroup parent) {
                LayoutInflater f = LayoutInflater.from(context);
                View cv = f.inflate(R.layout.check_spinner_item, parent, false);
                final CheckBox cb = cv.findViewById(R.id.spinner_checkbox);
                if (cb != null) {
                    // The box is checked before the listener is attached, so setting its initial
                    // state does not fire the callback.
                    cb.setChecked(filters.get(position).getChecked());
                    cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            filters.get(position).setChecked(isChecked);
                            if (listener != null) {
                                listener.execute();
                            }
                            // Redraws the spinner so the closed view's count shows the new state.
                            notifyDataSetChanged();
                        }
                    });
                }
                TextView tv = cv.findViewById(R.id.spinner_text);
                tv.setText(filters.get(position).getName());
                return cv;
            }
            @Override
            public View getDropDownView(int position, View convertView,
                                        ViewGroup parent) {
                getCustomView(position, parent).setBackgroundColor(Color.WHITE);
                return getCustomView(position, parent);
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // The closed spinner reuses the row layout, hides the checkbox and replaces the
                // name with a count of checked filters.
                View v = getCustomView(position, parent);
                CheckBox checkbox = v.findViewById(R.id.spinner_checkbox);
                checkbox.setVisibility(View.GONE);
                TextView text = v.findViewById(R.id.spinner_text);
                int numSelected = 0;
                for (OCVMap.Filter filter: filters) {
                    numSelected += filter.getChecked() ? 1 : 0;
                }
                // Plural by count: 1 gives "1 item selected", while 0 and 3 give "0 items
                // selected" and "3 items selected".
                text.setText(numSelected + " item" + (numSelected == 1 ? "" : "s") + " selected");
                return v;
            }
        };
    }


    public ArrayAdapter<OCVMap.PinType> generateType() {
        // Same pattern as generateFilter, over the pin types, whose order follows the list built
        // in setTypes.
        return new ArrayAdapter<OCVMap.PinType>(context, layoutId, types) {

            public View getCustomView(final int position, ViewGroup parent) {
                LayoutInflater f = LayoutInflater.from(context);
                View cv = f.inflate(R.layout.check_spinner_item, parent, false);
                final CheckBox cb = cv.findViewById(R.id.spinner_checkbox);
                if (cb != null) {
                    cb.setChecked(types.get(position).getChecked());
                    cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            types.get(position).setChecked(isChecked);
                            if (listener != null) {
                                listener.execute();
                            }
                            notifyDataSetChanged();
                        }
                    });
                }
                TextView tv = cv.findViewById(R.id.spinner_text);
                tv.setText(types.get(position).getName());
                return cv;
            }
            @Override
            public View getDropDownView(int position, View convertView,
                                        ViewGroup parent) {
                getCustomView(position, parent).setBackgroundColor(Color.WHITE);
                return getCustomView(position, parent);
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = getCustomView(position, parent);
                // Unlike the filter adapter, this closed view gets a white background.
                v.setBackgroundColor(Color.WHITE);
                CheckBox checkbox = v.findViewById(R.id.spinner_checkbox);
                checkbox.setVisibility(View.GONE);
                TextView text = v.findViewById(R.id.spinner_text);
                int numSelected = 0;
                for (OCVMap.PinType type: types) {
                    numSelected += type.getChecked() ? 1 : 0;
                }
                text.setText(numSelected + " item" + (numSelected == 1 ? "" : "s") + " selected");
                return v;
            }
        };
    }


    public ArrayAdapter<OCVMap.Tag> generateTag() {
        // Same pattern again over the tags, backed by the tags vector present when this is called.
        return new ArrayAdapter<OCVMap.Tag>(context, layoutId, tags) {

            public View getCustomView(final int position, ViewGroup parent) {
                LayoutInflater f = LayoutInflater.from(context);
                View cv = f.inflate(R.layout.check_spinner_item, parent, false);
                final CheckBox cb = cv.findViewById(R.id.spinner_checkbox);
                if (cb != null) {
                    cb.setChecked(tags.get(position).getChecked());
                    cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            tags.get(position).setChecked(isChecked);
                            if (listener != null) {
                                listener.execute();
                            }
                            notifyDataSetChanged();
                        }
                    });
                }
                TextView tv = cv.findViewById(R.id.spinner_text);
                tv.setText(tags.get(position).getName());
                return cv;
            }
            @Override
            public View getDropDownView(int position, View convertView,
                                        ViewGroup parent) {
                getCustomView(position, parent).setBackgroundColor(Color.WHITE);
                return getCustomView(position, parent);
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = getCustomView(position, parent);
                v.setBackgroundColor(Color.WHITE);
                CheckBox checkbox = v.findViewById(R.id.spinner_checkbox);
                checkbox.setVisibility(View.GONE);
                TextView text = v.findViewById(R.id.spinner_text);
                int numSelected = 0;
                // Counts every checked tag in the list, not only the rows that are visible.
                for (OCVMap.Tag tag: tags) {
                    numSelected += tag.getChecked() ? 1 : 0;
                }
                text.setText(numSelected + " item" + (numSelected == 1 ? "" : "s") + " selected");
                return v;
            }
        };
    }
}
