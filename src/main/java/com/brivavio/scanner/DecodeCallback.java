package com.brivavio.scanner;

/**
 * Receives the text of each decoded barcode, on the Looper of the thread that created the scanner.
 */
public interface DecodeCallback {
    void onDecodeComplete(String barcode);
}
