/*
 * Holds the tests that the HHP and SDL imager scanners share. Each run opens the scanner that the
 * factory gives for the subclass's engine name. It drives the scanner by writing the window file
 * and by calling startScan, stopScan, enable, disable or close. It then checks what reaches the
 * Device callbacks and the led file. The charset lives in a static field of StringUtils, so
 * closeScanner sets it back to UTF8 before closing.
 */
package com.brivavio.scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * What the HHP and SDL imagers share, through the scanner that the factory gives for engine().
 */
public abstract class ImagerScannerTest {
    /** An imager looks for 3000 ms before it gives up. */
    private static final int DECODE_MS = 3000;
    final Device device = new Device();
    Scanner scanner;

    abstract String engine();

    @Before
    public void openScanner() throws Exception {
        scanner = device.open(engine());
    }

    @After
    public void closeScanner() throws Exception {
        scanner.setParams(IScanner.ParamCode.CODE_CHARSET, StringUtils.Charset.UTF8.ordinal());
        scanner.close();
    }

    /** Scans with text in the window, waiting first for the last decode to end. */
    void scan(String window) throws Exception {
        Thread.sleep(100);
        Device.write("window", window);
        scanner.startScan();
    }

    @Test
    public void aScanGivesTheCodeAndEachLaterScanItsOwn() throws Exception {
        // "héllo" has five characters, but the reported length is 6, its UTF-8 byte count, since é
        // takes two bytes.
        scan("QR Code\théllo\n");
        assertTrue(device.await(1, 2000));
        device.assertResult(0, "héllo", "QR Code", 6);
        assertEquals("1", Device.read("led"));

        scan("Data Matrix\tDM-42\n");
        assertTrue(device.await(2, 2000));
        device.assertResult(1, "DM-42", "Data Matrix", 5);

        // A line with a type but no text gives no result, and an empty window gives none either
        // for the whole decode time plus 300 ms.
        scan("QR Code\t\n");
        assertFalse(device.await(3, 500));
        scan("");
        assertFalse(device.await(3, DECODE_MS + 300));
        scanner.close();
        assertEquals("0", Device.read("led"));
    }

    @Test
    public void stopScanEndsAWaitingDecodeWithoutAResult() throws Exception {
        scanner.startScan();
        Thread.sleep(200);
        // stopScan, called 200 ms in, ends the waiting decode, and the code written just after it
        // is not read until a new scan starts.
        scanner.stopScan();
        Device.write("window", "QR Code\tSTOP\n");
        assertFalse(device.await(1, 500));

        scan("QR Code\tSTOP\n");
        assertTrue(device.await(1, 2000));
    }

    @Test
    public void aDisabledScannerReadsNothingUntilEnabled() throws Exception {
        scanner.disable();
        scan("QR Code\tOFF\n");
        assertFalse(device.await(1, 500));

        scanner.enable();
        scanner.startScan();
        assertTrue(device.await(1, 2000));
    }

    @Test
    public void closeEndsTheDecodeThreadAndAReopenedScannerScans() throws Exception {
        scanner.close();
        assertTrue(scanner.open());
        // Up to the decode time plus 500 ms is allowed for the closed scanner's loop to end,
        // leaving exactly one loop, the reopened scanner's.
        assertEquals(1, Device.decodeThreads(1, DECODE_MS + 500));
        scan("QR Code\tAGAIN\n");
        assertTrue(device.await(1, 2000));
    }

    @Test
    public void settingsGoThroughTheMapAndTheCharsetAppliesToTheNextResult() throws Exception {
        assertTrue(scanner.setParams(IScanner.ParamCode.UPCA, 1));
        assertEquals(1, scanner.getParams(IScanner.ParamCode.UPCA));
        // SCAN_ANGLE is not in the imager's map, so it is refused and reads -1; FACTORY_DEFAULT
        // then puts UPCA back to 0.
        assertFalse(scanner.setParams(IScanner.ParamCode.SCAN_ANGLE, 1));
        assertEquals(-1, scanner.getParams(IScanner.ParamCode.SCAN_ANGLE));
        assertTrue(scanner.setParams(IScanner.ParamCode.FACTORY_DEFAULT, 0));
        assertEquals(0, scanner.getParams(IScanner.ParamCode.UPCA));

        // Under Raw, the text "AB" comes back as its bytes 0x41 and 0x42 in hex, giving "4142".
        assertTrue(scanner.setParams(IScanner.ParamCode.CODE_CHARSET, StringUtils.Charset.Raw.ordinal()));
        assertEquals(StringUtils.Charset.Raw.ordinal(), scanner.getParams(IScanner.ParamCode.CODE_CHARSET));
        scan("QR Code\tAB\n");
        assertTrue(device.await(1, 2000));
        assertEquals("4142", device.texts.get(0));
    }
}
