// Stand-in for com.amplifyframework:core: the Amplify categories the app configures, with their configuration keys.
package com.amplifyframework.core.category;

/**
 * Only two of Amplify's categories. The real enum also has API, storage, DataStore and others.
 */
public enum CategoryType {
    ANALYTICS("analytics"),
    AUTH("auth");

    private final String configurationKey;

    CategoryType(String configurationKey) {
        this.configurationKey = configurationKey;
    }

    public String getConfigurationKey() {
        return configurationKey;
    }
}
