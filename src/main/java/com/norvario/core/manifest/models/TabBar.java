/*
 * Keeps tab bar settings as strings and turns colors into Android int colors only when read,
 * through Color.parseColor in each color getter.
 */
package com.norvario.core.manifest.models;

import android.graphics.Color;

import java.io.Serializable;
import java.util.Objects;
import java.util.Vector;

/**
 *
 * Tab Bar settings
 */

public class TabBar implements Serializable {

    /**
     * Both lists start empty rather than null, so callers can iterate over them before any setter
     * runs.
     */
    private Vector<String> tabs = new Vector<>();
    private Vector<String> features = new Vector<>();
    private String selectedButtonHex = "#000000";
    private String unselectedButtonHex = "#656565";
    private String backgroundHex = "#FFFFFF";

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Uses instanceof rather than a class check, so a subclass instance can equal a TabBar.
        if (!(o instanceof TabBar)) return false;
        TabBar tabBar = (TabBar) o;
        // Compares tabs and the three parsed colors; features is not compared. Because the getters
        // parse, a stored string that parseColor rejects makes equals and hashCode throw
        // IllegalArgumentException.
        return Objects.equals(getTabs(), tabBar.getTabs()) &&
                Objects.equals(getSelectedButtonHex(), tabBar.getSelectedButtonHex()) &&
                Objects.equals(getUnselectedButtonHex(), tabBar.getUnselectedButtonHex()) &&
                Objects.equals(getBackgroundHex(), tabBar.getBackgroundHex());
    }

    @Override
    public int hashCode() {
        return Objects.hash(getTabs(), getSelectedButtonHex(), getUnselectedButtonHex(), getBackgroundHex());
    }

    public Vector<String> getTabs() {
        return tabs;
    }

    public void setTabs(Vector<String> tabs) {
        this.tabs = tabs;
    }

    public void setFeatures(Vector<String> features) {
        this.features = features;
    }

    /**
     * Parses on every call, so "#000000" gives the int for opaque black. An empty or unknown
     * string throws IllegalArgumentException here, not when it was set.
     */
    public int getSelectedButtonHex() {
        return Color.parseColor(selectedButtonHex);
    }

    public void setSelectedButtonHex(String selectedButtonHex) {
        this.selectedButtonHex = selectedButtonHex;
    }

    public int getUnselectedButtonHex() {
        return Color.parseColor(unselectedButtonHex);
    }

    public void setUnselectedButtonHex(String unselectedButtonHex) {
        this.unselectedButtonHex = unselectedButtonHex;
    }

    public int getBackgroundHex() {
        return Color.parseColor(backgroundHex);
    }

    public void setBackgroundHex(String backgroundHex) {
        this.backgroundHex = backgroundHex;
    }

}
