/*
 * Runs barcode decoding through a native library and hands results to listener callbacks on the
 * thread that built the scanner. open() opens the device and starts a worker thread that sleeps on
 * the runnable monitor. Each startScan() sets scanRequested and notifies it, and the worker then
 * calls decode(). decode() runs the native decode with a 3000 timeout and, on success, posts the
 * filled HHPObject to mHandler. Parameter reads and writes turn ParamCode keys into device ids
 * through paramArray, with charset, factory reset and OCR template handled separately. close()
 * shuts the device and interrupts the worker.
 */
package com.brivavio.scanner;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseIntArray;

public class HHPScanner extends Scanner {
    /**
     * These are static, so every instance shares one set of listeners and a later setter replaces
     * the earlier one for all of them. The static DecodeHandler reads these fields directly.
     */
    private static DecodeCallback callback = null;
    private static DecodeInfoCallBack infoCallBack = null;
    private static VideoCallBack mVideoCallBack = null;
    final String LOG_TAG = "HHPScanner";
    private boolean isEnabled = true;
    /**
     * Handler's no-argument constructor binds to the Looper of the constructing thread. Results
     * therefore reach the callbacks on that thread, and construction needs a thread that has a
     * Looper.
     */
    private Handler mHandler = new DecodeHandler();
    /**
     * Held for all of decode(), so at most one native decode runs at a time.
     */
    private Object mLocker;
    private Thread mThread;
    private Runnable runnable = new DecodeRunnable();
    /**
     * Read by scan() on the caller's thread and written by decode() on the worker, hence volatile.
     * It is false while a native decode is running.
     */
    private volatile boolean scanFinished;
    /** Set by scan() under the runnable monitor, so a request made before the worker waits is kept. */
    private boolean scanRequested;

    static class DecodeHandler extends Handler {
        public void handleMessage(Message message) {
            HHPObject object = (HHPObject) message.obj;
            String barcodeString = StringUtils.getBarcodeString(object.data);
            // TextUtils.isEmpty also covers null, so a conversion that yields nothing notifies
            // neither callback.
            if (callback != null && !TextUtils.isEmpty(barcodeString)) {
                callback.onDecodeComplete(barcodeString);
            }
            if (infoCallBack != null && !TextUtils.isEmpty(barcodeString)) {
                DecodeInfo decodeInfo = new DecodeInfo();
                decodeInfo.barcode = barcodeString;
                decodeInfo.codetype = object.type;
                decodeInfo.length = object.length;
                infoCallBack.onDecodeComplete(decodeInfo);
            }
        }
    }

    class DecodeRunnable implements Runnable {
        /**
         * Each scan request on the runnable monitor runs one decode. The interrupt from close()
         * ends the loop.
         */
        public void run() {
            while (true) {
                synchronized (runnable) {
                    try {
                        // The loop absorbs spurious wakeups: the wait only ends once scanRequested
                        // is true.
                        while (!scanRequested) {
                            runnable.wait();
                        }
                    } catch (InterruptedException e) {
                        // An interrupt ends the thread. One that lands during decode() leaves the
                        // interrupt status set, so the thread still ends at its next wait().
                        Log.e(LOG_TAG, "DecodeRunnable:" + e.getMessage());
                        return;
                    }
                    // Cleared before decoding so that one request yields one decode. A request
                    // made while decode() runs is not kept, because scan() drops it while
                    // scanFinished is false.
                    scanRequested = false;
                    // decode() runs with the runnable monitor held. A scan() that passed its
                    // scanFinished check just before therefore waits at its synchronized block
                    // until this decode ends.
                    decode();
                }
            }
        }
    }

    /**
     * Holder for the template id in the OCR calls. getParams reads value after get_ocr_native, and
     * setParams fills it before set_ocr_native.
     */
    public class OcrTemplateId {
        public int value;
    }

