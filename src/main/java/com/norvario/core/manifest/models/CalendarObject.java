package com.norvario.core.manifest.models;

import java.io.Serializable;
import java.util.Objects;

/**
 * Describes one calendar feed and its colors. Every field is null until set, and the colors are
 * kept as raw hex strings, not parsed here.
 */
public class CalendarObject implements Serializable {
    /**
     * The url of the calendar to parse
     */
    private String url;
    /**
     * The name to use in analytics
     */
    private String analyticsName;
    /**
     * The title of the calendar
     */
    private String title;
    /**
     * The hex color of the entries in the calendar
     */
    private String backgroundHex;
    /**
     * The hex color of the text in the calendar
     */
    private String accentHex;

    public CalendarObject() {}

    /**
     * Compares CalendarObjects for equality
     * @param o The object to compare to
     * @return True if equal, false if not
     */
    @Override
    public boolean equals(Object o) {
        // Equality is by value over all five fields. Objects.equals treats two nulls as equal.
        if (this == o) return true;
        // getClass is used instead of instanceof, so subclasses never compare equal to a
        // CalendarObject.
        if (o == null || getClass() != o.getClass()) return false;
        CalendarObject that = (CalendarObject) o;
        // If a field is added to this class, add it here and in hashCode too, so equal objects
        // keep equal hashes.
        return  Objects.equals(url, that.url) &&
                Objects.equals(analyticsName, that.analyticsName) &&
                Objects.equals(title, that.title) &&
                Objects.equals(backgroundHex, that.backgroundHex) &&
                Objects.equals(accentHex, that.accentHex);
    }

    /**
     * Gets the hash code for the CalendarObject
     * @return Int representing an encoded version of the CalendarObject
     */
    @Override
    public int hashCode() {
        // This covers exactly the fields that equals compares, so the hash stays consistent with
        // equals.
        return Objects.hash(url, analyticsName, title, backgroundHex, accentHex);
    }

    /**
     * Getter for url
     * @return The url of the calendar to parse
     */
    public String getUrl() {
        return url;
    }

    /**
     * Setter for url
     * @param url The url of the calendar to parse
     */
    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Getter for analyticsName
     * @return The name to use in analytics
     */
    public String getAnalyticsName() {
        return analyticsName;
    }

    /**
     * Setter for analyticsName
     * @param analyticsName The name to use in analytics
     */
    public void setAnalyticsName(String analyticsName) {
        this.analyticsName = analyticsName;
    }

    /**
     * Getter for title
     * @return The title of the calendar
     */
    public String getTitle() {
        return title;
    }

    /**
     * Setter for title
     * @param title The title of the calendar
     */
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Getter for backgroundHex
     * @return The hex color of the entries in the calendar
     */
    public String getBackgroundHex() {
        return backgroundHex;
    }

    /**
     * Setter for backgroundHex
     * @param backgroundHex The hex color of the entries in the calendar
     */
    public void setBackgroundHex(String backgroundHex) {
        this.backgroundHex = backgroundHex;
    }

    /**
     * Getter for accentHex
     * @return The hex color of the text in the calendar
     */
    public String getAccentHex() {
        return accentHex;
    }

    /**
     * Setter for accentHex
     * @param accentHex The hex color of the text in the calendar
     */
    public void setAccentHex(String accentHex) {
        this.accentHex = accentHex;
    }
}
