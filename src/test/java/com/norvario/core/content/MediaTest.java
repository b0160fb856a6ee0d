/*
 * Checks the gallery and the YouTube playlist features with served JSON. Each test opens the app
 * to one feature and waits for its list to fill. It then drives a search or a tap and checks the
 * fragment or intent that follows. A gallery whose file is missing must still stop the spinner.
 */
package com.norvario.core.content;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norvario.core.R;
import com.norvario.core.features.gallery.GalleryDetailFragment;
import com.norvario.core.features.gallery.GalleryFragment;
import com.norvario.core.features.youtube_playlist.YouTubePlaylistFragment;
import com.norvario.core.manifest.ManifestActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class MediaTest extends ContentTest {

    /**
     * One gallery entry with a fixed date and one category. Its large image url ends in the title,
     * so entries can be told apart.
     */
    private static String photo(String title, String category) {
        return "{\"title\":\"" + title + "\",\"date\":1700000000,\"categories\":[\"" + category + "\"],"
                + "\"image\":{\"small\":\"https://cdn.content.example/s.png\",\"large\":\"https://cdn.content.example/" + title + ".png\"}}";
    }

    @Test
    public void theGalleryIsSearchedByCategoryAndATileOpensItsDetail() throws Exception {
        // The payload holds two entries plus the list of category names.
        serve("cdn.content.example/public/gallery.json", "{\"entries\":[" + photo("Lake", "parks") + "," + photo("Court", "buildings")
                + "],\"categories\":[\"parks\",\"buildings\"]}");
        ManifestActivity act = open("\"type\":\"26\",\"url\":\"https://cdn.content.example/public/gallery.json\"");
        GalleryFragment f = shown(act, GalleryFragment.class);
        waitFor("the photos", () -> count(list(f.getView(), R.id.gallery_recycler)) == 2);
        ((EditText) f.getView().findViewById(R.id.search)).setText("build");
        RecyclerView rv = list(f.getView(), R.id.gallery_recycler);
        // rv is the same RecyclerView, and count reads its adapter without needing a fresh layout.
        waitFor("the search", () -> count(rv) == 1);
        click(list(f.getView(), R.id.gallery_recycler).getChildAt(0).findViewById(R.id.gallery_image));
        GalleryDetailFragment d = shown(act, GalleryDetailFragment.class);
        assertEquals("Court", ((TextView) d.getView().findViewById(R.id.gallery_detail_title)).getText().toString());
    }

    @Test
    public void aPlaylistListsItsVideosAndATapOpensTheVideo() throws Exception {
        // The feature url PL1 is expected to be looked up on the YouTube playlistItems API, served
        // here under that id.
        serve("www.googleapis.com/youtube/v3/playlistItems/PL1.json", "{\"items\":[{\"snippet\":{\"title\":\"Council meeting\","
                + "\"description\":\"May\",\"thumbnails\":{\"medium\":{\"url\":\"https://cdn.content.example/t.png\"}},\"resourceId\":{\"videoId\":\"v1\"}}}]}");
        ManifestActivity act = open("\"type\":\"37\",\"url\":\"PL1\"");
        YouTubePlaylistFragment f = shown(act, YouTubePlaylistFragment.class);
        waitFor("the videos", () -> count(list(f.getView(), R.id.video_recycler)) == 1);
        View row = list(f.getView(), R.id.video_recycler).getChildAt(0);
        assertEquals("Council meeting", ((TextView) row.findViewById(R.id.video_title)).getText().toString());
        click(row);
        // The tap starts an activity for the video id v1 instead of playing the video in place.
        Intent i = shadowOf(act).getNextStartedActivity();
        assertEquals("http://www.youtube.com/watch?v=v1", i.getDataString());
    }

    @Test
    public void aGalleryThatFailsToDownloadStopsTheSpinner() throws Exception {
        // none.json is never served, so the download fails.
        ManifestActivity act = open("\"type\":\"26\",\"url\":\"https://cdn.content.example/public/none.json\"");
        shown(act, GalleryFragment.class);
        waitForSpinnerGone(act);
    }
}
