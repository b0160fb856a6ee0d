/*
 * Lists the calendar events of a feed with sticky section headers and a search box. onViewInflated
 * styles the search bar and calls build, which shows the loading state and asks CalendarParser for
 * the feed named by the "feed" argument; the results arrive through a ReturnDelegate, are copied
 * into the items field, and bind then installs the adapter, hooks the search box to its filter and
 * scrolls to the event starting nearest to now. If parsing fails the fragment pops itself and
 * shows a toast. Each item's style picks the row: -1 is an event, anything else a header; tapping
 * an event opens CalendarDetailFragment with that item.
 */
package com.norvario.core.features.calendar;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brandongogetap.stickyheaders.StickyLayoutManager;
import com.brandongogetap.stickyheaders.exposed.StickyHeaderHandler;
import com.norvario.core.R;
import com.norvario.core.base.BaseFragment;
import com.norvario.core.base.CoordinatorActivity;
import com.norvario.core.base.OCVFragment;
import com.norvario.core.base.QuickTextWatcher;
import com.norvario.core.base.recycler.BaseAdapter;
import com.norvario.core.base.recycler.BaseViewHolder;
import com.norvario.core.error.OCVLog;
import com.norvario.core.models.CalendarItem;
import com.norvario.core.parsers.CalendarParser;
import com.norvario.core.transactions.ReturnDelegate;
import com.norvario.core.utility.OCVArgs;
import com.norvario.core.utility.SerialPair;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

import net.steamcrafted.materialiconlib.MaterialDrawableBuilder;
import net.steamcrafted.materialiconlib.MaterialIconView;

public class CalendarFragment extends OCVFragment {

    /**
     * Null until the parser answers; bind, the closest-event search and the adapter all read this
     * list, so they must run after receive.
     */
    Vector<CalendarItem> items;
    RecyclerView calendarList;

    /**
     * Stores the OCVArgs under "args" and attaches the coordinator activity, the same pattern as
     * the detail screen.
     */
    public static BaseFragment newInstance(CoordinatorActivity mAct, OCVArgs e) {
        BaseFragment f = new CalendarFragment();
        f.setCoordinatorAct(mAct);

        Bundle a = new Bundle();
        a.putSerializable("args", e);
        f.setArguments(a);

        return f;
    }

    @Override
    public void onViewInflated() {
        LinearLayout searchBar = (LinearLayout) findViewById(R.id.searchBar);
        MaterialIconView searchIcon = (MaterialIconView) searchBar.findViewById(R.id.searchIcon);
        searchIcon.setIcon(MaterialDrawableBuilder.IconValue.TABLE_SEARCH);
        searchBar.setBackgroundColor(mAct.getNavBarColor());
        calendarList = (RecyclerView) findViewById(R.id.calendar_list);
        // Loading starts here; the list is filled only when the delegate's receive is called.
        build();
    }

    public void build() {
        mAct.startLoading();
        CalendarParser.parse(new ReturnDelegate<Vector<CalendarItem>>() {
            @Override
            public void receive(Vector<CalendarItem> calendarItems) {
                // Copies the parsed items into a fresh Vector owned by this fragment before
                // binding.
                items = new Vector<>();
                items.addAll(calendarItems);
                bind();
            }

            @Override
            public void error(String er) {
                // On failure the fragment removes itself from the back stack and tells the user,
                // so no empty list is left on screen.
                mAct.fragmentCoordinator.popBackStack(CalendarFragment.this);
                mAct.displayToast("There was an error getting the content. Check your internet connection and make sure your app is up-to-date.");
            }
        }, (String) arguments.get("feed"));
    }

    public void bind() {
        mAct.stopLoading();

        EditText mSearchBox = (EditText) findViewById(R.id.search);
        // Each call builds a new adapter and a new search listener from the current items.
        EventAdapter adapter = new EventAdapter(mAct, calendarList, items, -1);

        // The adapter doubles as the StickyHeaderHandler, so the layout manager takes its header
        // data from getAdapterData.
        StickyLayoutManager layoutManager = new StickyLayoutManager(getContext(),
                adapter);
        calendarList.setAdapter(adapter);
        calendarList.setLayoutManager(layoutManager);
        mSearchBox.addTextChangedListener(new QuickTextWatcher() {
            @Override
            public void onTextUpdated(String newText) {
                // Each change to the search text refilters the list with the whole current query.
                adapter.filter(newText);
            }
        });
        // getEventClosestToToday starts from items.get(0), which would throw on an empty list.
        if (!items.isEmpty()) {
            // The chosen event came from items itself, so indexOf finds it and the list opens at
            // that row.
            calendarList.scrollToPosition(items.indexOf(getEventClosestToToday()));
        }
    }

