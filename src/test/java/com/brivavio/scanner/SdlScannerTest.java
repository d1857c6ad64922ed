/*
 * Runs every shared imager test on the scanner that the factory gives for "se4750".
 */
package com.brivavio.scanner;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SdlScannerTest extends ImagerScannerTest {

    @Override
    String engine() {
        return "se4750";
    }
}
