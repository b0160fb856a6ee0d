/*
 * Checks the Google Calendar feature (type "10"), whose url is a calendar id, against a served
 * events response at the calendar API path for that id. Event dates are computed from the current
 * time and formatted with the same patterns the list should show, so the expectations follow the
 * clock. The test checks that events are grouped under day headers in date order, that an event
 * far ahead is left out, and that the event dialog's add action starts a calendar intent.
 */
package com.norvario.core.forms;

import android.content.Intent;
import android.provider.CalendarContract;

import androidx.recyclerview.widget.RecyclerView;

import com.norvario.core.R;
import com.norvario.core.features.gcalendar.GCalendarFragment;
import com.norvario.core.manifest.ManifestActivity;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** Google Calendar (10): events of the calendar API grouped by day, the event dialog. */
public class GCalendarTest extends FeatureTest {

    /**
     * One day in milliseconds.
     */
    private static final long DAY = 86400000L;

    private static String day(long at) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(new Date(at));
    }

    private static String header(long at) {
        return new SimpleDateFormat("EEEE, MMMM dd", Locale.ENGLISH).format(new Date(at));
    }

    /**
     * An all-day event: only a start date and an end date one day later, which the list labels
     * "All day".
     */
    private static String event(String title, long at) {
        return "{\"htmlLink\":\"https://calendar.example/" + title + "\",\"summary\":\"" + title + "\",\"location\":\"Town Hall\","
                + "\"start\":{\"date\":\"" + day(at) + "\"},\"end\":{\"date\":\"" + day(at + DAY) + "\"}}";
    }

    @Test
    public void eventsOfTheWindowByDayWithTodayInPlace() throws Exception {
        long now = System.currentTimeMillis();
        // Served out of order: 400 days, 3 days and 1 day ahead.
        serve("www.googleapis.com/calendar/v3/calendars/town@example.org/events", "{\"items\":["
                + event("Far Off", now + 400 * DAY) + "," + event("Market", now + 3 * DAY) + "," + event("Concert", now + DAY) + "]}");
        ManifestActivity act = open("10", "town@example.org", null);
        GCalendarFragment f = shown(act, GCalendarFragment.class);
        RecyclerView list = f.getView().findViewById(R.id.google_calendar_list);
        waitFor("the events", () -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        List<String> shown = texts(laidOut(list));
        // Today's header comes first with a "Today" row labelled "All day", although no event is
        // served for today; Concert then Market follow in date order, each under its own day
        // header.
        assertEquals(Arrays.asList(header(now), "Today", "All day", header(now + DAY), "Concert", "All day",
                header(now + 3 * DAY), "Market", "All day"), shown);
        // The event 400 days out falls outside the shown window.
        assertFalse(shown.contains("Far Off"));

        click(row(list, "Concert"));
        tap(dialog(), "Add To My Calendar");
        Intent added = shadowOf(act).getNextStartedActivity();
        // The add action carries the event's summary as the calendar event title.
        assertEquals("Concert", added.getStringExtra(CalendarContract.Events.TITLE));
    }
}
