/*
 * Stand-in for the Zebra imager's reader on the handheld, which is not here. It reads what lies in
 * front of the scanner from the stand-in device's "window" file (see the README) and holds just
 * what the library calls.
 */
package com.zebra.adc.decoder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseIntArray;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class BarCodeReader {

    /**
     * Receives decode results and events on the Looper of the thread that opened the reader.
     */
    public interface DecodeCallback {
        void onDecodeComplete(int symbology, int length, byte[] data, BarCodeReader reader);

        void onEvent(int event, int info, byte[] data, BarCodeReader reader);
    }

    /** The reader parameter that caps how many codes one result holds. */
    private static final int PARAM_MULTI_CODE_COUNT = 45;
    private static final int SYMBOLOGY_SINGLE = 1;
    private static final int SYMBOLOGY_MULTI = 0x99;

    public boolean scanFinished = true;

    private final Handler handler = new Handler(Looper.myLooper());
    private final SparseIntArray params = new SparseIntArray();
    private DecodeCallback callback;
    /** Set by stopDecode: the read not yet delivered gives no result. */
    private boolean stopped;

    public static BarCodeReader open(Context context) {
        return new BarCodeReader();
    }

    public static BarCodeReader open() {
        return new BarCodeReader();
    }

    public void setDecodeCallback(DecodeCallback callback) {
        this.callback = callback;
    }

    public int setParameter(int param, int value) {
        params.put(param, value);
        return 0;
    }

    public int getNumParameter(int param) {
        return params.get(param);
    }

    public void startDecode() {
        stopped = false;
        handler.post(this::deliver);
    }

    public void stopDecode() {
        stopped = true;
    }

    public void release() {
        handler.removeCallbacksAndMessages(null);
    }

    private void deliver() {
        if (callback == null) {
            return;
        }
        List<byte[]> codes = stopped ? new ArrayList<>() : readWindow();
        int max = params.get(PARAM_MULTI_CODE_COUNT);
        if (codes.isEmpty()) {
            callback.onDecodeComplete(SYMBOLOGY_SINGLE, 0, new byte[0], this);
        } else if (codes.size() == 1 || max < 2) {
            callback.onDecodeComplete(SYMBOLOGY_SINGLE, codes.get(0).length, codes.get(0), this);
        } else {
            // byte 1: the count; then per code its number, one spare byte, its length and its bytes.
            int count = Math.min(max, codes.size());
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(0);
            out.write(count);
            for (int i = 0; i < count; i++) {
                byte[] code = codes.get(i);
                out.write(i + 1);
                out.write(0);
                out.write(code.length);
                out.write(code, 0, code.length);
            }
            byte[] data = out.toByteArray();
            callback.onDecodeComplete(SYMBOLOGY_MULTI, data.length, data, this);
        }
    }

    /**
     * Each line of the window, type followed by data, as the imager sends it: the type is the
     * code-id prefix.
     */
    private static List<byte[]> readWindow() {
        List<byte[]> codes = new ArrayList<>();
        String dir = System.getenv("SCANNER_DEVICE_DIR");
        File window = dir == null ? null : new File(dir, "window");
        if (window == null || !window.isFile()) {
            return codes;
        }
        try {
            for (String line : Files.readAllLines(window.toPath(), StandardCharsets.UTF_8)) {
                if (!line.isEmpty()) {
                    codes.add(line.replaceFirst("\t", "").getBytes(StandardCharsets.UTF_8));
                }
            }
        } catch (IOException e) {
            codes.clear();
        }
        return codes;
    }
}
