// Stand-in for com.amplifyframework:core: a plugin that does the work of one category.
package com.amplifyframework.core.plugin;

import android.content.Context;

import com.amplifyframework.AmplifyException;
import com.amplifyframework.core.category.CategoryType;

import org.json.JSONObject;

public abstract class Plugin {

    /** The key of this plugin's block under "plugins" in its category's configuration. */
    public abstract String getPluginKey();

    public abstract CategoryType getCategoryType();

    /** @throws AmplifyException when the settings lack something the plugin needs. */
    public abstract void configure(JSONObject pluginConfiguration, Context context) throws AmplifyException;
}
