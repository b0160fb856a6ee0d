/*
 * Carries one image slider's settings, nesting SliderOverlayObject for the overlay and for the
 * header or footer block, and SliderButtonsObject for the buttons, all set and read through plain
 * accessors. Numeric-looking values stay strings and are not parsed here. equals and hashCode use
 * the same ten fields, so equal sliders hash alike.
 */
package com.norvario.core.manifest.models;

import java.io.Serializable;
import java.util.Objects;

/**
 *
 * SliderObject - Settings of an image slider
 */

public class SliderObject implements Serializable {

    private boolean showsSettings = false;
    private boolean showsSettingsTextAndIcon = false;
    /**
     * Both overlay slots and withButtons start null, and the getters return null until a setter
     * runs.
     */
    private SliderOverlayObject overlay, withHeaderOrFooter;
    private String link;
    private String ratio;
    private String showsSettingsHex;
    /**
     * Placement starts as topRight; the string is stored unchecked, so any spelling is kept as
     * given.
     */
    private String showsSettingsPosition = "topRight";
    private SliderButtonsObject withButtons;
    private String asButton = null;
    /**
     * The separator starts as the eight-digit "#00000000" with height "2", both stored as strings.
     */
    private String separatorLineHex = "#00000000";
    private String separatorLineHeight = "2";
    private String delay;

    public void setSeparatorLineHex(String separatorLineHex) {
        this.separatorLineHex = separatorLineHex;
    }

    public void setSeparatorLineHeight(String separatorLineHeight) {
        this.separatorLineHeight = separatorLineHeight;
    }

    public String getSeparatorLineHex() {
        return separatorLineHex;
    }

    public String getSeparatorLineHeight() {
        return separatorLineHeight;
    }

    public SliderOverlayObject getWithHeaderOrFooter() {
        return withHeaderOrFooter;
    }

    public void setWithHeaderOrFooter(SliderOverlayObject withHeaderOrFooter) {
        this.withHeaderOrFooter = withHeaderOrFooter;
    }

    public SliderButtonsObject getWithButtons() {
        return withButtons;
    }

    public String getAsButton() {
        return asButton;
    }

    public void setAsButton(String asButton) {
        this.asButton = asButton;
    }

    public void setWithButtons(SliderButtonsObject withButtons) {
        this.withButtons = withButtons;
    }

    public boolean isShowsSettings() {
        return showsSettings;
    }

    public void setShowsSettings(boolean showsSettings) {
        this.showsSettings = showsSettings;
    }

    public boolean isShowsSettingsTextAndIcon() {
        return showsSettingsTextAndIcon;
    }

    public void setShowsSettingsTextAndIcon(boolean showsSettingsTextAndIcon) {
        this.showsSettingsTextAndIcon = showsSettingsTextAndIcon;
    }

    public SliderOverlayObject getOverlay() {
        return overlay;
    }

    public void setOverlay(SliderOverlayObject overlay) {
        this.overlay = overlay;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getRatio() {
        return ratio;
    }

    public void setRatio(String ratio) {
        this.ratio = ratio;
    }

    public String getShowsSettingsHex() {
        return showsSettingsHex;
    }

    public void setShowsSettingsHex(String showsSettingsHex) {
        this.showsSettingsHex = showsSettingsHex;
    }

    public String getShowsSettingsPosition() {
        return showsSettingsPosition;
    }

    public void setShowsSettingsPosition(String showsSettingsPosition) {
        this.showsSettingsPosition = showsSettingsPosition;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        SliderObject that = (SliderObject) o;
        // Compares the two booleans by value and every other field with Objects.equals, so null
        // matches null. SliderOverlayObject and SliderButtonsObject do not override equals, so
        // those fields match only when both refer to the same instance or both are null. asButton,
        // separatorLineHex and separatorLineHeight are not compared, so two sliders that differ
        // only in those are equal.
        return showsSettings == that.showsSettings && showsSettingsTextAndIcon == that.showsSettingsTextAndIcon && Objects.equals(overlay, that.overlay) && Objects.equals(withHeaderOrFooter, that.withHeaderOrFooter) && Objects.equals(link, that.link) && Objects.equals(ratio, that.ratio) && Objects.equals(showsSettingsHex, that.showsSettingsHex) && Objects.equals(showsSettingsPosition, that.showsSettingsPosition) && Objects.equals(withButtons, that.withButtons) && Objects.equals(delay, that.delay);
    }

    @Override
    public int hashCode() {
        // Hashes exactly the fields equals compares, so a field added to one must be added to the
        // other.
        return Objects.hash(showsSettings, showsSettingsTextAndIcon, overlay, withHeaderOrFooter, link, ratio, showsSettingsHex, showsSettingsPosition, withButtons, delay);
    }

    /**
     * Delay has no default, so it is null until set.
     */
    public String getDelay() {
        return delay;
    }

    public void setDelay(String delay) {
        this.delay = delay;
    }
}
