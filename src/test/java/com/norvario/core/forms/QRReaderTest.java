/*
 * Checks the QR reader feature (type "38") by handing a URL straight to the scanner view's
 * onCameraDecoded instead of scanning. Camera permission is granted before the app starts. By
 * default the decoded URL loads in the app's web view fragment; with the "external" subtype it
 * leaves the app as an ACTION_VIEW intent.
 */
package com.norvario.core.forms;

import android.Manifest;
import android.content.Intent;
import android.webkit.WebView;

import com.norvario.core.R;
import com.norvario.core.features.qr_reader.QRReaderFragment;
import com.norvario.core.features.webview.WebviewFragment;
import com.norvario.core.manifest.ManifestActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import de.evtevio.scanner.ScannerView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** QR reader (38): a decoded code opens in the app's web view, or outside the app with "external". */
public class QRReaderTest extends FeatureTest {

    @Test
    public void aDecodedCodeOpensInTheWebView() throws Exception {
        // Granted before the feature opens, so the scanner view can be bound with no permission
        // prompt in the way.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ManifestActivity act = open("38", null, null);
        QRReaderFragment f = shown(act, QRReaderFragment.class);
        ScannerView scanner = f.getView().findViewById(R.id.scanner);
        // The decode callback must report the code as handled by returning true.
        assertTrue(scanner.onCameraDecoded("https://county.example/tour"));
        WebviewFragment web = shown(act, WebviewFragment.class);
        WebView view = web.getView().findViewById(R.id.webview);
        // The web view fragment loads the decoded text unchanged.
        assertEquals("https://county.example/tour", shadowOf(view).getLastLoadedUrl());
    }

    @Test
    public void aDecodedCodeOpensOutsideWithExternal() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ManifestActivity act = open("38", null, "\"external\"");
        QRReaderFragment f = shown(act, QRReaderFragment.class);
        ScannerView scanner = f.getView().findViewById(R.id.scanner);
        assertTrue(scanner.onCameraDecoded("https://county.example/tour"));
        // Runs the posted work so the view intent has been started before it is read.
        waitFor("the link", () -> true);
        Intent open = shadowOf(act).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("https://county.example/tour", open.getDataString());
    }
}
