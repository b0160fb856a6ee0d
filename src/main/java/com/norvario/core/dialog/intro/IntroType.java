/*
 * Kinds of intro screen; each Intro constructor records one of these.
 */
package com.norvario.core.dialog.intro;

enum IntroType {
    BASIC,
    IMAGE,
    TEXT,
    LOADING,
    LOADINGTEXT,
    CUSTOM
}