    /**
     * Linear scan keeping the item whose start is nearest now; an item with no start date is
     * replaced by whichever comes next. For example, with now at 1000 ms and items [header with no
     * date, A at 400, B at 1300], the header gives way to A (600 away), then B (300 away) wins.
     * Ties keep the earlier item because the comparison is strict, and if no item has a start date
     * the last one is returned.
     */
    private CalendarItem getEventClosestToToday() {
        // Using first event as starting point and compare it to all others. Use the one closest to now.
        CalendarItem closest = items.get(0);
        for (final CalendarItem event : items) {
            if (closest.getStartDate() != null && (event.getStartDate() == null || !isEventDateCloser(event, closest))) {
                continue;
            }
            closest = event;
        }
        return closest;
    }

    private boolean isEventDateCloser(final CalendarItem eventA, final CalendarItem eventB) {
        // Distance counts in both directions, so an event one hour past beats one two hours ahead.
        final long now = System.currentTimeMillis();
        return Math.abs(eventA.getStartDate().getTime() - now) < Math.abs(eventB.getStartDate().getTime() - now);
    }

    @Override
    public void setLayoutID() {
        layoutID = R.layout.calendar_frag;
    }

    @Override
    public void onClick(View view) {

    }

    /**
     * Event and header rows share one adapter; the item's style decides the layout, and the filter
     * and the sticky headers work on the same data.
     */
    private class EventAdapter extends BaseAdapter<EventHolder, CalendarItem> implements StickyHeaderHandler {
        public EventAdapter(Context c, RecyclerView rv, Vector<CalendarItem> items, int uniqueType) {
            super(c, rv, items, uniqueType);
        }

        @Override
        public int getItemViewType(int position) {
            // The item's style is used as the view type, so -1 inflates an event row and any other
            // value a section header.
            return items.get(position).getStyle();
        }

        @Override
        protected boolean inFilter(CalendarItem ci, String c) {
            // Case-insensitive substring match on title, description, address and month, each
            // compared in English lower case; null fields are skipped. An empty query matches any
            // item with at least one non-null field of these.
            return (ci.getTitle() != null && ci.getTitle().toLowerCase(Locale.ENGLISH).contains(c.toLowerCase(Locale.ENGLISH))) ||
                    (ci.getDescription() != null && ci.getDescription().toLowerCase(Locale.ENGLISH).contains(c.toLowerCase(Locale.ENGLISH))) ||
                    (ci.getAddress() != null && ci.getAddress().toLowerCase(Locale.ENGLISH).contains(c.toLowerCase(Locale.ENGLISH))) ||
                    (ci.getMonth() != null && ci.getMonth().toLowerCase(Locale.ENGLISH).contains(c.toLowerCase(Locale.ENGLISH)));
        }

        @Override
        protected EventHolder instantiateViewHolder(ViewGroup parent, int type) {
            // HeaderHolder extends EventHolder, so both layouts satisfy the EventHolder return
            // type.
            if (type == -1)
                return new EventHolder(LayoutInflater.from(mAct).inflate(R.layout.calendar_item, parent, false));
            else
                return new HeaderHolder(LayoutInflater.from(mAct).inflate(R.layout.section_header, parent, false));
        }

        @Override
        public void onBind(EventHolder vh, final CalendarItem ci, int i) {
            // Produces a leading comma, a short month name and a two-digit day, for appending to a
            // row; unlike the time formats it uses the default locale.
            SimpleDateFormat sdf = new SimpleDateFormat(", MMM dd");
            SimpleDateFormat endTimeFormat = new SimpleDateFormat("h:mm aa", Locale.ENGLISH);
            SimpleDateFormat startTimeFormat = new SimpleDateFormat("h:mm aa", Locale.ENGLISH);

            int type = ci.getStyle();
            switch (type) {
                case -1:
                    final EventHolder h = vh;

                    h.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Opens the detail screen with this item under "item"; the ad feed is
                            // forwarded only when extend is true, otherwise null is passed.
                            mAct.fragmentCoordinator.newFragment(CalendarDetailFragment.newInstance(mAct,
                                    new OCVArgs(
                                            new SerialPair("title", "Calendar Event"),
                                            new SerialPair("item", ci),
                                            new SerialPair("adFeed", extend ? (Serializable) arguments.get("adFeed") : null),
                                            new SerialPair("extend", extend))));
                        }
                    });

