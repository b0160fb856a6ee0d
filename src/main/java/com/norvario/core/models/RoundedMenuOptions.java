package com.norvario.core.models;

import java.io.Serializable;
import java.util.Objects;

/**
 * Container for the rounded menu user defined options
 */
public class RoundedMenuOptions implements Serializable {
    /**
     * Kept as a String as received. Any parsing to a number is left to the reader.
     */
    private String backgroundAlpha;     // Defined opacity for background elements
    private boolean isLarge;            // Defines what menu type the user wants (TRUE is Large)
    private boolean showIndicator;      // Show the state indicator on the rounded menu
    /**
     *    GETTER / SETTER
     */
    public String getBackgroundAlpha() {
        return backgroundAlpha;
    }

    public void setBackgroundAlpha(String backgroundAlpha) {
        this.backgroundAlpha = backgroundAlpha;
    }

    public boolean isLarge() {
        return isLarge;
    }

    public void setLarge(boolean large) {
        isLarge = large;
    }

    public boolean isShowIndicator() {
        return showIndicator;
    }

    public void setShowIndicator(boolean showIndicator) {
        this.showIndicator = showIndicator;
    }

    /**
     *    EQUALS AND HASH CODE
     */
    @Override
    public boolean equals(Object o) {
        // Uses getClass(), so a subclass instance never equals a plain RoundedMenuOptions even
        // when all three fields match.
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        RoundedMenuOptions that = (RoundedMenuOptions) o;
        // A null backgroundAlpha equals only another null.
        return isLarge == that.isLarge &&
                showIndicator == that.showIndicator &&
                Objects.equals(backgroundAlpha, that.backgroundAlpha);
    }

    @Override
    public int hashCode() {

        // Hashes the same three fields that equals compares, keeping the two in step.
        return Objects.hash(backgroundAlpha, isLarge, showIndicator);
    }
}
