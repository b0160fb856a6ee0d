package com.norvario.core.models.enums;

import java.io.Serializable;

/**
 * Sex Offender Type enum class.
 */
public enum SexOffenderType implements Serializable {
    /**
     * Serializable, so renaming or reordering constants can affect stored or passed values.
     */
    GEORGIA,
    ALABAMA,
    COLORADO,
    FLORIDA,
    OFFENDER_WATCH
}
