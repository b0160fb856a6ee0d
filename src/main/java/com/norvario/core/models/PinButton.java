package com.norvario.core.models;

import java.io.Serializable;

/**
 * A button of the login screen (register, forgot password): its text and the key of the feature
 * it opens.
 */
public class PinButton implements Serializable {
    /**
     * Both fields are Strings, which keeps the class Serializable; each stays null until its
     * setter runs.
     */
    private String buttonText;
    private String featureID;

    public String getButtonText() {
        return buttonText;
    }

    public void setButtonText(String buttonText) {
        this.buttonText = buttonText;
    }

    public String getFeatureID() {
        return featureID;
    }

    public void setFeatureID(String featureID) {
        this.featureID = featureID;
    }
}
