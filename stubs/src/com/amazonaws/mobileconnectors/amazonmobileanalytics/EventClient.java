// Stand-in for aws-android-sdk-mobileanalytics: makes events and keeps recorded ones in memory; submitting sends them nowhere.
package com.amazonaws.mobileconnectors.amazonmobileanalytics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * recordEvent queues an event; submitEvents empties the queue. There is no analytics service to
 * send to, so a submitted event is only counted.
 */
public class EventClient {

    private final List<AnalyticsEvent> pending = new ArrayList<>();
    private int submittedCount;

    EventClient() {
    }

    public AnalyticsEvent createEvent(String eventType) {
        if (eventType == null || eventType.isEmpty()) {
            throw new IllegalArgumentException("The event type must not be empty");
        }
        return new AnalyticsEvent(eventType);
    }

    public synchronized void recordEvent(AnalyticsEvent event) {
        if (event == null) throw new IllegalArgumentException("The event must not be null");
        pending.add(event);
    }

    public synchronized void submitEvents() {
        submittedCount += pending.size();
        pending.clear();
    }

    /** Events recorded since the last submitEvents, oldest first. */
    public synchronized List<AnalyticsEvent> getPendingEvents() {
        return Collections.unmodifiableList(new ArrayList<>(pending));
    }

    /** How many events all submitEvents calls have taken from the queue. */
    public synchronized int getSubmittedEventCount() {
        return submittedCount;
    }
}
