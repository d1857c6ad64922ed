package com.brivavio.scanner;

/**
 * Asks the device which scan engine is fitted.
 */
public class scanid {
    static {
        System.loadLibrary("scanid");
    }

    /**
     * The fitted engine's name, such as "se955", or null when the device reports none.
     */
    public native String readScanner();
}
