package com.norvario.core.manifest.models;

import java.io.Serializable;
import java.util.Objects;

/**
 * Holds the two texts shown for a part of the app that is not complete yet. Both are null until
 * set.
 */
public class Beta implements Serializable {
    /**
     * The text to show that informs the user that part of the app is not complete yet
     */
    private String missingContent;

    /**
     * The text to show on an overlay that hider the non-complete part of the app
     */
    private String overlayText;

    public Beta() {}

    /**
     * Compares BetaObjects for equality
     * @param o The object to compare to
     * @return True if equal, false if not
     */
    @Override
    public boolean equals(Object o) {
        // Equality is by value. Two instances with the same texts are equal, including when both
        // texts are null.
        if (this == o) return true;
        // The exact class is compared, not instanceof, so a subclass instance is never equal to a
        // plain Beta.
        if (o == null || getClass() != o.getClass()) return false;
        Beta beta = (Beta) o;
        return Objects.equals(missingContent, beta.missingContent) &&
                Objects.equals(overlayText, beta.overlayText);
    }

    /**
     * Gets the hash code for the BetaObject
     * @return Int representing an encoded version of the BetaObject
     */
    @Override
    public int hashCode() {
        // This uses the same two fields as equals, so equal instances always hash the same.
        return Objects.hash(missingContent, overlayText);
    }

    /**
     * Getter for missingContent
     * @return The text to show that informs the user that part of the app is not complete yet
     */
    public String getMissingContent() {
        return missingContent;
    }

    /**
     * Setter for missingContent
     * @param missingContent The text to show that informs the user that part of the app is not complete yet
     */
    public void setMissingContent(String missingContent) {
        this.missingContent = missingContent;
    }

    /**
     * Getter for overlayText
     * @return The text to show on an overlay that hider the non-complete part of the app
     */
    public String getOverlayText() {
        return overlayText;
    }

    /**
     * Setter for overlayText
     * @param overlayText The text to show on an overlay that hider the non-complete part of the app
     */
    public void setOverlayText(String overlayText) {
        this.overlayText = overlayText;
    }

}
