// Stand-in for com.amplifyframework:core: the Analytics category's settings.
package com.amplifyframework.analytics;

import com.amplifyframework.core.category.CategoryConfiguration;

public final class AnalyticsCategoryConfiguration extends CategoryConfiguration {
}