    static {
        // Loads the library behind the native methods at class initialization, before any instance
        // exists. It then maps ParamCode keys to device ids, for example CODE128 289 to 3.
        // FACTORY_DEFAULT and CODE_CHARSET get no entry; getParams and setParams handle them
        // separately.
        System.loadLibrary("HHPScanner");
        paramArray.put(257, 14);
        paramArray.put(258, 15);
        paramArray.put(259, 16);
        paramArray.put(260, 8);
        paramArray.put(261, 9);
        paramArray.put(263, 137);
        paramArray.put(264, 138);
        paramArray.put(266, 135);
        paramArray.put(267, 136);
        paramArray.put(268, 151);
        paramArray.put(269, 152);
        paramArray.put(275, 166);
        paramArray.put(289, 3);
        paramArray.put(290, 51);
        paramArray.put(291, 81);
        paramArray.put(293, 43);
        paramArray.put(292, 12);
        paramArray.put(305, 4);
        paramArray.put(307, 165);
        paramArray.put(310, 53);
        paramArray.put(311, 83);
        paramArray.put(321, 5);
        paramArray.put(322, 54);
        paramArray.put(323, 84);
        paramArray.put(337, 2);
        paramArray.put(338, 55);
        paramArray.put(339, 85);
        paramArray.put(341, 121);
        paramArray.put(353, 11);
        paramArray.put(354, 56);
        paramArray.put(355, 86);
        paramArray.put(401, 1);
        paramArray.put(402, 57);
        paramArray.put(403, 87);
        paramArray.put(404, 142);
        paramArray.put(513, 13);
        paramArray.put(514, 58);
        paramArray.put(515, 88);
        paramArray.put(577, 38);
        paramArray.put(578, 59);
        paramArray.put(579, 89);
        paramArray.put(593, 33);
        paramArray.put(594, 61);
        paramArray.put(595, 91);
        paramArray.put(609, 24);
        paramArray.put(610, 22);
        paramArray.put(612, 21);
        paramArray.put(613, 17);
        paramArray.put(689, 6);
        paramArray.put(690, 63);
        paramArray.put(691, 93);
        paramArray.put(836, 164);
        paramArray.put(529, 31);
        paramArray.put(705, 29);
        paramArray.put(706, 64);
        paramArray.put(707, 94);
        paramArray.put(721, 28);
        paramArray.put(722, 65);
        paramArray.put(723, 95);
        paramArray.put(561, 7);
        paramArray.put(562, 66);
        paramArray.put(563, 96);
        paramArray.put(737, 27);
        paramArray.put(738, 67);
        paramArray.put(739, 97);
        paramArray.put(545, 30);
        paramArray.put(546, 68);
        paramArray.put(547, 98);
        paramArray.put(753, 25);
        paramArray.put(754, 69);
        paramArray.put(755, 99);
        paramArray.put(769, 26);
        paramArray.put(770, 72);
        paramArray.put(771, 102);
        paramArray.put(785, 39);
        paramArray.put(786, 75);
        paramArray.put(787, 105);
        paramArray.put(817, 46);
        // OCR_TEMPLATE needs an entry to pass the key check, although getParams and setParams
        // route it through the OCR calls.
        paramArray.put(818, 300);
        paramArray.put(865, 45);
        paramArray.put(7, 303);
        paramArray.put(13, 304);
        paramArray.put(12, 305);
        paramArray.put(14, 306);
    }

    HHPScanner(Context context) {
        super(context);
        // Starts true so that the first scan() request is accepted.
        this.scanFinished = true;
        this.mLocker = new Object();
    }

    public int startVideo(int i) {
        return start_video_native(i);
    }

    public void stopVideo() {
        stop_video_native();
    }

    void decode() {
        synchronized (this.mLocker) {
            HHPObject object = new HHPObject();
            // While this is false, scan() ignores new requests instead of queuing them.
            this.scanFinished = false;
            // A false result posts nothing and leaves the LED untouched.
            if (start_decode_native(object, 3000)) {
                ScanLed.setLed(1);
                Message message = this.mHandler.obtainMessage();
                message.obj = object;
                this.mHandler.sendMessage(message);
            }
            this.scanFinished = true;
        }
    }

    public boolean open() {
        if (open_native()) {
            // Each successful open starts a worker thread, which close() ends.
            this.mThread = new Thread(this.runnable);
            this.mThread.start();
            return true;
        }
        return false;
    }

    public void close() {
        close_native();
        // Ends the worker once it is back at its wait, so a reopen starts the only one.
        if (this.mThread != null) {
            this.mThread.interrupt();
        }
        ScanLed.Close();
    }

    public void startScan() {
        // While disabled the request is dropped without notice; enable() reopens the gate.
        if (this.isEnabled) {
            scan();
        }
    }

    void scan() {
        // Accepted only while no decode is running; otherwise the call returns with nothing
        // recorded.
        if (this.scanFinished) {
            synchronized (this.runnable) {
                this.scanRequested = true;
                // notify() wakes the single worker. If the worker is not yet waiting,
                // scanRequested keeps the request.
                this.runnable.notify();
            }
        }
    }

    public void stopScan() {
        stop_decode_native();
    }

    public int getParams(int param) {
        // Unmapped keys return -1, except FACTORY_DEFAULT and CODE_CHARSET, which have no entry
        // but are let through. -1 is also what a failed read returns below.
        if (paramArray.get(param, -1) == -1 && param != ParamCode.FACTORY_DEFAULT && param != ParamCode.CODE_CHARSET) {
            return -1;
        }
        if (param == ParamCode.CODE_CHARSET) {
            return StringUtils.getCharsetId();
        }
        ScanParam scanParam = new ScanParam();
        // SparseIntArray.get returns 0 for an absent key, so a FACTORY_DEFAULT query reaches
        // get_param_native with id 0.
        scanParam.id = paramArray.get(param);
        if (param == ParamCode.OCR_TEMPLATE) {
            OcrTemplateId ocrTemplateId = new OcrTemplateId();
            // The 60-byte buffer is not read afterwards; only the template id counts. A value of 0
            // or less is reported as -1.
            get_ocr_native(ocrTemplateId, new byte[60]);
            if (ocrTemplateId.value > 0) {
                return ocrTemplateId.value;
            }
            Log.i("Scanner", "failed");
            return -1;
        } else if (get_param_native(scanParam)) {
            return scanParam.value;
        } else {
            return -1;
        }
    }

