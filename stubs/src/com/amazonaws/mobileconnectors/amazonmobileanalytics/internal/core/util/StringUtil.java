// Stand-in for aws-android-sdk-mobileanalytics: its string helper.
package com.amazonaws.mobileconnectors.amazonmobileanalytics.internal.core.util;

public final class StringUtil {

    private StringUtil() {
    }

    public static boolean isNullOrEmpty(String value) {
        return value == null || value.isEmpty();
    }
}
