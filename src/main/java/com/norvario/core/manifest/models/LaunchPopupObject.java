package com.norvario.core.manifest.models;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Objects;

/**
 * Settings for a popup shown at launch. The description and button text have defaults, the four
 * policy flags and showOnce start false, and actions starts empty.
 */
public class LaunchPopupObject implements Serializable {
    /**
     * The Title to display on the poup
     */
    private String title;
    /**
     * The actions for the submenus with the required action first
     */
    private ArrayList<String> actions = new ArrayList<>();
    /**
     * The introduction text that should appear to notify users that they must accept the launch popup in order to continue
     */
    private String description = "Before you can continue, you must accept the below policies.";
    /**
     * The text on the accept button
     */
    private String acceptText = "I Accept";
    /**
     * Should the privacy policy appear
     */
    private boolean ocvPrivacyPolicy = false;
    /**
     * Should the EULA appear
     */
    private boolean ocvEULA = false;
    /**
     * Should the accessibility statement appear
     */
    private boolean ocvAccessibilityStatement = false;
    /**
     * Should the PII notice appear
     */
    private boolean ocvPII = false;
    /**
     * Should the popup be shown only on the initial launch of the app
     */
    private boolean showOnce = false;

    public LaunchPopupObject() {}

    /**
     * Getter for actions
     * @return The actions for the submenus with the required action first
     */
    public ArrayList<String> getActions() {
        // The list itself is returned, not a copy. Changes made by the caller show up in this
        // object.
        return actions;
    }

    /**
     * Add the action to the LaunchPopupObject
     * @param action The key of the action to add
     */
    public void addAction(String action) {
        // Order matters, because the required action is expected first. Duplicates and null are
        // kept as given.
        actions.add(action);
    }

    /**
     * Getter for ocvPrivacyPolicy
     * @return Should the privacy policy appear
     */
    public boolean isOcvPrivacyPolicy() {
        return ocvPrivacyPolicy;
    }

    /**
     * Setter for ocvPrivacyPolicy
     * @param ocvPrivacyPolicy Should the privacy policy appear
     */
    public void setOcvPrivacyPolicy(boolean ocvPrivacyPolicy) {
        this.ocvPrivacyPolicy = ocvPrivacyPolicy;
    }

    /**
     * Getter for ocvEULA
     * @return Should the EULA appear
     */
    public boolean isOcvEULA() {
        return ocvEULA;
    }

    /**
     * Setter for ocvEULA
     * @param ocvEULA Should the EULA appear
     */
    public void setOcvEULA(boolean ocvEULA) {
        this.ocvEULA = ocvEULA;
    }

    /**
     * Getter for ocvAccessibilityStatement
     * @return Should the accessibility statement appear
     */
    public boolean isOcvAccessibilityStatement() {
        return ocvAccessibilityStatement;
    }

    /**
     * Setter for ocvAccessibilityStatement
     * @param ocvAccessibilityStatement Should the accessibility statement appear
     */
    public void setOcvAccessibilityStatement(boolean ocvAccessibilityStatement) {
        this.ocvAccessibilityStatement = ocvAccessibilityStatement;
    }

    /**
     * Getter for ocvPII
     * @return Should the PII notice appear
     */
    public boolean isOcvPII() {
        return ocvPII;
    }

    /**
     * Setter for ocvPII
     * @param ocvPII Should the PII notice appear
     */
    public void setOcvPII(boolean ocvPII) {
        this.ocvPII = ocvPII;
    }

    /**
     * Getter for showOnce
     * @return Should the popup be shown only on the initial launch of the app
     */
    public boolean isShowOnce() {
        return showOnce;
    }

    /**
     * Setter for showOnce
     * @param showOnce Should the popup be shown only on the initial launch of the app
     */
    public void setShowOnce(boolean showOnce) {
        this.showOnce = showOnce;
    }

    /**
     * Getter for title
     * @return The Title to display on the poup
     */
    public String getTitle() {
        return title;
    }

    /**
     * Setter for title
     * @param title The Title to display on the poup
     */
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Getter for description
     * @return The introduction text that should appear to notify users that they must accept the launch popup in order to continue
     */
    public String getDescription() {
        // This returns the default sentence unless it was replaced by a setter.
        return description;
    }

    /**
     * Setter for description
     * @param description The introduction text that should appear to notify users that they must accept the launch popup in order to continue
     */
    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Getter for acceptText
     * @return The text on the accept button
     */
    public String getAcceptText() {
        return acceptText;
    }

    /**
     * Setter for acceptText
     * @param acceptText The text on the accept button
     */
    public void setAcceptText(String acceptText) {
        this.acceptText = acceptText;
    }

    /**
     * Compares LaunchPopupObjects for equality
     * @param o The object to compare to
     * @return True if equal, false if not
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        LaunchPopupObject that = (LaunchPopupObject) o;
        // Equality covers the flags, title, description and acceptText. The actions list is not
        // compared, so popups that differ only in their actions are equal.
        return  ocvPrivacyPolicy == that.ocvPrivacyPolicy &&
                ocvEULA == that.ocvEULA &&
                ocvAccessibilityStatement == that.ocvAccessibilityStatement &&
                ocvPII == that.ocvPII &&
                showOnce == that.showOnce &&
                Objects.equals(title, that.title) &&
                Objects.equals(description, that.description) &&
                Objects.equals(acceptText, that.acceptText);
    }

    /**
     * Gets the hash code for the LaunchPopupObject
     * @return Int representing an encoded version of the LaunchPopupObject
     */
    @Override
    public int hashCode() {
        // This hashes the same eight fields as equals and leaves out actions, which keeps it
        // consistent with equals.
        return Objects.hash(
                ocvPrivacyPolicy,
                ocvEULA,
                ocvAccessibilityStatement,
                ocvPII,
                showOnce,
                title,
                description,
                acceptText
        );
    }

}
