/*
 * Robolectric tests of the digest feature. A served feed is shown in a dialog opened from the home
 * screen, a tapped row opens its detail, and the same feed fills a type-24 screen. openDigest
 * serves two entries, starts an app whose home has one digest item, taps that item and waits on
 * the main looper until the dialog's list has laid out both rows. It then taps the Road work row,
 * and the other tests continue from that detail.
 */
package com.norvario.core.content;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.norvario.core.R;
import com.norvario.core.dialog.OCVDialog;
import com.norvario.core.features.blog.NewsBlogFragment;
import com.norvario.core.features.digest.DigestDetailFragment;
import com.norvario.core.manifest.ManifestActivity;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DigestTest extends ContentTest {

    /** Taps a home item of type 17 on a served digest of two entries; its dialog lays out both rows. */
    private ManifestActivity openDigest(String blogID) throws Exception {
        // The first entry's blogIdentifier is the caller's blogID, so each test chooses which blog
        // "show all posts" opens; the second entry has no blogIdentifier.
        serve("api.feedhost.example/dynamic/digest/demoapp/eid1", "[{\"type\":1,\"origin\":1,\"epoch\":1700000000,\"title\":\"Road work\","
                + "\"summary\":\"Main St closed\",\"content\":\"<p>Main St closed</p>\",\"blogTitle\":\"News\",\"blogIdentifier\":\"" + blogID + "\"},"
                + "{\"type\":1,\"origin\":1,\"epoch\":1700000100,\"title\":\"Park opens\",\"summary\":\"Ribbon cutting\",\"content\":\"<p>Ribbon cutting</p>\"}]");
        ManifestActivity act = start(manifest("\"d\":{\"title\":\"Digest\",\"type\":\"17\",\"url\":\"eid1\"}",
                "\"layout\":[\"section1\"],\"menuType\":\"0\",\"build\":{\"zero\":[],\"one\":[\"d\"]}"));
        clickText(shown(act, com.norvario.core.manifest.ManifestFragment.class).getView(), "Digest");
        View dialog = OCVDialog.currentDialog.getWindow().getDecorView();
        RecyclerView rv = dialog.findViewById(R.id.digest_list);
        // Each attempt idles the looper for 20 ms; a second row with a height above zero shows
        // that both rows were measured, not just bound.
        waitFor("both rows laid out", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return rv.getChildCount() == 2 && rv.getChildAt(1).getHeight() > 0;
        });
        assertTrue(texts(rv).toString(), texts(rv).containsAll(Arrays.asList("Road work", "Park opens")));
        // Row order is not assumed: the Road work row is tapped at whichever position it ended up
        // in.
        click(row(rv, texts(row(rv, 0)).contains("Road work") ? 0 : 1));
        return act;
    }

    @Test
    public void aDigestRowOpensItsDetail() throws Exception {
        // With a plain id of 123, only the detail's title is checked.
        DigestDetailFragment f = shown(openDigest("123"), DigestDetailFragment.class);
        waitForText(f.getView(), "Road work");
    }

    @Test
    public void showAllPostsOpensAnHttpsBlogAsItIs() throws Exception {
        // One post is served, and the test waits for exactly one row in the blog list.
        serve("blogs/blog_news.json", "[" + post("p1", "First post", "<p>x</p>", 1700000000L, "[]") + "]");
        ManifestActivity act = openDigest("https://cdn.content.example/feeds/blog_news.json");
        DigestDetailFragment f = shown(act, DigestDetailFragment.class);
        // digest_option_1 is the show-all-posts button.
        click(f.getView().findViewById(R.id.digest_option_1));
        NewsBlogFragment blog = shown(act, NewsBlogFragment.class);
        waitFor("the posts", () -> count(list(blog.getView(), R.id.different_blog_recycler_small)) == 1);
    }

    @Test
    public void aDigestFeatureShowsTheDigestInItsScreen() throws Exception {
        serve("api.feedhost.example/dynamic/digest/demoapp/eid1", "[{\"type\":1,\"origin\":1,\"epoch\":1700000000,\"title\":\"Road work\","
                + "\"summary\":\"Main St closed\"}]");
        // Type 24 shows the digest in its own screen rather than a dialog; one entry is enough.
        ManifestActivity act = open("\"type\":\"24\",\"url\":\"eid1\"");
        waitForText(shown(act, com.norvario.core.features.social_media.SocialMediaComboFragment.class).getView(), "Road work");
    }

    @Test
    public void pullingToRefreshTheDigestShowsTheEntriesServedSince() throws Exception {
        serve("api.feedhost.example/dynamic/digest/demoapp/eid1", "[{\"type\":1,\"origin\":1,\"epoch\":1700000000,\"title\":\"Road work\","
                + "\"summary\":\"Main St closed\"}]");
        ManifestActivity act = open("\"type\":\"24\",\"url\":\"eid1\"");
        View screen = shown(act, com.norvario.core.features.social_media.SocialMediaComboFragment.class).getView();
        waitForText(screen, "Road work");
        // The feed is served again with a different entry, so seeing that entry proves the refresh
        // fetched again.
        serve("api.feedhost.example/dynamic/digest/demoapp/eid1", "[{\"type\":1,\"origin\":1,\"epoch\":1700000200,\"title\":\"Library hours\","
                + "\"summary\":\"Open until eight\"}]");
        SwipeRefreshLayout swipe = screen.findViewById(R.id.digest_refresh);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(swipe, "mListener")).onRefresh();
        waitForText(screen, "Library hours");
    }

    @Test
    public void sharingAfterSteppingToTheNextEntrySharesThatEntry() throws Exception {
        ManifestActivity act = openDigest("123");
        DigestDetailFragment f = shown(act, DigestDetailFragment.class);
        waitForText(f.getView(), "Road work");
        // Steps to the second entry; sharing must then use that entry, not the one first opened.
        click(f.getView().findViewById(R.id.digest_next));
        waitForText(f.getView(), "Park opens");
        Toolbar bar = act.findViewById(R.id.toolbar);
        waitFor("the share item", () -> bar.getMenu().findItem(R.id.menu_share) != null);
        bar.getMenu().performIdentifierAction(R.id.menu_share, 0);
        // The started activity is a chooser that wraps the send intent under EXTRA_INTENT; the
        // text is trimmed before it is compared.
        Intent send = shadowOf(act).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Park opens", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Ribbon cutting", send.getStringExtra(Intent.EXTRA_TEXT).trim());
    }
}
