package com.brivavio.scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * The stand-in device's folder, and the results that reach a scanner's callbacks.
 */
final class Device implements DecodeCallback, DecodeInfoCallBack {
    static final File DIR = new File(System.getenv("SCANNER_DEVICE_DIR"));

    final List<String> texts = new ArrayList<>();
    final List<DecodeInfo> infos = new ArrayList<>();

    static void write(String name, String text) throws IOException {
        DIR.mkdirs();
        Files.write(new File(DIR, name).toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    static void remove(String name) {
        new File(DIR, name).delete();
    }

    static String read(String name) throws IOException {
        return new String(Files.readAllBytes(new File(DIR, name).toPath()), StandardCharsets.UTF_8).trim();
    }

    /**
     * The factory's scanner for engine, opened with nothing in the window, reporting to this device.
     */
    Scanner open(String engine) throws IOException {
        write("engine", engine);
        remove("window");
        Scanner scanner = ScannerFactory.getScanner(RuntimeEnvironment.getApplication());
        assertTrue(scanner.open());
        scanner.setDecodeCallBack(this);
        scanner.setDecodeInfoCallBack(this);
        return scanner;
    }

    @Override
    public void onDecodeComplete(String barcode) {
        texts.add(barcode);
    }

    @Override
    public void onDecodeComplete(DecodeInfo info) {
        infos.add(info);
    }

    /**
     * Result i reached DecodeCallback as barcode, and DecodeInfoCallBack with its type and length.
     */
    void assertResult(int i, String barcode, String codetype, int length) {
        assertEquals(barcode, texts.get(i));
        assertEquals(barcode, infos.get(i).barcode);
        assertEquals(codetype, infos.get(i).codetype);
        assertEquals(length, infos.get(i).length);
    }

    /**
     * Waits up to ms for count live threads to be in a scanner's decode loop, and gives how many are.
     */
    static int decodeThreads(int count, long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        int n;
        do {
            n = 0;
            for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
                for (StackTraceElement frame : stack) {
                    if (frame.getClassName().startsWith("com.brivavio.scanner.") && frame.getMethodName().equals("run")) {
                        n++;
                        break;
                    }
                }
            }
            Thread.sleep(10);
        } while (n != count && System.currentTimeMillis() < end);
        return n;
    }

    /**
     * Runs the main Looper until count results have come, or for ms.
     */
    boolean await(int count, long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            if (texts.size() >= count && infos.size() >= count) {
                return true;
            }
            Thread.sleep(10);
        } while (System.currentTimeMillis() < end);
        return false;
    }
}
