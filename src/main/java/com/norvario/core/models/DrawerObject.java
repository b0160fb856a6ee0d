/*
 * Serializable value object carrying the strings that describe a drawer entry: button and drawer
 * titles, two hamburger values, a type with subtype, and a URL. Values are assigned one at a time
 * through setters, and equality and hashing cover all seven fields so instances compare by
 * content.
 */
package com.norvario.core.models;

import java.io.Serializable;
import java.util.Objects;

public class DrawerObject implements Serializable {
    /**
     * drawerTitle starts as "drawer", and the other six fields start null.
     */
    private String buttonTitle, hamburger, hamburgerRound, drawerTitle = "drawer", type, subtype, url;

    public String getButtonTitle() {
        return buttonTitle;
    }

    public void setButtonTitle(String buttonTitle) {
        this.buttonTitle = buttonTitle;
    }

    public String getHamburger() {
        return hamburger;
    }

    public void setHamburger(String hamburger) {
        this.hamburger = hamburger;
    }

    public String getHamburgerRound() {
        return hamburgerRound;
    }

    public void setHamburgerRound(String hamburgerRound) {
        this.hamburgerRound = hamburgerRound;
    }

    public String getDrawerTitle() {
        return drawerTitle;
    }

    public void setDrawerTitle(String drawerTitle) {
        this.drawerTitle = drawerTitle;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getSubtype() {
        return subtype;
    }

    public void setSubtype(String subtype) {
        this.subtype = subtype;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Two drawers are equal only when their runtime classes match exactly and all seven fields are
     * equal, with null matching null.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        DrawerObject that = (DrawerObject) o;
        return Objects.equals(buttonTitle, that.buttonTitle) &&
                Objects.equals(hamburger, that.hamburger) &&
                Objects.equals(hamburgerRound, that.hamburgerRound) &&
                Objects.equals(drawerTitle, that.drawerTitle) &&
                Objects.equals(type, that.type) &&
                Objects.equals(subtype, that.subtype) &&
                Objects.equals(url, that.url);
    }

    /**
     * Combines the same seven fields used by equals, which keeps hashCode consistent with
     * equality.
     */
    @Override
    public int hashCode() {
        return Objects.hash(buttonTitle, hamburger, hamburgerRound, drawerTitle, type, subtype, url);
    }
}
