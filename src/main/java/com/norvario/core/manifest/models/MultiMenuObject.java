/*
 * Groups several Menu objects under shared background, text and selector colors, with value
 * equality over all four fields.
 */
package com.norvario.core.manifest.models;

import java.io.Serializable;
import java.util.Objects;
import java.util.Vector;

/**
 *
 * MultiMenu - A set of menus sharing background, text and selector colors
 */

public class MultiMenuObject implements Serializable {

    /**
     * Background has no default and stays null until set; text starts white and the selector light
     * grey.
     */
    private String backgroundHex;
    private String textHex = "#FFFFFF";
    private String selectorHex = "#e3e3e3";
    private Vector<Menu> menus;

    public String getBackgroundHex() {
        return backgroundHex;
    }

    public void setBackgroundHex(String backgroundHex) {
        this.backgroundHex = backgroundHex;
    }

    public String getTextHex() {
        return textHex;
    }

    public void setTextHex(String textHex) {
        this.textHex = textHex;
    }

    public String getSelectorHex() {
        return selectorHex;
    }

    public void setSelectorHex(String selectorHex) {
        this.selectorHex = selectorHex;
    }

    public Vector<Menu> getMenus() {
        return menus;
    }

    public void setMenus(Vector<Menu> menus) {
        this.menus = menus;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        MultiMenuObject that = (MultiMenuObject) o;

        if (!Objects.equals(backgroundHex, that.backgroundHex))
            return false;
        if (!Objects.equals(textHex, that.textHex)) return false;
        if (!Objects.equals(selectorHex, that.selectorHex)) return false;
        // Vector equality compares elements in order with Menu.equals, which Menu does not
        // override. So this is true only when both lists hold the same Menu instances in the same
        // order, or both are null.
        return Objects.equals(menus, that.menus);
    }

    @Override
    public int hashCode() {
        return Objects.hash(backgroundHex, textHex, selectorHex, menus);
    }
}
