package com.brivavio.scanner;

import java.nio.charset.StandardCharsets;

/**
 * Turns the engine's barcode bytes into text in the chosen charset. The charset is shared by every
 * scanner.
 */
public class StringUtils {

    /**
     * A charset's id is its ordinal.
     */
    public enum Charset {
        UTF8,
        Raw
    }

    private static Charset charset = Charset.UTF8;

    public static int getCharsetId() {
        return charset.ordinal();
    }

    /**
     * Refuses an id that is no Charset and keeps the current one.
     */
    public static boolean setCharset(int id) {
        if (id < 0 || id >= Charset.values().length) {
            return false;
        }
        charset = Charset.values()[id];
        return true;
    }

    /**
     * The bytes up to the first 0 byte, as UTF-8 text, or under Raw as two upper-case hex digits a
     * byte.
     */
    public static String getBarcodeString(byte[] data) {
        int length = 0;
        while (length < data.length && data[length] != 0) {
            length++;
        }
        if (charset == Charset.UTF8) {
            return new String(data, 0, length, StandardCharsets.UTF_8);
        }
        StringBuilder sb = new StringBuilder(length * 2);
        for (int i = 0; i < length; i++) {
            sb.append(String.format("%02X", data[i] & 0xFF));
        }
        return sb.toString();
    }
}
