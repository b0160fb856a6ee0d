// Stand-in for com.github.barteksc:android-pdf-viewer: how pages are scaled to the view.
package com.github.barteksc.pdfviewer.util;

/**
 * Only BOTH here; the library also has WIDTH and HEIGHT.
 */
public enum FitPolicy {
    BOTH
}