                    // Each field is bound in its own try block, so one failure is only logged and
                    // leaves the rest of the row filled.
                    try {
                        h.startTime.setText(startTimeFormat.format(ci.getStartTime()));
                    } catch (Exception e) {
                        OCVLog.d("OCV - Calendar Bind Error", "Could not buildLayout start time");
                    }
                    try {
                        // Both end views are shown or hidden on every bind; recycled rows would
                        // otherwise keep a previous event's end date or time.
                        if (ci.getEndDate() != null) {
                            h.endDate.setText(sdf.format(ci.getEndDate()));
                            h.endDate.setVisibility(View.VISIBLE);
                        } else
                            h.endDate.setVisibility(View.GONE);
                    } catch (Exception e) {
                        OCVLog.d("OCV - Calendar Bind Error", "Could not buildLayout end date");
                    }
                    try {
                        if (ci.getEndDate() != null) {
                            h.endTime.setText(" - " + endTimeFormat.format(ci.getEndTime()));
                            h.endTime.setVisibility(View.VISIBLE);
                        } else
                            h.endTime.setVisibility(View.GONE);
                    } catch (Exception e) {
                        OCVLog.d("OCV - Calendar Bind Error", "Could not buildLayout end time");
                    }
                    try {
                        h.title.setText(ci.getTitle());
                    } catch (Exception e) {
                        OCVLog.d("OCV - Calendar Bind Error", "Could not buildLayout title");
                    }
                    try {
                        // Tints the type marker by the colour name in getType().second; an unknown
                        // name leaves it white. SRC_ATOP paints the colour only where the drawable
                        // already has pixels, so the marker's shape is kept.
                        Drawable background = h.type.getBackground();
                        int c = Color.WHITE;
                        switch (ci.getType().second) {
                            case "blue":
                                c = Color.parseColor("#41788C");
                                break;
                            case "gray":
                                c = Color.parseColor("#8D9F9B");
                                break;
                            case "green":
                                c = Color.parseColor("#62BB35");
                                break;
                            case "yellow":
                                c = Color.parseColor("#EECC16");
                                break;
                            case "orange":
                                c = Color.parseColor("#FDAE33");
                                break;
                            case "red":
                                c = Color.parseColor("#E8384F");
                                break;
                            case "pink":
                                c = Color.parseColor("#EA4E9D");
                                break;
                            case "brown":
                                c = Color.parseColor("#8B4513");
                                break;
                            case "black":
                                c = Color.parseColor("#000000");
                                break;
                        }
                        background.setColorFilter(c, PorterDuff.Mode.SRC_ATOP);
                        h.type.setBackground(background);
                    } catch (Exception e) {
                        OCVLog.d("OCV - Calendar Bind Error", "Could not buildLayout type color");
                    }
                    break;
                default:
                    HeaderHolder hh = (HeaderHolder) vh;
                    try {
                        // The header text colour follows the "primary" preference (white by
                        // default): a light primary gives dark grey text, otherwise the primary
                        // itself. A string that can't be parsed throws, which is logged and leaves
                        // the title unset.
                        int headerBGColor = Color.parseColor(mAct.getPreferences().getString("primary", "#FFFFFF"));
                        if (mAct.isLightColor(headerBGColor)) {
                            hh.title.setTextColor(Color.DKGRAY);
                        } else {
                            hh.title.setTextColor(headerBGColor);
                        }
                        hh.title.setText(ci.getTitle());
                    } catch (Exception e) {
                        OCVLog.d("OCV - Calendar Bind Error", "Could not buildLayout title");
                    }
                    break;
            }

        }

        @Override
        public List<?> getAdapterData() {
            // Supplies the list the sticky header handler inspects.
            return items;
        }
    }

    /**
     * Event row views are looked up in bindViews rather than in the constructor.
     */
    private class EventHolder extends BaseViewHolder {
        TextView title, startTime, endDate, endTime;
        View type;

        EventHolder(final View itemView) {
            super(itemView);
        }

        @SuppressWarnings("ConstantConditions")
        @Override
        public void bindViews() {
            title = (TextView) itemView.findViewById(R.id.event_title);
            try {
                startTime = (TextView) itemView.findViewById(R.id.event_start_time);
                endDate = (TextView) itemView.findViewById(R.id.event_end_date);
                endTime = (TextView) itemView.findViewById(R.id.event_end_time);
                type = itemView.findViewById(R.id.event_type_bg);
            } catch (Exception e) {

            }
        }
    }

    private class HeaderHolder extends EventHolder {
        /**
         * Shadows EventHolder's title; the header branch of onBind casts to HeaderHolder, so it
         * sets this field.
         */
        TextView title;

        HeaderHolder(final View view) {
            super(view);
            // Assigned after super returns, so it points at the header layout's own title view.
            title = (TextView) view.findViewById(R.id.header_title_tv);
        }
    }
}
