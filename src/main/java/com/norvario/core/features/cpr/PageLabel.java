/*
 * Lists the CPR and choking menus, their numbered infant and adult steps, and the FAQ as separate
 * constants.
 */
package com.norvario.core.features.cpr;

/**
 * The page CPRFragment is showing.
 */
public enum PageLabel {
    CPRMAIN,
    INFANTCPR1,
    INFANTCPR2,
    ADULTCPR1,
    ADULTCPR2,
    CHOKINGMAIN,
    INFANTCHOKING1,
    INFANTCHOKING2,
    INFANTCHOKING3,
    INFANTCHOKING4,
    ADULTCHOKING1,
    ADULTCHOKING2,
    ADULTCHOKING3,
    ADULTCHOKING4,
    FAQ
}
