/*
 * Holds the layout and text of one block placed over or attached to a slider, used for both
 * SliderObject slots. Every value, including sizes, percentages and alpha, is a string kept
 * unparsed. There is no equals override, so comparisons of this type go by identity.
 */
package com.norvario.core.manifest.models;

import java.io.Serializable;

/**
 *
 * SliderOverlayObject - Used with the overlay and withHeaderOrFooter parameters in SliderObject
 * largeCenterPercent = large center %; largeCenterURL = URL for center;
 * largeLeft/RightPercent = large left/right %; largeLeft/RightURL = URL
 * for left and right; icon = overlay icon;
 * percentOfSlider = share of the slide occupied by overlay;
 */

public class SliderOverlayObject implements Serializable {
    /**
     * icon and ratioIn have no default and are null until set. Every other field starts with a
     * value, so its getter returns null only if a caller stores null.
     */
    private String icon, ratioIn;
    /**
     * The three large-area percentages start at "0" and their URLs at the empty string. A fresh
     * overlay therefore has a zero share and no link for each of center, left and right.
     */
    private String largeCenterPercent = "0";
    private String largeLeftPercent = "0";
    private String largeRightPercent = "0";

    private String largeCenterURL = "";
    private String largeLeftURL = "";
    private String largeRightURL = "";

    /**
     * Background alpha starts as "1" and color as "#FFFFFF"; the alpha is a string, so callers
     * convert it themselves.
     */
    private String backgroundAlpha = "1";
    private String backgroundHex = "#FFFFFF";
    /**
     * The default is written as a decimal fraction, "0.3", although the name says percent. Values
     * set later are stored exactly as given, so keep the same form.
     */
    private String percentOfSlider = "0.3";
    private String title = "";
    private String subtitle = "";
    /**
     * Text starts centered at the bottom with an empty title and subtitle, so unset texts come
     * back as empty strings rather than null.
     */
    private String textAlignment = "center";
    private String position = "bottom";
    /**
     * Title size "16" and subtitle size "14" are strings, and both texts start black.
     */
    private String titleTextSize = "16";

    private String titleHex = "#000000";
    private String subtitleHex = "#000000";
    private String subtitleTextSize = "14";

    public String getTitleHex() {
        return titleHex;
    }

    public void setTitleHex(String titleHex) {
        this.titleHex = titleHex;
    }

    public String getSubtitleHex() {
        return subtitleHex;
    }

    public void setSubtitleHex(String subtitleHex) {
        this.subtitleHex = subtitleHex;
    }

    public String getRatioIn() {
        return ratioIn;
    }

    public void setRatioIn(String ratioIn) {
        this.ratioIn = ratioIn;
    }

    public String getLargeCenterPercent() {
        return largeCenterPercent;
    }

    public void setLargeCenterPercent(String largeCenterPercent) {
        this.largeCenterPercent = largeCenterPercent;
    }

    public String getLargeCenterURL() {
        return largeCenterURL;
    }

    public void setLargeCenterURL(String largeCenterURL) {
        this.largeCenterURL = largeCenterURL;
    }

    public String getLargeLeftPercent() {
        return largeLeftPercent;
    }

    public void setLargeLeftPercent(String largeLeftPercent) {
        this.largeLeftPercent = largeLeftPercent;
    }

    public String getLargeRightPercent() {
        return largeRightPercent;
    }

    public void setLargeRightPercent(String largeRightPercent) {
        this.largeRightPercent = largeRightPercent;
    }

    public String getLargeLeftURL() {
        return largeLeftURL;
    }

    public void setLargeLeftURL(String largeLeftURL) {
        this.largeLeftURL = largeLeftURL;
    }

    public String getLargeRightURL() {
        return largeRightURL;
    }

    public void setLargeRightURL(String largeRightURL) {
        this.largeRightURL = largeRightURL;
    }

    public String getBackgroundAlpha() {
        return backgroundAlpha;
    }

    public void setBackgroundAlpha(String backgroundAlpha) {
        this.backgroundAlpha = backgroundAlpha;
    }

    public String getBackgroundHex() {
        return backgroundHex;
    }

    public void setBackgroundHex(String backgroundHex) {
        this.backgroundHex = backgroundHex;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getTextAlignment() {
        return textAlignment;
    }

    public void setTextAlignment(String textAlignment) {
        this.textAlignment = textAlignment;
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public String getTitleTextSize() {
        return titleTextSize;
    }

    public void setTitleTextSize(String titleTextSize) {
        this.titleTextSize = titleTextSize;
    }

    public String getPercentOfSlider() {
        return percentOfSlider;
    }

    /**
     * Stores the string without range checks, so "1.5" or "-1" is kept as is.
     */
    public void setPercentOfSlider(String percentOfSlider) {
        this.percentOfSlider = percentOfSlider;
    }

    public String getSubtitleTextSize() {
        return subtitleTextSize;
    }

    public void setSubtitleTextSize(String subtitleTextSize) {
        this.subtitleTextSize = subtitleTextSize;
    }
}
