/*
 * Checks the UTF8 and Raw conversions of StringUtils and the id checks in setCharset.
 */
package com.brivavio.scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Test;

public class StringUtilsTest {

    /**
     * The charset is static, so each test leaves it at UTF8 for the next.
     */
    @After
    public void resetCharset() {
        StringUtils.setCharset(StringUtils.Charset.UTF8.ordinal());
    }

    @Test
    public void utf8TextEndsAtTheFirstZeroByte() {
        byte[] text = "héllo €".getBytes(StandardCharsets.UTF_8);
        // The three spare bytes are a 0 right after the text, then 'x', then another 0; the text
        // stops at the first 0, so 'x' is dropped.
        byte[] data = new byte[text.length + 3];
        System.arraycopy(text, 0, data, 0, text.length);
        data[text.length + 1] = 'x';

        assertEquals(StringUtils.Charset.UTF8.ordinal(), StringUtils.getCharsetId());
        assertEquals("héllo €", StringUtils.getBarcodeString(data));
    }

    @Test
    public void rawGivesUpperCaseHexForEachByte() {
        assertTrue(StringUtils.setCharset(StringUtils.Charset.Raw.ordinal()));
        assertEquals(1, StringUtils.getCharsetId());
        // The bytes 0x41, 0xFF and 0x0A give "41FF0A", and the 0 ends the text, so 0x42 is left
        // out.
        assertEquals("41FF0A", StringUtils.getBarcodeString(new byte[] {0x41, (byte) 0xFF, 0x0A, 0, 0x42}));
    }

    @Test
    public void anIdThatIsNoCharsetIsRefusedAndTheCharsetKept() {
        StringUtils.setCharset(StringUtils.Charset.Raw.ordinal());
        // With two charsets, only ids 0 and 1 are valid.
        assertFalse(StringUtils.setCharset(2));
        assertFalse(StringUtils.setCharset(-1));
        assertEquals(StringUtils.Charset.Raw.ordinal(), StringUtils.getCharsetId());
    }
}
