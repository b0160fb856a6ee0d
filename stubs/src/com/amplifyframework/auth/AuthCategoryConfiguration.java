// Stand-in for com.amplifyframework:core: the Auth category's settings.
package com.amplifyframework.auth;

import com.amplifyframework.core.category.CategoryConfiguration;

public final class AuthCategoryConfiguration extends CategoryConfiguration {
}
