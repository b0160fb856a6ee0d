/*
 * Holds one menu section's settings as plain fields with getters and setters, so the object is
 * filled in once and then read back. Colors are kept as strings and never parsed here. It
 * implements Serializable but does not override equals, so two menus compare by identity. Some
 * fields start with defaults that stay until a setter replaces them: light grey cells and
 * background, dark fill, white buttons, black text, three columns, row height 0 and every flag
 * false. The rest start null.
 */
package com.norvario.core.manifest.models;

import java.io.Serializable;
import java.util.Vector;

/**
 *
 * Menu - Represents a menu section and its display options
 */

public class Menu implements Serializable {

    /**
     * Strings declared here have no default and stay null until set, so callers reading them must
     * allow for null.
     */
    private String title, type, rows, tileRowType, separatorHex, lineHex, cellHex;
    private String cellOddHex = "#EEEEEE";
    private String cellEvenHex = "#EEEEEE";
    private String backgroundHex = "#EEEEEE";
    private String fillHex = "#121212";
    private String buttonHex = "#FFFFFF";
    private String textHex = "#000000";
    /**
     * No Vector is created up front, so getItems returns null until setItems runs. After that it
     * returns the very Vector passed in, so changes made through either reference show in both.
     */
    private Vector<String> items;
    /**
     * A row height of 0 is the starting value; nothing in this class treats 0 or negative values
     * specially.
     */
    private int rowHeight = 0;
    private boolean hasSearch = false;

    public int getRowHeight() {
        return rowHeight;
    }

    public void setRowHeight(int rowHeight) {
        this.rowHeight = rowHeight;
    }

    private String formDetailID;
    private String formAutofillFieldID;

    public String getFormDetailID() {
        return formDetailID;
    }

    public void setFormDetailID(String formDetailID) {
        this.formDetailID = formDetailID;
    }

    public String getFormAutofillFieldID() {
        return formAutofillFieldID;
    }

    public void setFormAutofillFieldID(String formAutofillFieldID) {
        this.formAutofillFieldID = formAutofillFieldID;
    }

    private boolean isLarge = false;
    private boolean shouldShowLines = false;
    private boolean showIndicator = false;
    private boolean shouldCheckerboard = false;
    private String digestSecondaryEID, backgroundImageAlpha, backgroundImageLink;

    public String getFillHex() {
        return fillHex;
    }

    public void setFillHex(String fillHex) {
        this.fillHex = fillHex;
    }

    /**
     * Starts null; the getter hands back whatever instance was set.
     */
    private BackgroundSlider backgroundSlider;

    public String getFormAnalyticsID() {
        return formAnalyticsID;
    }

    public void setFormAnalyticsID(String formAnalyticsID) {
        this.formAnalyticsID = formAnalyticsID;
    }

    private String formAnalyticsID;

    public BackgroundSlider getBackgroundSlider() {
        return backgroundSlider;
    }

    public void setBackgroundSlider(BackgroundSlider backgroundSlider) {
        this.backgroundSlider = backgroundSlider;
    }

    /**
     * Reads the same tileGap field as isTileGap further down, so both accessors see what
     * setTileGap stored.
     */
    public boolean useTileGap() {
        return tileGap;
    }

    public void setTileGap(boolean tileGap) {
        this.tileGap = tileGap;
    }

    private String feed;
    private boolean tileGap = false;
    /**
     * Menus default to three columns; setColumns stores any int, including 0 or negatives,
     * unchecked.
     */
    private int columns = 3;

    public String getBackgroundHex() {
        return backgroundHex;
    }

    /**
     * Unlike setButtonHex, this setter and the other color setters store an empty string or null
     * over the default.
     */
    public void setBackgroundHex(String backgroundHex) {
        this.backgroundHex = backgroundHex;
    }

    public String getBackgroundImageAlpha() {
        return backgroundImageAlpha;
    }

    public void setBackgroundImageAlpha(String backgroundImageAlpha) {
        this.backgroundImageAlpha = backgroundImageAlpha;
    }

    public String getBackgroundImageLink() {
        return backgroundImageLink;
    }

    public void setBackgroundImageLink(String backgroundImageLink) {
        this.backgroundImageLink = backgroundImageLink;
    }

    public String getCellHex() {
        return cellHex;
    }

    public void setCellHex(String cellHex) {
        this.cellHex = cellHex;
    }

    public String getCellOddHex() {
        return cellOddHex;
    }

    public void setCellOddHex(String cellOddHex) {
        this.cellOddHex = cellOddHex;
    }

    public String getCellEvenHex() {
        return cellEvenHex;
    }

    public void setCellEvenHex(String cellEvenHex) {
        this.cellEvenHex = cellEvenHex;
    }

    public String getButtonHex() {
        return buttonHex;
    }

    /**
     * An empty string is ignored, so a blank value cannot erase the white default:
     * setButtonHex("") leaves #FFFFFF, while setButtonHex("#336699") replaces it. A null argument
     * throws NullPointerException here, since the check calls equals on it.
     */
    public void setButtonHex(String buttonHex) {
        if (!buttonHex.equals("")) {
            this.buttonHex = buttonHex;
        }
    }

    public String getLineHex() {
        return lineHex;
    }

    public void setLineHex(String lineHex) {
        this.lineHex = lineHex;
    }

    /**
     * Rows is a string, not a number like columns, so any parsing falls to the caller.
     */
    public String getRows() {
        return rows;
    }

    public void setRows(String rows) {
        this.rows = rows;
    }

    public String getSeparatorHex() {
        return separatorHex;
    }

    public void setSeparatorHex(String separatorHex) {
        this.separatorHex = separatorHex;
    }

    public String getTileRowType() {
        return tileRowType;
    }

    public void setTileRowType(String tileRowType) {
        this.tileRowType = tileRowType;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Vector<String> getItems() {
        return items;
    }

    public void setItems(Vector<String> items) {
        this.items = items;
    }

    /**
     * Boolean flags such as this one start false, so a menu whose setter never ran reports false.
     */
    public boolean isLarge() {
        return isLarge;
    }

    public void setLarge(boolean large) {
        isLarge = large;
    }

    public boolean isShouldShowLines() {
        return shouldShowLines;
    }

    public void setShouldShowLines(boolean shouldShowLines) {
        this.shouldShowLines = shouldShowLines;
    }

    public boolean isShowIndicator() {
        return showIndicator;
    }

    public void setShowIndicator(boolean showIndicator) {
        this.showIndicator = showIndicator;
    }

    public boolean isShouldCheckerboard() {
        return shouldCheckerboard;
    }

    public void setShouldCheckerboard(boolean shouldCheckerboard) {
        this.shouldCheckerboard = shouldCheckerboard;
    }

    public String getDigestSecondaryEID() {
        return digestSecondaryEID;
    }

    public void setDigestSecondaryEID(String digestSecondaryEID) {
        this.digestSecondaryEID = digestSecondaryEID;
    }

    public String getTextHex() {
        return textHex;
    }

    public void setTextHex(String textHex) {
        this.textHex = textHex;
    }

    public String getFeed() {
        return feed;
    }

    public void setFeed(String feed) {
        this.feed = feed;
    }

    public boolean isTileGap() {
        return tileGap;
    }

    public boolean isHasSearch() {
        return hasSearch;
    }

    public void setHasSearch(boolean hasSearch) {
        this.hasSearch = hasSearch;
    }

    public int getColumns() {
        return columns;
    }

    public void setColumns(int columns) {
        this.columns = columns;
    }
}
