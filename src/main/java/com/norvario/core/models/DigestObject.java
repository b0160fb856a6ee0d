/*
 * Holds a set of string display settings, a type plus colour-like hex values, as a serializable
 * value object whose equality is based on its field contents. A new instance has type "auto" and
 * cellAlpha "1", and every other field stays null until a setter assigns it.
 */
package com.norvario.core.models;

import java.io.Serializable;
import java.util.Objects;

public class DigestObject implements Serializable {
    /**
     * Several fields share one declaration, and only type and cellAlpha get initial values, so the
     * getters for the rest return null on a fresh instance.
     */
    private String type = "auto", cellHex, cellType, cellAlpha = "1", cellTextHex, separatorHex, secondaryEID;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getCellType() {
        return cellType;
    }

    public void setCellType(String cellType) {
        this.cellType = cellType;
    }

    public String getCellHex() {
        return cellHex;
    }

    public void setCellHex(String cellHex) {
        this.cellHex = cellHex;
    }

    public String getCellAlpha() {
        return cellAlpha;
    }

    public void setCellAlpha(String cellAlpha) {
        this.cellAlpha = cellAlpha;
    }

    public String getCellTextHex() {
        return cellTextHex;
    }

    public void setCellTextHex(String cellTextHex) {
        this.cellTextHex = cellTextHex;
    }

    public String getSeparatorHex() {
        return separatorHex;
    }

    public void setSeparatorHex(String separatorHex) {
        this.separatorHex = separatorHex;
    }

    public String getSecondaryEID() {
        return secondaryEID;
    }

    public void setSecondaryEID(String secondaryEID) {
        this.secondaryEID = secondaryEID;
    }

    /**
     * Equality requires the exact same runtime class and compares type, cellHex, cellAlpha,
     * cellTextHex, separatorHex and secondaryEID with null-safe checks.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        DigestObject that = (DigestObject) o;
        return Objects.equals(type, that.type) &&
                Objects.equals(cellHex, that.cellHex) &&
                Objects.equals(cellAlpha, that.cellAlpha) &&
                Objects.equals(cellTextHex, that.cellTextHex) &&
                Objects.equals(separatorHex, that.separatorHex) &&
                Objects.equals(secondaryEID, that.secondaryEID);
    }

    /**
     * Hashes the same six fields that equals compares, so equal instances produce equal hash
     * codes.
     */
    @Override
    public int hashCode() {
        return Objects.hash(type, cellHex, cellAlpha, cellTextHex, separatorHex, secondaryEID);
    }
}
