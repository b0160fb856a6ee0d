// Stand-in for aws-android-sdk-mobileanalytics: tracks whether the analytics session is running or paused.
package com.amazonaws.mobileconnectors.amazonmobileanalytics;

public class SessionClient {

    private boolean running;

    SessionClient() {
    }

    public synchronized void resumeSession() {
        running = true;
    }

    public synchronized void pauseSession() {
        running = false;
    }

    public synchronized boolean isSessionRunning() {
        return running;
    }
}