    public void enable() {
        this.isEnabled = true;
        enable_native();
    }

    public void disable() {
        this.isEnabled = false;
        disable_native();
    }

    public boolean setParams(int param, int value) {
        // Same key gate as getParams: an unmapped key returns false without touching the device.
        if (paramArray.get(param, -1) == -1 && param != ParamCode.FACTORY_DEFAULT && param != ParamCode.CODE_CHARSET) {
            return false;
        }
        ScanParam scanParam = new ScanParam();
        // Factory reset ignores value and goes straight to the native default call.
        if (param == ParamCode.FACTORY_DEFAULT) {
            return set_params_default_native();
        }
        if (param == ParamCode.CODE_CHARSET) {
            return StringUtils.setCharset(value);
        }
        // For example, setParams(CODE128, 1) sends id 3 with value 1 to set_param_native.
        scanParam.id = paramArray.get(param);
        scanParam.value = value;
        if (param == ParamCode.OCR_TEMPLATE) {
            // 1 is the id setOCRTemplate uses for a custom template command. Requesting it here
            // succeeds without any native call.
            if (scanParam.value == 1) {
                return true;
            }
            OcrTemplateId ocrTemplateId = new OcrTemplateId();
            ocrTemplateId.value = scanParam.value;
            return set_ocr_native(ocrTemplateId, null);
        } else {
            return set_param_native(scanParam);
        }
    }

    /**
     * Turns each hex digit into its value, one byte per character and unpacked, so "1aF" gives {1,
     * 10, 15}. Any other character leaves a 0 byte, and a null string throws NullPointerException.
     */
    private static byte[] stringToOcrCommand(String str) {
        byte[] command = new byte[str.length()];
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            if (c < '0' || c > '9') {
                if (c >= 'A' && c <= 'F') {
                    command[i] = (byte) (c - 'A' + 10);
                } else if (c >= 'a' && c <= 'f') {
                    command[i] = (byte) (c - 'a' + 10);
                }
            } else {
                command[i] = (byte) (c - '0');
            }
        }
        return command;
    }

    public void setOCRTemplate(String str) {
        OcrTemplateId ocrTemplateId = new OcrTemplateId();
        ocrTemplateId.value = 1;
        // Sets template id 1 together with the command bytes. The native result is discarded, so a
        // failure goes unreported.
        set_ocr_native(ocrTemplateId, stringToOcrCommand(str));
    }

    public SparseIntArray getAllParams() {
        // Returns the live map itself, so any change a caller makes alters later key lookups in
        // getParams and setParams.
        return paramArray;
    }

    public void setDecodeCallBack(DecodeCallback decodeCallback) {
        // Passing null turns string results off. The field is static, so the change holds for
        // every instance.
        callback = decodeCallback;
    }

    public void setDecodeInfoCallBack(DecodeInfoCallBack decodeInfoCallBack) {
        infoCallBack = decodeInfoCallBack;
    }

    private static boolean postVideoDataFromNative(int i, int i2, byte[] bArr) {
        Log.i("HHPScanner", "postVideoDataFromNative  E");
        // If a video callback is set, its return value is passed back; without one,
        // onImageCallBack runs and false is returned.
        if (mVideoCallBack != null) {
            return mVideoCallBack.onVideoCallBack(i, i2, bArr);
        }
        onImageCallBack(i, i2, bArr);
        return false;
    }

    public void setVideoCallBack(VideoCallBack videoCallBack) {
        mVideoCallBack = videoCallBack;
    }

    private static boolean onImageCallBack(int i, int i2, byte[] bArr) {
        return false;
    }

    /**
     * Native entry points from the library loaded in the static block. The Object parameters
     * receive ScanParam, OcrTemplateId or HHPObject instances, as the calls above show.
     */
    final native void close_native();

    final native void disable_native();

    final native void enable_native();

    final native byte[] get_last_image_native();

    final native boolean get_ocr_native(Object obj, byte[] bArr);

    final native boolean get_param_native(Object obj);

    final native boolean open_native();

    public boolean setParams(SparseIntArray sparseIntArray) {
        return true;
    }

    final native boolean set_ocr_native(Object obj, byte[] bArr);

    final native boolean set_param_native(Object obj);

    final native boolean set_params_default_native();

    /**
     * decode() treats true as a successful decode with obj filled in.
     */
    final native boolean start_decode_native(Object obj, int timeout);

    final native int start_video_native(int i);

    final native boolean stop_decode_native();

    final native boolean stop_video_native();
}
