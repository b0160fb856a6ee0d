package com.norvario.core;

import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.annotation.ConscryptMode;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import androidx.fragment.app.Fragment;

import com.norvario.core.base.coordinators.FragmentCoordinator;
import com.norvario.core.manifest.ManifestActivity;
import com.norvario.core.manifest.builders.ManifestBuilder;

import org.robolectric.Robolectric;

import java.lang.reflect.Field;

import contentserver.ContentServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Tests that run the app against the content server of stubs/server, which serves a copy of
 * stubs/content that each test may change (reached through stubs/hosts and the server's certificate).
 * Conscrypt stays off: as a first security provider it breaks the JDK's TLS that the server uses.
 */
@RunWith(ServedRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public abstract class ServedTest {

    /**
     * Static and shared by every test of the run; each test changes only its own copy of the
     * content.
     */
    protected static ContentServer server;
    protected Path content;

    @BeforeClass
    public static void startServer() throws Exception {
        // Needs the content.default and server.keystore system properties; Paths.get throws
        // NullPointerException when content.default is unset.
        server = ContentServer.shared(Paths.get(System.getProperty("content.default")),
                System.getProperty("server.keystore"));
    }

    @Before
    public void copyContent() throws IOException {
        Path from = Paths.get(System.getProperty("content.default"));
        // A fresh temporary folder per test, so files written by serve() never reach another test.
        content = Files.createTempDirectory("content");
        try (Stream<Path> files = Files.walk(from)) {
            for (Path p : (Iterable<Path>) files::iterator) {
                // Files.walk yields a directory before its entries, so a directory always exists
                // before its files are copied into it.
                Path to = content.resolve(from.relativize(p).toString());
                if (Files.isDirectory(p)) Files.createDirectories(to);
                else Files.copy(p, to);
            }
        }
        // Set only after the copy is complete; StartTest points this property at another folder
        // instead.
        System.setProperty("content.dir", content.toString());
    }

    /**
     * Serves a manifest whose "main" entry is the given JSON object (one for version 1.0, code 1),
     * starts ManifestActivity and waits until its first screen is shown.
     */
    protected ManifestActivity start(String mainManifest) throws IOException {
        // Overwrites manifest.json in this test's copy, so copyContent must have run first.
        serve("cdn.content.example/manifest.json",
                "{\"data\":{\"lookup\":{\"android\":{\"1_0\":{\"1\":\"main\"}}},\"manifest\":{\"main\":" + mainManifest + "}}}");
        return launch();
    }

    /** Starts ManifestActivity on the served content and waits until its first screen is shown. */
    protected ManifestActivity launch() {
        ManifestActivity act = Robolectric.buildActivity(ManifestActivity.class).setup().get();
        // Both the parsed manifest and a fragment on the stack are needed; either alone can hold
        // before the first screen exists.
        waitFor("the first screen", () -> ManifestBuilder.getInstance().appManifest != null && top(act) != null);
        return act;
    }

    /** A main manifest with the keys every build reads, the given features and extra top-level keys. */
    protected static String manifest(String features, String extra) {
        // A null or empty extra adds nothing; otherwise extra is appended after a comma, so it
        // must be JSON members rather than a whole object.
        return "{\"primaryHex\":\"#1565C0\",\"secondaryHex\":\"#FFFFFF\",\"backgroundHex\":\"#F5F5F5\","
                + "\"buttonHex\":\"#1565C0\",\"buttonTextHex\":\"#FFFFFF\",\"navBarColor\":\"#1565C0\",\"navBarTextColor\":\"#FFFFFF\","
                + "\"section0BGHex\":\"#1565C0\",\"section0IconHex\":\"#FFFFFF\",\"section0TextHex\":\"#FFFFFF\",\"section0FillHex\":\"#1565C0\","
                + "\"iOSStatusBarBackgroundHex\":\"#0D47A1\",\"title\":\"Test App\",\"iOSShowNavBar\":true,"
                + "\"features\":{" + features + "},\"submenus\":{},\"popups\":{}"
                + (extra == null || extra.isEmpty() ? "" : "," + extra) + "}";
    }

    /** The fragment on top of the app's fragment stack, or null. */
    protected static Fragment top(ManifestActivity act) {
        FragmentCoordinator fc = act.fragmentCoordinator;
        // Null while the coordinator does not exist yet or its stack is empty.
        return fc == null || fc.getFragStack().isEmpty() ? null : fc.getFragStack().peek();
    }

    /** Waits until the top fragment is of the given class and its view is shown; returns it. */
    protected static <T extends Fragment> T shown(ManifestActivity act, Class<T> type) {
        // The type check runs first, so getView() is only called on a non-null top fragment.
        waitFor(type.getSimpleName(), () -> type.isInstance(top(act)) && top(act).getView() != null);
        return type.cast(top(act));
    }

    /** Waits until a shown TextView under root has the text. */
    protected static void waitForText(View root, String text) {
        // The message is built once, at the call, so a timeout reports the texts that were shown
        // when waiting began.
        waitFor("\"" + text + "\" in " + texts(root), () -> texts(root).contains(text));
    }

    /** Each app start gets fresh singletons and no dialog left open, as a new process would. */
    @Before
    public void freshSingletons() throws Exception {
        // Each singleton is held in a static field named "instance"; clearing it makes the next
        // getInstance build a new one. Renaming the field makes this throw NoSuchFieldException.
        for (Class<?> c : new Class<?>[]{ManifestBuilder.class, com.norvario.core.runners.ManifestActionRunner.class,
                FragmentCoordinator.class}) {
            Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
        // The dialog state is static too and would otherwise carry over into the next test.
        com.norvario.core.dialog.OCVDialog.currentDialog = null;
        com.norvario.core.dialog.OCVDialog.dialogs.clear();
    }

    /** Lets the app's AsyncTasks finish and runs what they post, so that none lands in the next test's app. */
    @After
    public void finishTasks() throws InterruptedException {
        // Capped at 10 s; past that the test ends without failing even if tasks are still running.
        long end = System.currentTimeMillis() + 10000;
        do {
            // do-while runs the looper at least once, even when the tasks are already done.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end && !tasksDone());
    }

    /** Whether the app's AsyncTasks are done and what they posted has run. */
    protected static boolean tasksDone() {
        // The cast assumes AsyncTask's pool is a ThreadPoolExecutor. Done means none active, none
        // queued and nothing left on the main looper.
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        return pool.getActiveCount() == 0 && pool.getQueue().isEmpty() && shadowOf(Looper.getMainLooper()).isIdle();
    }

    /** Writes a file of the served content: host and path as the app asks for them. */
    protected void serve(String hostAndPath, String body) throws IOException {
        // Relative to this test's copy: "cdn.content.example/manifest.json" becomes
        // <content>/cdn.content.example/manifest.json. An existing file is replaced.
        Path p = content.resolve(hostAndPath);
        Files.createDirectories(p.getParent());
        Files.write(p, body.getBytes(StandardCharsets.UTF_8));
    }

    /** Runs the main looper until the condition holds (background work answers on it). */
    protected static void waitFor(String what, BooleanSupplier condition) {
        // Fails after 20 s.
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            // Checked after idle(), so results that background work posted to the main looper are
            // counted.
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        fail("timed out waiting for " + what);
    }

    /** The texts of every shown TextView under root, in order. */
    protected static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        // Hidden views and everything under them are skipped, and empty texts are left out.
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), out);
        }
    }
}
