/*
 * Tests the event calendar against events served with epoch-second times, all set relative to the
 * current time. Each test opens the calendar, waits for the adapter and reads texts from a
 * laid-out list, where day headers are rows of their own between events. The detail screen is
 * reached by clicking an event row. It is checked for its images, its contact rows and the intents
 * its taps start. Events lacking a start or an end date are covered too.
 */
package com.norvario.core.forms;

import android.content.Intent;
import android.provider.CalendarContract;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.norvario.core.R;
import com.norvario.core.features.calendar.CalendarDetailFragment;
import com.norvario.core.features.calendar.CalendarFragment;
import com.norvario.core.manifest.ManifestActivity;

import org.junit.Test;

import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Event calendar (22): day headers, search, detail with its actions. */
public class CalendarTest extends FeatureTest {

    /**
     * Seconds in a day, matching the feed's second-based dates.
     */
    private static final long DAY = 86400;

    /**
     * The day header expected above a day's events, formatted in English and in the JVM's default
     * time zone. Seconds are multiplied by 1000 because Date takes milliseconds.
     */
    private static String header(long sec) {
        return new SimpleDateFormat("EEEE, MMMM d", Locale.ENGLISH).format(new Date(sec * 1000));
    }

    @Test
    public void eventsByDaySearchAndDetail() throws Exception {
        long now = System.currentTimeMillis() / 1000;
        // Parade is served first even though it is two days later, so the order seen on screen has
        // to come from sorting by start date.
        serve("cdn.content.example/feeds/cal.json", "[{\"title\":\"Parade\",\"startDate\":" + (now + 2 * DAY)
                + ",\"endDate\":" + (now + 2 * DAY + 3600) + ",\"address\":\"1 Main St\",\"phone\":[{\"name\":\"Desk\",\"number\":\"5551234\"}]},"
                + "{\"title\":\"Fair\",\"startDate\":" + now + ",\"endDate\":" + (now + 3600) + ",\"description\":\"Rides\"}]");
        ManifestActivity act = open("22", "https://cdn.content.example/feeds/cal.json", null);
        CalendarFragment f = shown(act, CalendarFragment.class);
        RecyclerView list = f.getView().findViewById(R.id.calendar_list);
        // Four rows: two day headers and two events.
        waitFor("the events", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 4);
        List<String> shown = texts(laidOut(list));
        // Expected order: today's header, Fair, the header two days on, then Parade.
        assertTrue(shown.toString(), shown.indexOf(header(now)) < shown.indexOf("Fair"));
        assertTrue(shown.toString(), shown.indexOf("Fair") < shown.indexOf(header(now + 2 * DAY)));
        assertTrue(shown.toString(), shown.indexOf(header(now + 2 * DAY)) < shown.indexOf("Parade"));

        type(f.getView().findViewById(R.id.search), "parade");
        // The condition is re-read on each check until Fair has been filtered out.
        waitFor("the search", () -> !texts(laidOut(list)).contains("Fair"));
        assertTrue(texts(list).contains("Parade"));

        click(row(list, "Parade"));
        CalendarDetailFragment d = shown(act, CalendarDetailFragment.class);
        waitForText(d.getView(), "1 Main St");
        // Tapping the date offers to add the event: an ACTION_INSERT intent carrying the title as
        // an extra.
        click(d.getView().findViewById(R.id.calendar_detail_date));
        Intent added = shadowOf(act).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT, added.getAction());
        assertEquals("Parade", added.getStringExtra(CalendarContract.Events.TITLE));
        click(d.getView().findViewById(R.id.calendar_detail_address));
        // The address goes into a geo query with its space encoded as %20.
        assertEquals("geo:0,0?q=1%20Main%20St", shadowOf(act).getNextStartedActivity().getDataString());
    }

    @Test
    public void anEventWithoutAStartDateDoesNotEmptyTheCalendar() throws Exception {
        long now = System.currentTimeMillis() / 1000;
        // Someday has no startDate. It must be left out while Fair and Parade stay listed.
        serve("cdn.content.example/feeds/cal.json", "[{\"title\":\"Fair\",\"startDate\":" + now + "},"
                + "{\"title\":\"Someday\"},{\"title\":\"Parade\",\"startDate\":" + (now + DAY) + "}]");
        ManifestActivity act = open("22", "https://cdn.content.example/feeds/cal.json", null);
        CalendarFragment f = shown(act, CalendarFragment.class);
        RecyclerView list = f.getView().findViewById(R.id.calendar_list);
        waitFor("the events", () -> list.getAdapter() != null && texts(laidOut(list)).contains("Parade"));
        assertTrue(texts(list).contains("Fair"));
        assertFalse(texts(list).contains("Someday"));
    }

    @Test
    public void detailShowsImagesAndCallsEmailsAndLinks() throws Exception {
        long now = System.currentTimeMillis() / 1000;
        // content is the served folder. The image is written where its url maps, host then path,
        // the same way the JSON paths are laid out.
        Files.createDirectories(content.resolve("cdn.content.example/images"));
        Files.write(content.resolve("cdn.content.example/images/fair.png"),
                Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg=="));
        // One event with an image, a phone, an email and a link, each list holding a single entry.
        serve("cdn.content.example/feeds/cal.json", "[{\"title\":\"Fair\",\"startDate\":" + now + ",\"endDate\":" + (now + 3600)
                + ",\"images\":[{\"large\":\"https://cdn.content.example/images/fair.png\"}],\"phone\":[{\"name\":\"Desk\",\"number\":\"5551234\"}],"
                + "\"email\":[{\"name\":\"Info\",\"email\":\"fair@county.example\"}],\"links\":[{\"link\":\"https://county.example/fair\"}]}]");
        ManifestActivity act = open("22", "https://cdn.content.example/feeds/cal.json", null);
        RecyclerView list = shown(act, CalendarFragment.class).getView().findViewById(R.id.calendar_list);
        waitFor("the events", () -> list.getAdapter() != null && texts(laidOut(list)).contains("Fair"));
        click(row(list, "Fair"));
        View d = shown(act, CalendarDetailFragment.class).getView();

        ViewPager pager = d.findViewById(R.id.calendar_detail_view_pager);
        assertEquals(View.VISIBLE, pager.getVisibility());
        // One image gives one page in the pager.
        assertEquals(1, pager.getAdapter().getCount());
        ImageView image = laidOut(pager).findViewById(R.id.image);
        // The picture loads asynchronously, so the wait is on the drawable appearing.
        waitFor("the picture", () -> image.getDrawable() != null);

        // Each contact group shows a heading and the entry's name, or the url itself for links.
        assertTrue(texts(laidOut(d)).containsAll(java.util.Arrays.asList("Phone", "Desk", "Email", "Info", "Links", "https://county.example/fair")));
        tap(d, "Desk");
        // Taps are expected to dial through tel, mail through mailto and open links with
        // ACTION_VIEW.
        assertEquals("tel:5551234", shadowOf(act).getNextStartedActivity().getDataString());
        tap(d, "Info");
        Intent mail = shadowOf(act).getNextStartedActivity();
        assertEquals("mailto", mail.getData().getScheme());
        assertEquals("fair@county.example", mail.getData().getSchemeSpecificPart());
        tap(d, "https://county.example/fair");
        Intent link = shadowOf(act).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://county.example/fair", link.getDataString());
    }

    @Test
    public void anEventWithoutAnEndShowsNoEndIn1970() throws Exception {
        long now = System.currentTimeMillis() / 1000;
        // No endDate is served: a missing end read as 0 would show a 1970 date.
        serve("cdn.content.example/feeds/cal.json", "[{\"title\":\"Fair\",\"startDate\":" + now + "}]");
        ManifestActivity act = open("22", "https://cdn.content.example/feeds/cal.json", null);
        RecyclerView list = shown(act, CalendarFragment.class).getView().findViewById(R.id.calendar_list);
        waitFor("the events", () -> list.getAdapter() != null && texts(laidOut(list)).contains("Fair"));
        click(row(list, "Fair"));
        android.widget.TextView date = shown(act, CalendarDetailFragment.class).getView().findViewById(R.id.calendar_detail_date);
        // The detail date is expected to start with the start day, written as the full month name,
        // a two-digit day and the year.
        String day = new SimpleDateFormat("MMMM dd, yyyy", Locale.ENGLISH).format(new Date(now * 1000));
        assertTrue(date.getText().toString(), date.getText().toString().startsWith(day) && !date.getText().toString().contains("1970"));
    }
}
