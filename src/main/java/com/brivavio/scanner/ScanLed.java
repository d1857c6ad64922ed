/*
 * Wraps a native LED driver from the Scannerled library; setLed opens the device on first use, and
 * Close resets isOpen so the next setLed reopens it.
 */
package com.brivavio.scanner;

import android.util.Log;

public class ScanLed {
    static {
        System.loadLibrary("Scannerled");
    }

    /**
     * Static, so one open state is shared by every caller.
     */
    static boolean isOpen = false;
    static final native boolean JNIOpen();
    static final native void JNIClose();
    static final native int JNISetScanled(int code);

    static int setLed(int code) {
        if (!isOpen) {
            Log.i("ScanLed", "isOpen false");
            Open();
        }
        return JNISetScanled(code);
    }

    static boolean Open() {
        if(isOpen) return true;
        if (JNIOpen()) {
            isOpen = true;
            return true;
        }else
            Log.i("ScanLed", "Open led failed");
        return isOpen;
    }

    static void Close() {
        if(isOpen) {
            JNIClose();
            isOpen = false;
        }
    }
}
