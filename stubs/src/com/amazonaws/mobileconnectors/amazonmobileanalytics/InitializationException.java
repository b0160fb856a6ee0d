// Stand-in for aws-android-sdk-mobileanalytics: thrown when an analytics manager can't be made.
package com.amazonaws.mobileconnectors.amazonmobileanalytics;

public class InitializationException extends Exception {

    private static final long serialVersionUID = 1L;

    public InitializationException(String message) {
        super(message);
    }
}
