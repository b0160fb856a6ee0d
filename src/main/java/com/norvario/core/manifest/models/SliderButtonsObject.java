package com.norvario.core.manifest.models;

import java.io.Serializable;
import java.util.Vector;

/**
 *
 *  SliderButtonsObject - Used with withButtons parameter of SliderObject
 *  (bgHex = background colors; bgAlpha = background transparency;
 *  iconHex = icon fill colors; textHex = text character colors;
 *  buttons = entries within the buttons parameter of the SliderButtonsObject)
 */

public class SliderButtonsObject implements Serializable {
    /**
     * All fields stay null until set; callers must handle missing colours and alpha.
     */
    private String bgHex, bgAlpha, buttonType, textHex, iconHex;

    public String getBgHex() {
        return bgHex;
    }

    public void setBgHex(String bgHex) {
        this.bgHex = bgHex;
    }

    public String getBgAlpha() {
        return bgAlpha;
    }

    public void setBgAlpha(String bgAlpha) {
        this.bgAlpha = bgAlpha;
    }

    public String getIconHex() {
        return iconHex;
    }

    public void setIconHex(String iconHex) {
        this.iconHex = iconHex;
    }

    public String getTextHex() {
        return textHex;
    }

    public void setTextHex(String textHex) {
        this.textHex = textHex;
    }

    public String getButtonType() {
        return buttonType;
    }

    public void setButtonType(String buttonType) {
        this.buttonType = buttonType;
    }

    /**
     * Returns the stored Vector itself, not a copy, and may be null.
     */
    public Vector<String> getButtons() {
        return buttons;
    }

    public void setButtons(Vector<String> buttons) {
        this.buttons = buttons;
    }

    /**
     * Each entry is a button name taken from the buttons parameter of the manifest.
     */
    private Vector<String> buttons;
}
