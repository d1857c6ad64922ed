/*
 * Tests the SE4500Scanner, whose reader reports each code in the window as its code-id prefix
 * followed by its text. The scanner strips the prefix, names the type from it and hands the text
 * on. Each test opens the scanner through Device and sets the shared charset back to UTF8 before
 * closing.
 */
package com.brivavio.scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SE4500ScannerTest {
    private static final String CODE128 = "Code 128/ISBT 128/ISBT 128 Concatenated";
    private final Device device = new Device();
    private Scanner scanner;

    @Before
    public void openScanner() throws Exception {
        scanner = device.open("se4500");
    }

    @After
    public void closeScanner() {
        scanner.setParams(IScanner.ParamCode.CODE_CHARSET, StringUtils.Charset.UTF8.ordinal());
        scanner.close();
    }

    @Test
    public void aScanGivesTheCodeAndItsTypeFromTheCodeIdPrefix() throws Exception {
        // The line "D\t12345" reaches the scanner as "D12345"; the prefix D names the Code 128
        // type, and the 5 bytes left over are the length.
        Device.write("window", "D\t12345\n");
        scanner.startScan();
        assertTrue(device.await(1, 2000));
        device.assertResult(0, "12345", CODE128, 5);
        assertEquals("1", Device.read("led"));
    }

    @Test
    public void severalCodesInViewGiveOneCombinedResult() throws Exception {
        // Two lines give one result whose text joins the codes with only the first prefix removed,
        // typed by that first prefix, and no second result follows within 300 ms.
        Device.write("window", "D\t12345\nP01\tabc\n");
        scanner.startScan();
        assertTrue(device.await(1, 2000));
        assertFalse(device.await(2, 300));
        assertEquals("12345P01abc", device.texts.get(0));
        assertEquals(CODE128, device.infos.get(0).codetype);
    }

    @Test
    public void underRawTheCodeIdPrefixStaysReadable() throws Exception {
        // The type is still read from the prefix "P01", while the text "AB" becomes "4142".
        assertTrue(scanner.setParams(IScanner.ParamCode.CODE_CHARSET, StringUtils.Charset.Raw.ordinal()));
        assertEquals(StringUtils.Charset.Raw.ordinal(), scanner.getParams(IScanner.ParamCode.CODE_CHARSET));
        Device.write("window", "P01\tAB\n");
        scanner.startScan();
        assertTrue(device.await(1, 2000));
        assertEquals("4142", device.texts.get(0));
        assertEquals("QR Code/MicroQR", device.infos.get(0).codetype);
    }

    @Test
    public void nothingInViewGivesNoResultAndTheNextScanReads() throws Exception {
        // An empty window makes the reader report a zero-length code, which gives no result.
        scanner.startScan();
        assertFalse(device.await(1, 300));
        Device.write("window", "D\t1\n");
        scanner.startScan();
        assertTrue(device.await(1, 2000));
    }

    @Test
    public void stopScanEndsTheDecodeWithoutAResult() throws Exception {
        Device.write("window", "D\t12345\n");
        scanner.startScan();
        // stopScan right after startScan marks the pending read as stopped, so it delivers
        // nothing; the next startScan clears that mark.
        scanner.stopScan();
        assertFalse(device.await(1, 300));
        scanner.startScan();
        assertTrue(device.await(1, 2000));
    }

    @Test
    public void aDisabledScannerReadsNothingUntilEnabled() throws Exception {
        Device.write("window", "D\t12345\n");
        scanner.disable();
        scanner.startScan();
        assertFalse(device.await(1, 300));
        scanner.enable();
        scanner.startScan();
        assertTrue(device.await(1, 2000));
    }

    @Test
    public void settingsGoThroughTheMapAndFactoryDefaultReopensTheReader() {
        assertTrue(scanner.setParams(IScanner.ParamCode.UPCA, 1));
        assertEquals(1, scanner.getParams(IScanner.ParamCode.UPCA));
        // OCR is not in this engine's map, and FACTORY_DEFAULT is accepted as a setting but reads
        // -1. After FACTORY_DEFAULT, UPCA is 0 and engine parameter 0x0351 reads 2.
        assertFalse(scanner.setParams(IScanner.ParamCode.OCR, 1));
        assertEquals(-1, scanner.getParams(IScanner.ParamCode.OCR));
        assertEquals(-1, scanner.getParams(IScanner.ParamCode.FACTORY_DEFAULT));

        assertTrue(scanner.setParams(IScanner.ParamCode.FACTORY_DEFAULT, 0));
        assertEquals(0, scanner.getParams(IScanner.ParamCode.UPCA));
        assertEquals(2, scanner.getParams(0x0351));
    }
}
