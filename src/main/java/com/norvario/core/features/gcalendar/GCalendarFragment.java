package com.norvario.core.features.gcalendar;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norvario.core.R;
import com.norvario.core.base.BaseFragment;
import com.norvario.core.base.CoordinatorActivity;
import com.norvario.core.base.OCVFragment;
import com.norvario.core.base.recycler.BaseAdapter;
import com.norvario.core.base.recycler.BaseViewHolder;
import com.norvario.core.dialog.DialogItem;
import com.norvario.core.dialog.OCVDialog;
import com.norvario.core.features.webview.WebviewFragment;
import com.norvario.core.models.CalendarItem;
import com.norvario.core.parsers.GCalendarParser;
import com.norvario.core.transactions.Delegate;
import com.norvario.core.transactions.ReturnDelegate;
import com.norvario.core.utility.OCVArgs;
import com.norvario.core.utility.SerialPair;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Vector;

/**
 * The Google Calendar Feature pulls events from a Google calendar feed and displays them in the app, so events
 * posted to the calendar show up without updating the app.
 */
public class GCalendarFragment extends OCVFragment {

    //Store the number of months to scroll backwards/ forwards
    private int monthsDelta = 24;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);
    }

    /**
     * Inflate the view and parse the GCalendar. Display the information in a Recycler View so that the information will
     * be organized
     */
    @Override
    public void onViewInflated() {

        //Create the request URL
        final String feedURL = "https://www.googleapis.com/calendar/v3/calendars/"+ arguments.get("feed") +"/events?key=YOUR_API_KEY&singleEvents=true&orderBy=startTime&maxResults=2500";

        //Pull the months delta
        if(arguments.get("delta") != null){
            // The "delta" argument must be an Integer; any other type throws ClassCastException at
            // this cast.
            monthsDelta = (int)arguments.get("delta");

            // A non-positive delta falls back to 12 months; an odd one is rounded up so the window
            // splits evenly, e.g. 5 becomes 6, giving 3 months back and 3 forward.
            if(monthsDelta <= 0){
                monthsDelta = 12;
            }else if(monthsDelta%2 != 0){
                monthsDelta++;
            }
        }

        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);

        calendar.setTime(new Date());
        // Moves back half the window from today, e.g. with the default 24 the start date is 12
        // months ago.
        calendar.add(Calendar.MONTH, 0-(monthsDelta/2));
        String startDate = sdf.format(calendar.getTime());

        // Adds the full delta from the already shifted start, so the end lands half the window
        // after today, e.g. 12 months ahead with the default 24.
        calendar.add(Calendar.MONTH, (monthsDelta));
        String endDate = sdf.format(calendar.getTime());

        //Add the max results and update min/ max dates of results to the requests URL
        final String todayURL = "&orderBy=startTime&maxResults=2500&timeMin="+startDate+"T03:16:00-0600&timeMax="+endDate+"T03:16:00-0600";

        // The request URL is the feed URL with the date window appended; orderBy and maxResults
        // appear twice in the combined URL.
        GCalendarParser.parse(new ReturnDelegate<Vector<CalendarItem>>() {
            @Override
            public void receive(final Vector<CalendarItem> calendarItems) {

                //Scroll the gcalendar list to the current item
                int itemIndex = 0;
                // Picks the first event whose end is still in the future; if none qualifies, or
                // the list is empty, the list stays at position 0. This relies on the feed being
                // ordered by start time.
                for(int x = 0; x < calendarItems.size(); x++){
                    // Items without an end date, such as section headers, are skipped so they are
                    // never chosen as the scroll target.
                    if(calendarItems.get(x).getEndDate() != null && new Date().compareTo(calendarItems.get(x).getEndDate()) < 0){
                        itemIndex = x;
                        break;
                    }
                }


                RecyclerView gcalList = findViewById(R.id.google_calendar_list);
                LinearLayoutManager llm = new LinearLayoutManager(mAct);
                gcalList.setLayoutManager(llm);

                final int finalItemIndex = itemIndex;
                // Creating the adapter is enough to attach it; the instance is not kept, so
                // BaseAdapter is expected to bind itself to gcalList.
                new BaseAdapter<GCalendarViewHolder, CalendarItem>(mAct, gcalList, calendarItems, R.layout.gcal_item) {
                    @Override
                    public int getItemViewType(int position) {
                        // The item's style doubles as the view type, so instantiateViewHolder sees
                        // the same value used in onBind.
                        return items.get(position).getStyle();
                    }

                    /**
                     * Instantiate the view holder from the interface class
                     */
                    @Override
                    protected GCalendarViewHolder instantiateViewHolder(ViewGroup parent, int viewType) {
                        // Only style -1 gets the event row layout; every other style is inflated
                        // as a section header, even though onBind treats only style 2 as a header.
                        if(viewType == -1){
                            return new GCalendarViewHolder(LayoutInflater.from(mAct).inflate(R.layout.gcal_item, parent, false));
                        }else{
                            return new GCalendarViewHolder(LayoutInflater.from(mAct).inflate(R.layout.section_header, parent, false));
                        }
                    }

                    /**
                     * When the holder is bound to the content, display the content and define what happens when the
                     * user clicks on the item
                     */
                    @Override
                    public void onBind(GCalendarViewHolder holder, final CalendarItem item, int position) {

                        //Format data that will be used within all of the views
                        SimpleDateFormat date_format = new SimpleDateFormat("hh:mm aa", Locale.ENGLISH);

                        //An OCV Dialog will be opened if the style is not a header
                        if(item.getStyle() != 2){

                            //Define the on click of the item
                            holder.itemView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    //Create a new dialog which will display the event information
                                    OCVDialog.createDialog(mAct, new OCVArgs(
                                            new SerialPair<>("title", item.getDescription())),
                                            detailView(item));
                                }
                            });

                            //If there is an end date with a different time than the start
                            if(item.getEndDate() != null && !date_format.format(item.getEndDate()).equals(date_format.format(item.getStartDate()))){
                                // The start and end times are compared as formatted "hh:mm aa"
                                // strings, so two times in the same minute count as equal.
                                holder.time.setText(date_format.format(item.getStartDate()) + " - " + date_format.format(item.getEndDate()));
                            }

                            //Otherwise display "All day"
                            else{
                                // An event shown as "All day" is one with no end date or whose end
                                // time formats the same as its start.
                                holder.time.setText("All day");
                            }

                            holder.title.setText(item.getTitle());
                        }

                        //Will display only the month header
                        else{
                            // Header rows only set headerTitle; title and time are left untouched
                            // for this layout.
                            holder.headerTitle.setText(item.getTitle());                        }
                    }

                };

                //Scroll to the next incoming event / current event
                gcalList.scrollToPosition(finalItemIndex);
            }

            // Errors are ignored, so on failure the list is simply never populated.
            @Override
            public void error(String error) {

            }
        },feedURL+ todayURL);
    }

    /**
     * Define the components to the detail view for the dialog
     */
    private DialogItem[] detailView(final CalendarItem item){
        //Define each click button
        return new DialogItem[]{

                //Open directions to the event address
                new DialogItem("Open in Maps", new Delegate() {
                    @Override
                    public void execute() {

                        //Open directions in the location
                        mAct.transactionCoordinator.getDirections(item.getAddress());
                    }
                }),

                new DialogItem("Add To My Calendar", new Delegate() {
                    @Override
                    public void execute() {

                        //Add the specific event to the user's calendar
                        mAct.transactionCoordinator.addCalendarEvent(item);
                    }
                }),

                //Share the event
                new DialogItem("Share Event", new Delegate() {
                    @Override
                    public void execute() {
                        // Dates are joined with Date.toString(), and a null end date shows up as
                        // the text "null".
                        mAct.share(item.getTitle()+'\n'+item.getDescription()+'\n'+item.getStartDate()+" - "+item.getEndDate());
                    }
                }),

                new DialogItem("Open in Browser", new Delegate() {
                            @Override
                            public void execute() {

                                //Open the webview with the URL of the event
                                mAct.fragmentCoordinator.newFragment(

                                        //To launch a view, the address must be passed to the fragment through arguments
                                        WebviewFragment.newInstance(mAct, new OCVArgs(new SerialPair<>("title", "Event"),
                                                new SerialPair("link", item.getHtmlLink()),
                                                new SerialPair("ads", extend),
                                                new SerialPair("extend", extend)
                                                )));
                            }
                        })};
    }

    @Override
    public void setLayoutID() {
        layoutID = R.layout.gcal_frag;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

    }

    /**
     * Initiate a new instance of the fragment while using the arguments
     */
    public static BaseFragment newInstance(CoordinatorActivity mAct, OCVArgs args) {
        BaseFragment fragment = new GCalendarFragment();

        //Set the coordinator Activity
        fragment.setCoordinatorAct(mAct);
        // The OCVArgs are wrapped under the "args" key, which OCVFragment reads back as its
        // arguments.
        Bundle arguments = new Bundle();
        arguments.putSerializable("args", args);

        //set the arguments to be used in OCV Fragment
        fragment.setArguments(arguments);

        return fragment;
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * View holder is used for the recycler view so that each item will be able to be bound to a certain layout view
     */
    private class GCalendarViewHolder extends BaseViewHolder {

        /**
         * Not every layout holds all three views, so fields missing from the inflated layout stay
         * whatever findViewById returns for a missing id.
         */
        TextView title, time, headerTitle;

        public GCalendarViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void bindViews() {
            title = findViewById(R.id.gcal_title);
            time = findViewById(R.id.gcal_time);
            headerTitle = findViewById(R.id.header_title_tv);
        }
    }
}
