/*
 * Holds the options of a tiled menu as plain fields, with value-based equals and hashCode over all
 * nine of them.
 */
package com.norvario.core.manifest.models;

import java.io.Serializable;
import java.util.Objects;

public class TileMenuOptions implements Serializable {
    /**
     * Nothing here has a default: strings start null and flags false. The column count is a
     * string, unlike Menu's int columns, and is not parsed here.
     */
    private String cellHex, lineHex, numberOfColumns, cellOddHex, cellEvenHex;
    /**
     * beSmall and beFull are separate flags, and this class lets both be true at once without
     * choosing between them.
     */
    private boolean beSmall, beFull, shouldShowLines, shouldCheckerboard;

    public String getCellHex() {
        return cellHex;
    }

    public void setCellHex(String cellHex) {
        this.cellHex = cellHex;
    }

    public String getLineHex() {
        return lineHex;
    }

    public void setLineHex(String lineHex) {
        this.lineHex = lineHex;
    }

    public String getNumberOfColumns() {
        return numberOfColumns;
    }

    public void setNumberOfColumns(String numberOfColumns) {
        this.numberOfColumns = numberOfColumns;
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

    public boolean isBeSmall() {
        return beSmall;
    }

    public void setBeSmall(boolean beSmall) {
        this.beSmall = beSmall;
    }

    public boolean isBeFull() {
        return beFull;
    }

    public void setBeFull(boolean beFull) {
        this.beFull = beFull;
    }

    public boolean isShouldShowLines() {
        return shouldShowLines;
    }

    public void setShouldShowLines(boolean shouldShowLines) {
        this.shouldShowLines = shouldShowLines;
    }

    public boolean isShouldCheckerboard() {
        return shouldCheckerboard;
    }

    public void setShouldCheckerboard(boolean shouldCheckerboard) {
        this.shouldCheckerboard = shouldCheckerboard;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        TileMenuOptions that = (TileMenuOptions) o;
        // Compares the four flags by value and the five strings with Objects.equals. Two options
        // whose strings are both null match, while column counts "3" and "03" do not.
        return beSmall == that.beSmall && beFull == that.beFull && shouldShowLines == that.shouldShowLines && shouldCheckerboard == that.shouldCheckerboard && Objects.equals(cellHex, that.cellHex) && Objects.equals(lineHex, that.lineHex) && Objects.equals(numberOfColumns, that.numberOfColumns) && Objects.equals(cellOddHex, that.cellOddHex) && Objects.equals(cellEvenHex, that.cellEvenHex);
    }

    @Override
    public int hashCode() {
        // Hashes the same nine fields that equals compares, so a field added to one must be added
        // to the other to keep equal objects hashing alike.
        return Objects.hash(cellHex, lineHex, numberOfColumns, cellOddHex, cellEvenHex, beSmall, beFull, shouldShowLines, shouldCheckerboard);
    }
}
