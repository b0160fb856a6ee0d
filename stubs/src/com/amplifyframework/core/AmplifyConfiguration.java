// Stand-in for com.amplifyframework:core: the configuration of every category, keyed by CategoryType.getConfigurationKey().
package com.amplifyframework.core;

import com.amplifyframework.core.category.CategoryConfiguration;

import java.util.HashMap;
import java.util.Map;

public class AmplifyConfiguration {

    private final Map<String, CategoryConfiguration> categoryConfigurations;

    public AmplifyConfiguration(Map<String, CategoryConfiguration> categoryConfigurations) {
        this.categoryConfigurations = new HashMap<>(categoryConfigurations);
    }

    CategoryConfiguration forCategory(String configurationKey) {
        return categoryConfigurations.get(configurationKey);
    }
}
