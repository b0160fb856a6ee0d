package com.norvario.core.models;

/**
 * A conference booth read by ConferenceBoothParser: title, description and image come from OCVItem,
 * plus the barcode that identifies the booth.
 */
public class ConferenceBoothItem extends OCVItem {
    /**
     * Only set here; nothing in this class reads it back.
     */
    private String barcode;

    public void setBarcode(String barcode) {
        this.barcode = barcode;
    }
}
