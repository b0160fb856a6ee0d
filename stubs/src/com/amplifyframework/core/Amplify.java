// Stand-in for com.amplifyframework:core (v1): registers the plugins and configures them once; its categories run on the stand-in plugins.
package com.amplifyframework.core;

import android.content.Context;

import com.amplifyframework.AmplifyException;
import com.amplifyframework.analytics.AnalyticsCategory;
import com.amplifyframework.analytics.pinpoint.AWSPinpointAnalyticsPlugin;
import com.amplifyframework.auth.AuthCategory;
import com.amplifyframework.auth.cognito.AWSCognitoAuthPlugin;
import com.amplifyframework.core.category.CategoryConfiguration;
import com.amplifyframework.core.plugin.Plugin;

import java.util.ArrayList;
import java.util.List;

/**
 * Plugins are added before configure; configure hands each plugin its block of the configuration
 * and may succeed only once per process. A category used before it is configured throws
 * IllegalStateException.
 */
public final class Amplify {

    /**
     * Only the Auth and Analytics categories exist in this stub, whereas Amplify also has others
     * such as API, Storage, DataStore and Hub.
     */
    public static final AuthCategory Auth = new AuthCategory();
    public static final AnalyticsCategory Analytics = new AnalyticsCategory();

    private static final List<Plugin> PLUGINS = new ArrayList<>();
    private static boolean configured;

    private Amplify() {
    }

    public static synchronized void addPlugin(Plugin plugin) throws AmplifyException {
        if (configured) {
            throw new AmplifyException("Amplify is already configured", "Add every plugin before calling Amplify.configure()");
        }
        for (Plugin added : PLUGINS) {
            if (added.getPluginKey().equals(plugin.getPluginKey())) {
                throw new AmplifyException("A plugin with key " + plugin.getPluginKey() + " was already added",
                        "Add each plugin once");
            }
        }
        PLUGINS.add(plugin);
    }

    public static synchronized void configure(AmplifyConfiguration configuration, Context context) throws AmplifyException {
        if (configured) {
            throw new AmplifyException("Amplify.configure() was already called successfully", "Configure Amplify once");
        }
        for (Plugin plugin : PLUGINS) {
            String categoryKey = plugin.getCategoryType().getConfigurationKey();
            CategoryConfiguration category = configuration.forCategory(categoryKey);
            if (category == null || category.getPluginConfig(plugin.getPluginKey()) == null) {
                throw new AmplifyException("No configuration for plugin " + plugin.getPluginKey() + " in category " + categoryKey,
                        "Add a \"" + plugin.getPluginKey() + "\" block under plugins in the " + categoryKey + " configuration");
            }
            plugin.configure(category.getPluginConfig(plugin.getPluginKey()), context);
        }
        for (Plugin plugin : PLUGINS) {
            if (plugin instanceof AWSCognitoAuthPlugin) Auth.setPlugin((AWSCognitoAuthPlugin) plugin);
            if (plugin instanceof AWSPinpointAnalyticsPlugin) Analytics.setPlugin((AWSPinpointAnalyticsPlugin) plugin);
        }
        configured = true;
    }
}
