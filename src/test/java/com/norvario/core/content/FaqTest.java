/*
 * Tests the FAQ feature against a served feed of three questions. The questions are listed in
 * order, a tapped row shows its answer, the search narrows the list, and the list survives the
 * feed's removal. openFaq serves the feed and opens a type-35 feature; rows waits until the list
 * has items.
 */
package com.norvario.core.content;

import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.norvario.core.R;
import com.norvario.core.features.faq.FAQFragment;
import com.norvario.core.manifest.ManifestActivity;

import org.junit.Test;

import java.nio.file.Files;

import static org.junit.Assert.assertEquals;

/**
 * FAQ feeds are RTJB urls (…/rtjb/<app>/<file>, served from cdn.content.example): BlogController
 * rebuilds any other url on the vendor's own CDN host, which the tests do not reach.
 */
public class FaqTest extends ContentTest {

    /**
     * A type-35 feature with no subtypes, pointed at the served feed's url.
     */
    private static final String FAQ = "\"type\":\"35\",\"subtypes\":[],\"url\":\"https://cdn.content.example/feeds/rtjb/demo/faq.json\"";

    private ManifestActivity openFaq() throws Exception {
        // The third question is written out raw with no content, so the list has to handle an
        // entry with no answer.
        serve("cdn.content.example/feeds/rtjb/demo/faq.json", "[" + post("q1", "How do I pay a ticket?", "<p>Online at the clerk</p>", 1, "[]")
                + "," + post("q2", "Where is the jail?", "<p>Main St</p>", 2, "[]")
                + ",{\"_id\":{\"$id\":\"q3\"},\"title\":\"When is the office open?\",\"date\":{\"sec\":3},\"link\":\"\"}]");
        return open(FAQ);
    }

    private static RecyclerView rows(ManifestActivity act) {
        FAQFragment f = shown(act, FAQFragment.class);
        waitFor("the questions", () -> count(list(f.getView(), R.id.faq_rv)) > 0);
        return list(f.getView(), R.id.faq_rv);
    }

    @Test
    public void questionsExpandAndAreSearched() throws Exception {
        RecyclerView rv = rows(openFaq());
        assertEquals(3, count(rv));
        assertEquals("[How do I pay a ticket?, Where is the jail?, When is the office open?]", texts(rv).toString());
        android.view.View answer = row(rv, 0).findViewById(R.id.wv_faq_desc);
        click(row(rv, 0));
        assertEquals(android.view.View.VISIBLE, answer.getVisibility());

        ((EditText) rv.getRootView().findViewById(R.id.search)).setText("clerk");
        waitFor("the search", () -> count(rv) == 1);
        ((EditText) rv.getRootView().findViewById(R.id.search)).setText("office");
        assertEquals("[When is the office open?]", texts(list(rv.getRootView(), R.id.faq_rv)).toString());
    }

    @Test
    public void theListIsShownFromTheCacheWhenTheFeedIsGone() throws Exception {
        rows(openFaq());
        // The served file is deleted, so after the relaunch the questions can only come from what
        // the first run kept.
        Files.delete(content.resolve("cdn.content.example/feeds/rtjb/demo/faq.json"));
        RecyclerView rv = rows(launch());
        assertEquals("[How do I pay a ticket?, Where is the jail?, When is the office open?]", texts(rv).toString());
    }
}
