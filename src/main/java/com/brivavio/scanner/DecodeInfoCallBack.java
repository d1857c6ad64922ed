package com.brivavio.scanner;

/**
 * Receives each decoded barcode with its type and length.
 */
public interface DecodeInfoCallBack {
    void onDecodeComplete(DecodeInfo info);
}
