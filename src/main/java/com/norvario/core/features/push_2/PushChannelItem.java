package com.norvario.core.features.push_2;

import java.io.Serializable;
import java.util.Comparator;

/**
 * Defines objects used within the push2 package
 *
 * Topology:
 *  -orderComparator: static Comparator object for ensuring all the objects are in the correct order
 *  -section: a string that specifies which UI section the channel appears in
 *  -CONTENT_SECTION: the section for regular content alerts
 *  -MASS_SECTION: the section for mass alerts
 *  -MSG_SECTION: the section for message alerts
 *  -NO_PROTECTION,PIN_PROTECTION,PASS_PROTECTION: defines various protection levels to be used throughout the objects
 *  -channelKey: the key identifying the channel
 *  -channelName: the display name for the channel
 *  -protection: defines protection level of the channel
 *  -order: defines the order of the channel for ordering on the screen
 *  -featureKey: a feature key associated with the channel
 *  -autoRegister: defines whether the channel is automatically registered for a user
 *  -Registered: defines whether the current user is actually registered to the object
 *  -isHidden: defines whether a channel is hidden from the user in the UI
 */

public class PushChannelItem implements Serializable{

    /**
     * Sorts ascending by order; equal orders compare as 0, so Collections.sort (stable) keeps
     * their incoming list order.
     */
    public static Comparator<PushChannelItem> orderComparator = new Comparator<PushChannelItem>() {
        public int compare(PushChannelItem left, PushChannelItem right) {
            return Integer.valueOf(left.getOrder()).compareTo(right.getOrder());
        }
    };

    /**
     * Channel keys are compared case-insensitively when restoring cached registration state, so
     * keys differing only in case are treated as the same channel.
     */
    private String channelKey,channelName;
    /**
     * Any value other than MSG_SECTION or MASS_SECTION (case-insensitive) lands in the content
     * section; a null section throws when the list is populated.
     */
    private String section;
    public static final String CONTENT_SECTION = "contentUpdates";
    public static final String MASS_SECTION = "mass";
    public static final String MSG_SECTION = "messages";

    public static final int NO_PROTECTION = 0;
    public static final int PIN_PROTECTION = 1;
    public static final int PASS_PROTECTION = 2;

    /**
     * Only zero counts as unprotected; any nonzero value shows the lock icon and asks for a PIN
     * before registering.
     */
    private int protection = NO_PROTECTION; // 1=PIN, 2=PASSCODE, 0=none
    /**
     * Order values may repeat or be negative; they are compared as plain ints.
     */
    private int order = 0;
    private String featureKey = "";

    private boolean autoRegister = false;
    /**
     * Set only after the server confirms a registration change, or copied from the cached channel
     * list on later launches.
     */
    private boolean Registered = false;
    private boolean isHidden = false;

    public String getChannelName() {
        return channelName;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    public String getChannelKey() {
        return channelKey;
    }

    public void setChannelKey(String channelKey) {
        this.channelKey = channelKey;
    }

    public String getFeatureKey() {
        return featureKey;
    }

    public void setFeatureKey(String key) {
        this.featureKey = key;
    }

    public int getProtection() {
        return protection;
    }

    public void setProtection(int protection) {
        this.protection = protection;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public boolean isAutoRegister() {
        return autoRegister;
    }

    public void setAutoRegister(boolean autoRegister) {
        this.autoRegister = autoRegister;
    }

    public boolean isHidden() { return isHidden; }

    public void setIsHidden(boolean hidden) { this.isHidden = hidden; }

    public String getSection() { return section; }

    public void setSection(String section) { this.section = section;}

    public boolean isRegistered() { return Registered; }

    public void setRegistered(boolean registered) { Registered = registered; }

}
