// Stand-in for com.github.barteksc:android-pdf-viewer: told the shown page (zero-based) and the page count.
package com.github.barteksc.pdfviewer.listener;

public interface OnPageChangeListener {
    void onPageChanged(int page, int pageCount);
}
