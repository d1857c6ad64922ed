/*
 * Tests the 1-D laser scanners. The lifecycle tests run on the SE955Scanner that the factory gives
 * for "se955", and the laser-time test also builds SE965, EM1350 and N4313 scanners directly.
 * Scanner1D.scanFinished and Scanner.paramArray are static and shared by every instance. So each
 * test waits for the flag before it starts another scan or closes, and deletes the shared entry it
 * adds.
 */
package com.brivavio.scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.util.SparseIntArray;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The 1-D laser engines, through the SE955 that the factory gives for "se955".
 */
@RunWith(RobolectricTestRunner.class)
public class Scanner1DTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final Device device = new Device();
    private Scanner1D scanner;

    /**
     * LASTER_ONTIME counts in 100 ms steps (30 gives a laser_time of 3000 below), so each test
     * starts with 5, a short decode that keeps the no-result waits under a second.
     */
    @Before
    public void openScanner() throws Exception {
        scanner = (Scanner1D) device.open("se955");
        // A decode time of 500 ms.
        assertTrue(scanner.setParams(IScanner.ParamCode.LASTER_ONTIME, 5));
    }

    @After
    public void closeScanner() throws Exception {
        awaitScanFinished();
        scanner.close();
    }

    /**
     * Polls the static scanFinished flag every 10 ms and gives up after 500 tries, about 5 s,
     * without failing.
     */
    private static void awaitScanFinished() throws InterruptedException {
        for (int i = 0; i < 500 && !Scanner1D.scanFinished; i++) {
            Thread.sleep(10);
        }
    }

    @Test
    public void aScanGivesTheCodeAndEachLaterScanItsOwn() throws Exception {
        Device.write("window", "Code 128\tABC123\n");
        scanner.startScan();
        assertTrue(device.await(1, 2000));
        device.assertResult(0, "ABC123", "Code 128", 6);
        assertEquals("1", Device.read("led"));

        awaitScanFinished();
        Device.write("window", "EAN-13\t4006381333931\n");
        scanner.startScan();
        assertTrue(device.await(2, 2000));
        assertEquals("4006381333931", device.texts.get(1));

        awaitScanFinished();
        // With no window file, the 800 ms wait outlasts the 500 ms decode, so no third result
        // means the decode timed out empty.
        Device.remove("window");
        scanner.startScan();
        assertFalse(device.await(3, 800));
        scanner.close();
        assertEquals("0", Device.read("led"));
    }

    @Test
    public void stopScanEndsAWaitingDecodeWithoutAResult() throws Exception {
        // A value of 30 gives a 3 s decode, so the scan is still waiting when stopScan comes 200
        // ms in; the code written afterwards must wait for the next startScan.
        assertTrue(scanner.setParams(IScanner.ParamCode.LASTER_ONTIME, 30));
        scanner.startScan();
        Thread.sleep(200);
        scanner.stopScan();
        Device.write("window", "Code 39\tSTOP\n");
        assertFalse(device.await(1, 500));

        awaitScanFinished();
        scanner.startScan();
        assertTrue(device.await(1, 2000));
    }

    @Test
    public void aDisabledScannerReadsNothingUntilEnabled() throws Exception {
        Device.write("window", "Code 128\tABC123\n");
        scanner.disable();
        scanner.startScan();
        assertFalse(device.await(1, 500));

        awaitScanFinished();
        scanner.enable();
        scanner.startScan();
        assertTrue(device.await(1, 2000));
    }

    @Test
    public void closeEndsTheDecodeThreadAndAReopenedScannerScans() throws Exception {
        scanner.close();
        assertTrue(scanner.open());
        // Up to 4 s is allowed for the closed scanner's loop to end, leaving one decode thread.
        assertEquals(1, Device.decodeThreads(1, 4000));
        Device.write("window", "Code 128\tAGAIN\n");
        scanner.startScan();
        assertTrue(device.await(1, 2000));
    }

    @Test
    public void settingsGoThroughTheEnginesMap() {
        assertTrue(scanner.setParams(IScanner.ParamCode.SCAN_ANGLE, 7));
        assertEquals(7, scanner.getParams(IScanner.ParamCode.SCAN_ANGLE));
        assertFalse(scanner.setParams(IScanner.ParamCode.OCR, 1));
        assertEquals(-1, scanner.getParams(IScanner.ParamCode.OCR));

        // getAllParams returns the shared map itself, not a copy. Putting OCR into it makes
        // setParams accept OCR, so whether a key is in this map decides what can be set. The entry
        // is deleted afterwards because the map outlives this test.
        SparseIntArray live = scanner.getAllParams();
        assertSame(Scanner.paramArray, live);
        live.put(IScanner.ParamCode.OCR, 999);
        assertTrue(scanner.setParams(IScanner.ParamCode.OCR, 3));
        assertEquals(3, scanner.getParams(IScanner.ParamCode.OCR));
        live.delete(IScanner.ParamCode.OCR);
    }

    @Test
    public void theLaserTimeIsTheDecodeTimeInEachEnginesUnitsAndFactoryDefaultRestoresIt() {
        // SE955, SE965 and EM1350 all turn 30 into a laser_time of 3000, and FACTORY_DEFAULT sets
        // the stored LASTER_ONTIME to 0 but leaves laser_time at 3000.
        Scanner1D[] engines = {scanner, new SE965Scanner(context), new EM1350Scanner(context)};
        for (Scanner1D engine : engines) {
            assertTrue(engine.setParams(IScanner.ParamCode.LASTER_ONTIME, 30));
            assertEquals(3000, engine.laser_time);
            assertTrue(engine.setParams(IScanner.ParamCode.FACTORY_DEFAULT, 0));
            assertEquals(0, engine.getParams(IScanner.ParamCode.LASTER_ONTIME));
            assertEquals(3000, engine.laser_time);
        }
        // N4313Scanner empties the shared map when it loads: it comes last.
        Scanner1D n4313 = new N4313Scanner(context);
        // N4313Scanner keeps 30 as its laser_time without scaling, and FACTORY_DEFAULT sets
        // laser_time to 5000.
        assertTrue(n4313.setParams(IScanner.ParamCode.LASTER_ONTIME, 30));
        assertEquals(30, n4313.laser_time);
        assertTrue(n4313.setParams(IScanner.ParamCode.FACTORY_DEFAULT, 0));
        assertEquals(5000, n4313.laser_time);
    }

    @Test
    public void batchSettingsAreAllWritten() {
        // A SparseIntArray passed to setParams has every entry written, and each reads back
        // unchanged.
        SparseIntArray batch = new SparseIntArray();
        batch.put(IScanner.ParamCode.LASTER_ONTIME, 20);
        batch.put(IScanner.ParamCode.SCAN_ANGLE, 1);
        batch.put(IScanner.ParamCode.TIMEOUT_SAMESYMBOL, 4);
        assertTrue(scanner.setParams(batch));
        assertEquals(20, scanner.getParams(IScanner.ParamCode.LASTER_ONTIME));
        assertEquals(1, scanner.getParams(IScanner.ParamCode.SCAN_ANGLE));
        assertEquals(4, scanner.getParams(IScanner.ParamCode.TIMEOUT_SAMESYMBOL));
    }
}
