/*
 * Serializable settings for one collection row, held as plain fields with getters and setters:
 * title text, colour hex strings, a height, a URL, an analytics id and a viewAll flag. equals and
 * hashCode cover all eight fields, so instances compare by value and can serve as set members or
 * map keys.
 */
package com.norvario.core.models;

import java.io.Serializable;
import java.util.Objects;

public class CollectionObject implements Serializable {

    private String analyticsID;
    /**
     * Kept as a string, so any numeric use needs parsing by the caller.
     */
    private String height;
    private String scrollBGHex;
    private String title;
    private String titleBGHex;
    private String titleHex;
    private String url;
    private boolean viewAll;

    public String getAnalyticsID() {
        return analyticsID;
    }

    public void setAnalyticsID(String analyticsID) {
        this.analyticsID = analyticsID;
    }

    public String getHeight() {
        return height;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public String getScrollBGHex() {
        return scrollBGHex;
    }

    public void setScrollBGHex(String scrollBGHex) {
        this.scrollBGHex = scrollBGHex;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitleBGHex() {
        return titleBGHex;
    }

    public void setTitleBGHex(String titleBGHex) {
        this.titleBGHex = titleBGHex;
    }

    public String getTitleHex() {
        return titleHex;
    }

    public void setTitleHex(String titleHex) {
        this.titleHex = titleHex;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public boolean isViewAll() {
        return viewAll;
    }

    public void setViewAll(boolean viewAll) {
        this.viewAll = viewAll;
    }

    /**
     * Objects.equals makes a null field match only a null field, and the exact class must match,
     * so a subclass instance never equals a CollectionObject.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        CollectionObject that = (CollectionObject) o;
        return viewAll == that.viewAll &&
                Objects.equals(analyticsID, that.analyticsID) &&
                Objects.equals(height, that.height) &&
                Objects.equals(scrollBGHex, that.scrollBGHex) &&
                Objects.equals(title, that.title) &&
                Objects.equals(titleBGHex, that.titleBGHex) &&
                Objects.equals(titleHex, that.titleHex) &&
                Objects.equals(url, that.url);
    }

    /**
     * Hashes the same eight fields that equals compares, so equal objects always share a hash
     * code.
     */
    @Override
    public int hashCode() {
        return Objects.hash(analyticsID, height, scrollBGHex, title, titleBGHex, titleHex, url, viewAll);
    }
}
