package com.norvario.core;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.norvario.core.manifest.ManifestActivity;
import com.norvario.core.manifest.builders.ManifestBuilder;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start: ManifestActivity loads the served manifest and builds its home screen. Run alone
 * (README) it prints the texts on screen and writes target/start.png; -Dcontent.dir picks another
 * content folder.
 */

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest extends ServedTest {

    /**
     * Runs in place of the base class's copy. With start.content set, no copy is made and content
     * stays null, so serve() cannot be used here.
     */
    @Override
    public void copyContent() throws IOException {
        String other = System.getProperty("start.content");
        if (other == null) super.copyContent();
        else System.setProperty("content.dir", other);
    }

    @Test
    public void startBuildsTheHomeScreenFromTheServedManifest() throws IOException {
        ActivityController<ManifestActivity> controller = Robolectric.buildActivity(ManifestActivity.class).setup();
        ManifestActivity act = controller.get();
        waitFor("the home screen", () -> ManifestBuilder.getInstance().appManifest != null
                && texts(act.getWindow().getDecorView()).size() > 1);
        // SectionOneBuilder covers section1 with a white overlay that fades out only after 2 s:
        // let the main looper's clock run past it (idle() alone never advances it).
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        View root = act.getWindow().getDecorView();
        List<String> shown = texts(root);
        for (String s : shown) System.out.println("[screen] " + s);
        // Bitmap.createBitmap throws on a zero width or height, so a root that was never laid out
        // still gets a 1 by 1 image.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The screenshot property chooses another output file; the folder must already exist.
        try (FileOutputStream out = new FileOutputStream(System.getProperty("screenshot", "target/start.png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Only the default content has known texts; another folder is printed and drawn but not
        // checked.
        if (System.getProperty("start.content") == null) {
            assertTrue(shown.toString(), shown.containsAll(java.util.Arrays.asList("Welcome to Demo County", "News", "FAQ")));
        }
    }
}
