/*
 * Checks that page features (type 2) show the post wrapped under data in the served JSON. It also
 * checks that the sheriff subtype lays that content out as separate name and county fields.
 */
package com.norvario.core.content;

import android.widget.TextView;

import com.norvario.core.R;
import com.norvario.core.features.page.PageFragment;
import com.norvario.core.features.page.PageSheriffFragment;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class PageTest extends ContentTest {

    @Test
    public void aPageShowsItsTitle() throws Exception {
        serve("cdn.content.example/public/pages/about.json", "{\"data\":" + post("a", "About Us", "<p>Hi</p>", 1700000000L, "[]") + "}");
        PageFragment f = shown(open("\"type\":\"2\",\"url\":\"https://cdn.content.example/public/pages/about.json\""), PageFragment.class);
        waitForText(f.getView(), "About Us");
    }

    @Test
    public void theSheriffPageSplitsNameAndCounty() throws Exception {
        // The \\n in the Java string reaches the JSON as an escaped newline. The expected split
        // shows Sheriff Doe as the name and puts Demo County in sheriff_county.
        serve("cdn.content.example/public/pages/sheriff.json", "{\"data\":" + post("s", "Welcome",
                "<b>Sheriff Doe</b><br>Demo County</b>\\n<p>Serving since 1990</p>", 1700000000L, "[]") + "}");
        PageSheriffFragment f = shown(open("\"type\":\"2\",\"subtypes\":[\"sheriffsWelcomeLayout\"],"
                + "\"url\":\"https://cdn.content.example/public/pages/sheriff.json\""), PageSheriffFragment.class);
        waitForText(f.getView(), "Sheriff Doe");
        assertEquals("Demo County", ((TextView) f.getView().findViewById(R.id.sheriff_county)).getText().toString());
    }
}
