// Stand-in for com.amplifyframework:core: a named analytics event with string properties.
package com.amplifyframework.analytics;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public final class AnalyticsEvent {

    private final String name;
    private final Map<String, String> properties;

    private AnalyticsEvent(Builder builder) {
        this.name = builder.name;
        this.properties = Collections.unmodifiableMap(new LinkedHashMap<>(builder.properties));
    }

    public static Builder builder() {
        return new Builder();
    }

    public String getName() {
        return name;
    }

    public Map<String, String> getProperties() {
        return properties;
    }

    public static final class Builder {
        private String name;
        private final Map<String, String> properties = new LinkedHashMap<>();

        private Builder() {
        }

        public Builder name(String name) {
            this.name = name;
            return this;
        }

        /**
         * Only string values are accepted here, whereas Amplify's builder also has overloads for
         * Double, Integer and Boolean properties.
         */
        public Builder addProperty(String key, String value) {
            properties.put(key, value);
            return this;
        }

        /** @throws IllegalStateException when no name was given. */
        public AnalyticsEvent build() {
            if (name == null || name.isEmpty()) throw new IllegalStateException("An analytics event needs a name");
            return new AnalyticsEvent(this);
        }
    }
}
