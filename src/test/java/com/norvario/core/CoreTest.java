/*
 * Starts the app against the content server, then runs two checks. First, a value cached through
 * one activity's TransactionCoordinator must be read back after a second launch. Second, a GET
 * through the API coordinator must reach the server with the caller's header and query and a hash
 * that the test recomputes.
 */
package com.norvario.core;

import android.util.Pair;

import com.norvario.core.base.coordinators.TransactionCoordinator;
import com.norvario.core.manifest.ManifestActivity;
import com.norvario.core.transactions.ReturnDelegate;

import org.junit.Test;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Vector;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import contentserver.ContentServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/** The shared classes every feature runs through: the local store and the signed API calls. */
public class CoreTest extends ServedTest {

    @Test
    public void localStoreKeepsAValueForTheNextActivity() throws Exception {
        // Any manifest with a single label is enough, since only the coordinators behind the
        // screen are under test.
        ManifestActivity first = start(manifest("", "\"layout\":[\"label\"],\"label\":{\"text\":\"Hi\",\"height\":\"40\"}"));
        Vector<String> notes = new Vector<>(Collections.singletonList("milk"));
        first.transactionCoordinator.cache("notes", "list", notes);
        first.finish();

        // The second launch reads through the singleton and through its own coordinator; a key
        // pair that was never cached comes back null.
        ManifestActivity second = launch();
        Vector<String> loaded = TransactionCoordinator.getInstance().load("notes", "list");
        assertEquals(notes, loaded);
        assertEquals(null, second.transactionCoordinator.load("notes", "other"));
    }

    @Test
    public void signedGetCarriesTheAppsSignatureAndHeader() throws Exception {
        ManifestActivity act = start(manifest("", "\"layout\":[\"label\"],\"label\":{\"text\":\"Hi\",\"height\":\"40\"}"));
        // The file sits at feeds/demoapp, so the answer arrives only if the app appends its id to
        // the base URL it is given.
        serve("cdn.content.example/feeds/demoapp", "{\"ok\":true}");
        String[] answer = new String[1];
        act.apiCoordinator.GET("https://cdn.content.example/feeds/", new ReturnDelegate<String>() {
            @Override
            public void receive(String value) {
                answer[0] = value;
            }

            @Override
            public void error(String message) {
                answer[0] = "error " + message;
            }
        }, new Pair<>("x-api-key", "K1"), Collections.singletonList(new Pair<>("q", "fair")), null);
        // The delegate answers on the main looper, which waitFor keeps running.
        waitFor("the answer", () -> answer[0] != null);
        assertEquals("{\"ok\":true}", answer[0]);

        // The last request made to that path is the one checked.
        ContentServer.Request r = null;
        for (ContentServer.Request each : server.requests) {
            if (each.path.equals("/feeds/demoapp")) r = each;
        }
        assertNotNull(r);
        assertEquals("K1", r.headers.get("x-api-key"));
        assertEquals("fair", r.param("q"));
        // The hash must be the lowercase hex of an HMAC-SHA256 over "demoapp" followed by the
        // request's own time parameter, keyed with the app's test key.
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec("demosecret".getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        StringBuilder hex = new StringBuilder();
        for (byte b : mac.doFinal(("demoapp" + r.param("time")).getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        assertEquals(hex.toString(), r.param("hash"));
    }
}
