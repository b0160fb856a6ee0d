package com.norvario.core.content;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.norvario.core.R;
import com.norvario.core.dialog.OCVDialog;
import com.norvario.core.features.blog.NewsBlogFragment;
import com.norvario.core.features.digest.DigestDetailFragment;
import com.norvario.core.manifest.ManifestActivity;

import org.junit.Test;

import static org.junit.Assert.assertTrue;

public class DigestTest extends ContentTest {

    private ManifestActivity openDigest(String blogID) throws Exception {
        serve("api.feedhost.example/dynamic/digest/demoapp/eid1", "[{\"type\":1,\"origin\":1,\"epoch\":1700000000,\"title\":\"Road work\","
                + "\"summary\":\"Main St closed\",\"content\":\"<p>Main St closed</p>\",\"blogTitle\":\"News\",\"blogIdentifier\":\"" + blogID + "\"}]");
        ManifestActivity act = run("\"d\":{\"title\":\"Digest\",\"type\":\"17\",\"url\":\"eid1\"}", null, "d");
        View dialog = OCVDialog.currentDialog.getWindow().getDecorView();
        waitFor("the digest", () -> count(list(dialog, R.id.digest_list)) == 1);
        RecyclerView rv = list(dialog, R.id.digest_list);
        assertTrue(texts(row(rv, 0)).toString(), texts(row(rv, 0)).contains("Road work"));
        click(row(rv, 0));
        return act;
    }

    @Test
    public void aDigestRowOpensItsDetail() throws Exception {
        DigestDetailFragment f = shown(openDigest("123"), DigestDetailFragment.class);
        waitForText(f.getView(), "Road work");
    }

    @Test
    public void showAllPostsOpensAnHttpsBlogAsItIs() throws Exception {
        serve("blogs/blog_news.json", "[" + post("p1", "First post", "<p>x</p>", 1700000000L, "[]") + "]");
        ManifestActivity act = openDigest("https://cdn.content.example/feeds/blog_news.json");
        DigestDetailFragment f = shown(act, DigestDetailFragment.class);
        click(f.getView().findViewById(R.id.digest_option_1));
        NewsBlogFragment blog = shown(act, NewsBlogFragment.class);
        waitFor("the posts", () -> count(list(blog.getView(), R.id.different_blog_recycler_small)) == 1);
    }

    @Test
    public void aDigestFeatureShowsTheDigestInItsScreen() throws Exception {
        serve("api.feedhost.example/dynamic/digest/demoapp/eid1", "[{\"type\":1,\"origin\":1,\"epoch\":1700000000,\"title\":\"Road work\","
                + "\"summary\":\"Main St closed\"}]");
        ManifestActivity act = open("\"type\":\"24\",\"url\":\"eid1\"");
        waitForText(shown(act, com.norvario.core.features.social_media.SocialMediaComboFragment.class).getView(), "Road work");
    }
}
