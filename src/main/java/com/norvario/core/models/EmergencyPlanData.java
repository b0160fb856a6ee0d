package com.norvario.core.models;

/**
 * The feeds and form an emergency plan is built from; each is null until the feed names it.
 */
public class EmergencyPlanData {
    /**
     * Each setter stores the value exactly as given, null or empty included; nothing is checked
     * against the other fields.
     */
    private String checklistFeed, bePreparedFeed, emergencyFeed, myPlanFormID;

    public void setChecklistFeed(String checklistFeed) {
        this.checklistFeed = checklistFeed;
    }

    public void setBePreparedFeed(String bePreparedFeed) {
        this.bePreparedFeed = bePreparedFeed;
    }

    public void setEmergencyFeed(String emergencyFeed) {
        this.emergencyFeed = emergencyFeed;
    }

    public void setMyPlanFormID(String myPlanFormID) {
        this.myPlanFormID = myPlanFormID;
    }
}
