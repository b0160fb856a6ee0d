package com.norvario.core.models.enums;

/**
 * The kinds of emergency-info entries a user can create.
 */
public enum InfoType {
    /**
     * Declaration order is the order values() returns; reordering the constants changes every
     * ordinal().
     */
    FAMILY,
    MEDICAL,
    INSURANCE,
    LOCATIONS,
    OUT_OF_TOWN,
    IMPORTANT_NUMBERS
}
