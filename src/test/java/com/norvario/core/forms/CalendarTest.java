package com.norvario.core.forms;

import android.content.Intent;
import android.provider.CalendarContract;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.norvario.core.R;
import com.norvario.core.features.calendar.CalendarDetailFragment;
import com.norvario.core.features.calendar.CalendarFragment;
import com.norvario.core.manifest.ManifestActivity;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Event calendar (22): day headers, search, detail with its actions. */
public class CalendarTest extends FeatureTest {

    private static final long DAY = 86400;

    private static String header(long sec) {
        return new SimpleDateFormat("EEEE, MMMM d", Locale.ENGLISH).format(new Date(sec * 1000));
    }

    @Test
    public void eventsByDaySearchAndDetail() throws Exception {
        long now = System.currentTimeMillis() / 1000;
        serve("cdn.content.example/feeds/cal.json", "[{\"title\":\"Parade\",\"startDate\":" + (now + 2 * DAY)
                + ",\"endDate\":" + (now + 2 * DAY + 3600) + ",\"address\":\"1 Main St\",\"phone\":[{\"name\":\"Desk\",\"number\":\"5551234\"}]},"
                + "{\"title\":\"Fair\",\"startDate\":" + now + ",\"endDate\":" + (now + 3600) + ",\"description\":\"Rides\"}]");
        ManifestActivity act = open("22", "https://cdn.content.example/feeds/cal.json", null);
        CalendarFragment f = shown(act, CalendarFragment.class);
        RecyclerView list = f.getView().findViewById(R.id.calendar_list);
        waitFor("the events", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 4);
        List<String> shown = texts(laidOut(list));
        assertTrue(shown.toString(), shown.indexOf(header(now)) < shown.indexOf("Fair"));
        assertTrue(shown.toString(), shown.indexOf("Fair") < shown.indexOf(header(now + 2 * DAY)));
        assertTrue(shown.toString(), shown.indexOf(header(now + 2 * DAY)) < shown.indexOf("Parade"));

        type(f.getView().findViewById(R.id.search), "parade");
        waitFor("the search", () -> !texts(laidOut(list)).contains("Fair"));
        assertTrue(texts(list).contains("Parade"));

        click(row(list, "Parade"));
        CalendarDetailFragment d = shown(act, CalendarDetailFragment.class);
        waitForText(d.getView(), "1 Main St");
        click(d.getView().findViewById(R.id.calendar_detail_date));
        Intent added = shadowOf(act).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT, added.getAction());
        assertEquals("Parade", added.getStringExtra(CalendarContract.Events.TITLE));
        click(d.getView().findViewById(R.id.calendar_detail_address));
        assertEquals("geo:0,0?q=1%20Main%20St", shadowOf(act).getNextStartedActivity().getDataString());
    }

    @Test
    public void anEventWithoutAStartDateDoesNotEmptyTheCalendar() throws Exception {
        long now = System.currentTimeMillis() / 1000;
        serve("cdn.content.example/feeds/cal.json", "[{\"title\":\"Fair\",\"startDate\":" + now + "},"
                + "{\"title\":\"Someday\"},{\"title\":\"Parade\",\"startDate\":" + (now + DAY) + "}]");
        ManifestActivity act = open("22", "https://cdn.content.example/feeds/cal.json", null);
        CalendarFragment f = shown(act, CalendarFragment.class);
        RecyclerView list = f.getView().findViewById(R.id.calendar_list);
        waitFor("the events", () -> list.getAdapter() != null && texts(laidOut(list)).contains("Parade"));
        assertTrue(texts(list).contains("Fair"));
        assertFalse(texts(list).contains("Someday"));
    }
}
