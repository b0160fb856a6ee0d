// Stand-in for the de.evtevio.scanner barcode scanner: told the text of each code the scanner reads.
package de.evtevio.scanner;

public interface OnDecodedCallback {
    void onDecoded(String result);
}
