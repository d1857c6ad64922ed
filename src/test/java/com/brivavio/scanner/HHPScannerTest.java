/*
 * Runs the shared imager tests on the HHPScanner that the factory gives for engine name "n5600",
 * and also checks its OCR template and its video preview.
 */
package com.brivavio.scanner;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HHPScannerTest extends ImagerScannerTest {

    @Override
    String engine() {
        return "n5600";
    }

    @Test
    public void anOcrTemplateStringIsSentAsTemplateOneWithADigitAByte() {
        HHPScanner hhp = (HHPScanner) scanner;
        // Each character of the template is read as one hex digit in either case, so "1aF" becomes
        // the bytes 1, 10 and 15, sent as template 1, which OCR_TEMPLATE then reads back.
        hhp.setOCRTemplate("1aF");
        HHPScanner.OcrTemplateId sent = hhp.new OcrTemplateId();
        byte[] command = new byte[3];
        assertTrue(hhp.get_ocr_native(sent, command));
        assertEquals(1, sent.value);
        assertArrayEquals(new byte[] {1, 10, 15}, command);
        assertEquals(1, hhp.getParams(IScanner.ParamCode.OCR_TEMPLATE));

        // A plain numeric setting then replaces the template id.
        assertTrue(hhp.setParams(IScanner.ParamCode.OCR_TEMPLATE, 5));
        assertEquals(5, hhp.getParams(IScanner.ParamCode.OCR_TEMPLATE));
    }

    @Test
    public void videoHandsTheCallbackAFrameOfTheWindow() throws Exception {
        // The whole window file comes back as one frame, with its byte count as the width and a
        // height of 1.
        Device.write("window", "QR Code\tframe\n");
        List<byte[]> frames = new ArrayList<>();
        scanner.setVideoCallBack((width, height, data) -> {
            assertEquals(data.length, width);
            assertEquals(1, height);
            return frames.add(data);
        });
        assertEquals(0, scanner.startVideo(0));
        assertEquals(1, frames.size());
        assertArrayEquals("QR Code\tframe\n".getBytes(StandardCharsets.UTF_8), frames.get(0));

        // With no callback, startVideo still returns 0 but hands on no frame.
        scanner.setVideoCallBack(null);
        assertEquals(0, scanner.startVideo(0));
        assertEquals(1, frames.size());
        scanner.stopVideo();
    }
}
