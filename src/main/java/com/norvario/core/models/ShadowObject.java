/*
 * Holds user choices for the top shadow's color and opacity and whether the ticker and weather
 * show, with value-based equality so two settings objects can be compared.
 */
package com.norvario.core.models;

import java.io.Serializable;
import java.util.Objects;

/**
 * Container for the shadow user defined options
 */

public class ShadowObject implements Serializable {
    private String shadowColor;           // Color of top shadow
    private String shadowOpacity;         // Opacity of top shadow
    private boolean tickerShouldShow;     // Show the ticker
    private boolean weatherShouldShow;    // Show the weather
    /**
     *    GETTER / SETTER
     */
    public String getShadowColor() {
        return shadowColor;
    }

    public void setShadowColor(String shadowColor) {
        this.shadowColor = shadowColor;
    }

    public String getShadowOpacity() {
        return shadowOpacity;
    }

    public void setShadowOpacity(String shadowOpacity) {
        this.shadowOpacity = shadowOpacity;
    }

    public boolean isTickerShouldShow() {
        return tickerShouldShow;
    }

    public void setTickerShouldShow(boolean tickerShouldShow) {
        this.tickerShouldShow = tickerShouldShow;
    }

    public boolean isWeatherShouldShow() {
        return weatherShouldShow;
    }

    public void setWeatherShouldShow(boolean weatherShouldShow) {
        this.weatherShouldShow = weatherShouldShow;
    }

    /**
     *    EQUALS AND HASH CODE
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // getClass rather than instanceof, so a subclass instance never equals a ShadowObject, and
        // null gives false.
        if (o == null || getClass() != o.getClass()) return false;
        ShadowObject that = (ShadowObject) o;
        // The booleans are compared first, then the strings through Objects.equals, which treats
        // two nulls as equal.
        return tickerShouldShow == that.tickerShouldShow &&
                weatherShouldShow == that.weatherShouldShow &&
                Objects.equals(shadowColor, that.shadowColor) &&
                Objects.equals(shadowOpacity, that.shadowOpacity);
    }

    @Override
    public int hashCode() {

        // Hashes the same four fields that equals compares, so equal objects give equal hashes,
        // and null strings are allowed.
        return Objects.hash(shadowColor, shadowOpacity, tickerShouldShow, weatherShouldShow);
    }
}
