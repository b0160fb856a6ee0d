// Stand-in for com.amplifyframework:core: a category's settings, holding one JSON block per plugin.
package com.amplifyframework.core.category;

import org.json.JSONException;
import org.json.JSONObject;

/** Reads {"plugins": {"<pluginKey>": {...}}}. */
public abstract class CategoryConfiguration {

    private JSONObject plugins = new JSONObject();

    public void populateFromJSON(JSONObject json) throws JSONException {
        plugins = json.getJSONObject("plugins");
    }

    /** The settings block of one plugin, or null when the configuration has none for it. */
    public JSONObject getPluginConfig(String pluginKey) {
        return plugins.optJSONObject(pluginKey);
    }
}
