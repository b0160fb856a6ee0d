/*
 * Lazily created singleton that keeps the app's Resources and a map of Extension objects keyed by
 * their getKey value. Each getInstance call rebinds it to the given activity, but only the first
 * call supplies the Resources. getMenuIcon returns null for every key.
 */
package com.norvario.core.runners;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import com.norvario.core.base.CoordinatorActivity;
import com.norvario.core.models.Extension;

import java.util.HashMap;
import java.util.Map;

public class ManifestResourceRunner {
    private Resources res;
    private Map<String, Extension> extensions = new HashMap<>();
    private static ManifestResourceRunner instance;
    private CoordinatorActivity mAct;

    private ManifestResourceRunner() {
    }

    public static ManifestResourceRunner getInstance(CoordinatorActivity context) {
        if (instance == null) {
            instance = new ManifestResourceRunner();
        }
        // The activity is replaced on every call, while res below is set once and then kept.
        instance.mAct = context;
        if (instance.res == null)
            instance.res = context.getResources();
        return instance;
    }

    public void addExtension(Extension extension) {
        // A second extension with the same key replaces the first.
        extensions.put(extension.getKey(), extension);
    }

    public Drawable getMenuIcon(String key) {
        return null;
    }
}
