/*
 * Checks the web features. An in-app web view loads its url, the external subtype starts a browser
 * intent instead, and a PDF feature shows its page counter.
 */
package com.norvario.core.content;

import android.content.Intent;
import android.webkit.WebView;

import com.norvario.core.R;
import com.norvario.core.features.pdfviewer.PDFViewerFragment;
import com.norvario.core.features.webview.WebviewFragment;
import com.norvario.core.manifest.ManifestActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class WebTest extends ContentTest {

    @Test
    public void aWebFeatureLoadsItsLink() throws Exception {
        WebviewFragment f = shown(open("\"type\":\"6\",\"url\":\"https://www.example.org/\""), WebviewFragment.class);
        WebView web = f.getView().findViewById(R.id.webview);
        // Robolectric's shadow records the url the WebView was asked to load.
        assertEquals("https://www.example.org/", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void anExternalWebFeatureOpensTheBrowser() throws Exception {
        ManifestActivity act = run("\"w\":{\"title\":\"Site\",\"type\":\"6\",\"subtypes\":[\"external\"],\"url\":\"https://www.example.org/x\"}", null, "w");
        Intent i = shadowOf(act).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        assertEquals("https://www.example.org/x", i.getDataString());
    }

    @Test
    public void aPdfShowsPageOneOfItsPages() throws Exception {
        // A text body with two Page objects and a Pages count of 2 is enough for the viewer to
        // report two pages, shown as "1 / 2".
        serve("cdn.content.example/docs/guide.pdf", "%PDF-1.4\n1 0 obj <</Type /Page>> endobj\n2 0 obj <</Type /Page>> endobj\n"
                + "3 0 obj <</Type /Pages /Count 2>> endobj\n%%EOF\n");
        PDFViewerFragment f = shown(open("\"type\":\"33\",\"url\":\"https://cdn.content.example/docs/guide.pdf\""), PDFViewerFragment.class);
        waitForText(f.getView(), "1 / 2");
    }
}
