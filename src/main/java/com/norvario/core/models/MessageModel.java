/*
 * Serializable holder for the fields of one incoming message and the target it opens, filled
 * through setters and read back through getters; it has no behaviour of its own.
 */
package com.norvario.core.models;

import java.io.Serializable;

public class MessageModel implements Serializable{


    /**
     * pushID alone has no initial value and stays null until set; the other strings start empty.
     */
    private String pushID;
    private String featureTitle = "";
    private String itemID = "";
    private String featureName = "";
    private String appID = "";
    private String featureType = "";
    private String message = "";
    /**
     * A new OpenItem is created for each message, so getManifestOpen returns null only after
     * setManifestOpen is given null.
     */
    private OpenItem manifestOpen = new OpenItem();


    public String getPushID() {
        return pushID;
    }

    public void setPushID(String pushID) {
        this.pushID = pushID;
    }

    public String getFeatureTitle() {
        return featureTitle;
    }

    public void setFeatureTitle(String featureTitle) {
        this.featureTitle = featureTitle;
    }

    public String getItemID() {
        return itemID;
    }

    public void setItemID(String itemID) {
        this.itemID = itemID;
    }

    public String getFeatureName() {
        return featureName;
    }

    public void setFeatureName(String featureName) {
        this.featureName = featureName;
    }

    public String getAppID() {
        return appID;
    }

    public void setAppID(String appID) {
        this.appID = appID;
    }

    public String getFeatureType() {
        return featureType;
    }

    public void setFeatureType(String featureType) {
        this.featureType = featureType;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public OpenItem getManifestOpen() {
        return manifestOpen;
    }

    public void setManifestOpen(OpenItem manifestOpen) {
        this.manifestOpen = manifestOpen;
    }


    /**
     * This is a non-static inner class, so creating one outside a MessageModel needs an instance,
     * as in model.new OpenItem(). type and subtype default to 0.
     */
    public class OpenItem implements Serializable{
        public String image = "";
        public String title = "";
        public String analyticsName = "";
        public String url = "";
        public String submenuID = "";
        public int type = 0;
        public int subtype = 0;
    }

}
