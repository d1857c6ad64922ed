/*
 * Drives a laser 1D engine through native calls, with one background thread doing the decoding.
 * open() opens the device, reads the laser time and starts the thread; scan() sets scanRequested
 * and notifies it. The thread then runs decode(), which calls start_decode_native and posts the
 * filled BarcodeInfo to DecodeHandler, and the handler delivers text and DecodeInfo to the static
 * callbacks. Caller ids are translated to native ids through the shared paramArray, and close()
 * closes the device and interrupts the thread.
 */
package com.brivavio.scanner;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.SparseIntArray;

public class Scanner1D extends Scanner {

    /**
     * Static and volatile: false while decode() runs, and scan() drops requests until it is true
     * again; shared by all instances.
     */
    static volatile Boolean scanFinished = true;

    /**
     * Makes a repeated open() return early; close() clears it.
     */
    public boolean isOpened = false;
    private Thread mThread;
    /**
     * Set by scan() under runnable's monitor, so a request made before the decode thread waits is
     * kept for it.
     */
    private boolean scanRequested;
    private static final String LOG_TAG = "Scanner1D";
    /**
     * The callbacks are static, so the last setter wins for every instance, and the static
     * DecodeHandler can reach them.
     */
    private static DecodeCallback callback;
    private static DecodeInfoCallBack infoCallBack;
    /**
     * Value handed to start_decode_native on each decode; refreshed from getLaserTime() on open
     * and after a factory default, and changed by setLaserTime when LASTER_ONTIME is set.
     */
    protected int laser_time;
    static {
        System.loadLibrary("Scanner1D");

        // These entries cover the laser-time ids and the 1D symbologies; subclass static blocks
        // run after this one and add their own keys.
        paramArray.put(1, 1);//KEY_LASER_TIME
        paramArray.put(3, 3);//KEY_LASER_ON_TIME
        paramArray.put(4, 4);//KEY_LASER_OFF_DURATION

        paramArray.put(6, 5);//ENABLE_CODE32
        paramArray.put(0x0101, 145);//ENABLE_ALL
        paramArray.put(0x0102, 146);//ENABLE_UPC_A
        paramArray.put(0x0103, 147);//ENABLE_UPC_A_CHECK
        paramArray.put(0x0104, 148);//ENABLE_UPC_E
        paramArray.put(0x0105, 149);//ENABLE_UPC_E1
        paramArray.put(0x0106, 150);//EANBLE_UPC_A_EXPAND
        paramArray.put(0x0107, 151);//EANBLE_UPC_E_EXPAND
        paramArray.put(0x0108, 152);//EANBLE_UPC_E1_EXPAND
        paramArray.put(0x0109, 153);//ENABLE_EAN8
        paramArray.put(0x010C, 154);//ENABLE_EAN13
        paramArray.put(0x010D, 155);//ENABLE_EAN13_BOOKLAND
        paramArray.put(0x010E, 156);//ENABLE_EAN13_BOOKLAND_EAN
        paramArray.put(0x010F, 157);//ENABLE_EAN13_BOOKLAND_ISBN
        paramArray.put(0x0110, 158);//ENABLE_EAN13_BOOKLAND_ISSN
        paramArray.put(0x0112, 159);//EANBEL_UPC_EAN_CHECK

        paramArray.put(0x0121, 273);//ENABLE_CODE39
        paramArray.put(0x0124, 275);//ENABLE_CODE39_CHECK
        paramArray.put(0x0125, 274);//ENABLE_TF

        paramArray.put(0x0131, 289);//ENABLE_CODABAR
        paramArray.put(0x0132, 290);//ENABLE_CLSI
        paramArray.put(0x0133, 291);//ENABLE_NOTIS
        paramArray.put(0x0134, 292);//EANBEL_CODABAR_CHECK
        paramArray.put(0x0135, 293);//EANBEL_CODABAR_WITH_START_AND_STOP
        paramArray.put(0x0136, 294);//ENABLE_CODABAR_CONCATENATE
        paramArray.put(0x0137, 295);//ENABLE_CODABAR_CONCATENATE_REQUIRED
        paramArray.put(0x0138, 296);//ENABLE_CODABAR_COLON_ENABLE
        paramArray.put(0x0139, 297);//ENABLE_CODABAR_COLON_REQUIRED

        paramArray.put(0x0141, 305);//EANBLE_INTERLEAVED_25
        paramArray.put(0x0142, 306);//ENABLE_INTERLEAVED_CHECK
        paramArray.put(0x0143, 307);//EANBLE_INTERLEAVED_25_CHECK_STRIP

        paramArray.put(0x0151, 321);//EANBLE_STL_25
        paramArray.put(0x0152, 322);//EANBLE_STL_25_CHECK
        paramArray.put(0x0153, 323);//EANBLE_STL_25_CHECK_STRIP
        paramArray.put(0x0154, 324);//ENABLE_STL_LINKED_UCC
        paramArray.put(0x0155, 325);//ENABLE_STL_LINKED_EAN

        paramArray.put(0x0161, 337);//ENABLE_CODE128
        paramArray.put(0x0162, 338);//EANBLE_CODE128_EAN
        paramArray.put(0x0163, 339);//EANBLE_128_ISBN

        paramArray.put(0x0201, 353);//ENABLE_MSI_PLESSEY
        paramArray.put(0x0202, 354);//ENABLE_PLESSEY_CHECK
        paramArray.put(0x0203, 355);//EANBLE_PLESSEY_CHECK_STRIP

        paramArray.put(0x0191, 369);//ENABLE_CODE93
        paramArray.put(0x0192, 370);//ENABLE_CODE93_LENGTH1
        paramArray.put(0x0193, 371);//ENABLE_CODE93_LENGTH2

        paramArray.put(0x0171, 385);//ENABLE_CODE32
        paramArray.put(0x0172, 386);//ENABLE_CODE32_B64_ENCODE
        paramArray.put(0x0173, 387);//ENABLE_CODE32_ASCII

        paramArray.put(0x0181, 401);//ENABLE_CODE11

    }

    Scanner1D(Context context) {
        super(context);
    }

    @Override
    public SparseIntArray getAllParams() {
        return paramArray;
    }

    @Override
    public boolean open() {
        if (isOpened) {
            return true;
        }

        // A 0 return means success; the laser time is read only after the device is open because a
        // subclass getLaserTime queries the device.
        if (open_native() == 0) {//device open succ.
            isOpened = true;
            laser_time = getLaserTime();
            // A new thread is started only by an open() that follows a close(); a repeated open()
            // returns earlier.
            mThread = new Thread(runnable);
            mThread.start();
            return true;
        } else {// device open failed
            Log.e(LOG_TAG, "Open failed!");
            return false;
        }
    }

    @Override
    public void close() {
        close_native();
        isOpened = false;
        // Ends the decode thread once it is back at its wait, so a reopen starts the only one.
        if (mThread != null) {
            mThread.interrupt();
        }
        ScanLed.Close();
    }

    @Override
    public void startScan() {
        scan();
    }

	/**
	 * Passed to start_decode_native as its output object; DecodeHandler copies these fields into
	 * DecodeInfo.
	 */
	private class BarcodeInfo {
		public String data;
		public String type;
		public int length;
	}

    // Waits for a scan request, then decodes
    private Runnable runnable = new Runnable() {
        public void run() {
            while (true) {
            	// wait() must hold runnable's monitor. decode() also runs under it, so scan() can
            	// only notify while this thread is waiting; scanRequested keeps a request made
            	// before that. close() interrupts the wait, which ends this thread.
            	synchronized(runnable) {
                    try {
                    	while (!scanRequested) {
                    		runnable.wait();
                    	}
					} catch (InterruptedException e) {
						Log.i(LOG_TAG, "Error:" + e.getMessage());
						return;
					}
            		scanRequested = false;
            		decode();
            	}
            }
        }
    };

    static class DecodeHandler extends Handler {
        @Override
        public void handleMessage(Message msg ) {
            BarcodeInfo ret = (BarcodeInfo)msg.obj;
            // Results with empty text are dropped for both callbacks.
            if (callback != null && !"".equals(ret.data)) {
                callback.onDecodeComplete(ret.data);
            }

            if (infoCallBack != null && !"".equals(ret.data)) {
                DecodeInfo info = new DecodeInfo();
                info.barcode = ret.data;
                info.codetype = ret.type;
                info.length = ret.length;
                infoCallBack.onDecodeComplete(info);
            }
        }
    }

    /**
     * Built with the no-argument Handler constructor while the object is constructed, so callbacks
     * run on the constructing thread's Looper, and constructing on a thread without a Looper
     * throws.
     */
    private Handler mHandler = new DecodeHandler();

    /* Wakes the decode thread if no scan is running */
    void scan() {
		// The volatile flag is checked without a lock; a request made while decode() runs is
		// dropped, not queued.
		if (!scanFinished) return;
    	synchronized(runnable) {
    		scanRequested = true;
    		runnable.notify();
    	}
    }

	private void decode() {
        synchronized (this) {
            scanFinished = false;
            BarcodeInfo info = new BarcodeInfo();
            // When disabled, the request is used up without touching the engine.
            if (isEnabled) {
                // A non-zero native result counts as no barcode: nothing is posted and only
                // scanFinished is reset.
                if (start_decode_native(info, laser_time) == 0) {
                    ScanLed.setLed(1);
                    Message msg = mHandler.obtainMessage();
                    msg.obj = info;
                    mHandler.sendMessage(msg);
                }
            }
            scanFinished = true;
        }
    }

    @Override
	public void stopScan() {
        try {
            Thread.sleep(80);
        } catch (Exception e) {
        }
		stop_decode_native();
	}

	@Override
	public void enable() {
		super.enable();
		// Both the Java flag and the engine state change; decode() checks only the flag.
		enable_native();
	}

	@Override
	public void disable() {
		super.disable();
		disable_native();
	}

	@Override
	public boolean setParams(int param, int value) {
		// FACTORY_DEFAULT is the only id accepted without a paramArray entry.
		if (paramArray.get(param, -1) == -1 && param != ParamCode.FACTORY_DEFAULT) {
			return false;
		}

		if (param == ParamCode.FACTORY_DEFAULT) {
			// After a successful reset the call waits 500 ms, then rereads laser_time so that
			// decodes use the restored value; a failed reset leaves laser_time as it was.
			int ret = set_params_default_native();
			if (ret == 0) {
				try {
					Thread.sleep(500);
					laser_time = getLaserTime();
				} catch (Exception e)
				{
				}
			}
			return ret == 0;
		} else {
			// ScanParam carries the translated id and the value to the native call; for example,
			// key 0x0121 goes out as id 273.
			ScanParam sp = new ScanParam();
			sp.id = paramArray.get(param);
			sp.value = value;

			int ret = set_param_native(sp);
			// laser_time changes only after the device accepts LASTER_ONTIME, and it goes through
			// the subclass's scaling.
			if (ret == 0 && param == ParamCode.LASTER_ONTIME) {
				setLaserTime(value);
			}
			return ret == 0;
		}
	}

	@Override
	public int getParams(int param) {
		if (paramArray.get(param, -1) == -1) {
			return -1;
		}

		ScanParam sp = new ScanParam();
		sp.id = paramArray.get(param);
		// The native call fills sp.value; -1 is returned both for an unknown id and for a failed
		// read.
		if (get_param_native(sp) == 0) {
			return sp.value;
		} else {
			return -1;
		}
	}

	@Override
	public void setDecodeCallBack(DecodeCallback callBack) {
        callback = callBack;
	}

	@Override
	public void setVideoCallBack(VideoCallBack back) {}

	@Override
	public int startVideo(int cameraid) {return -1;}

	@Override
	public void stopVideo() {}

	@Override
	public void setDecodeInfoCallBack(DecodeInfoCallBack infoCallBack) {
        Scanner1D.infoCallBack = infoCallBack;
	}

    /**
     * The base engine reports no laser time (-1); SE955 and SE965 override this with a device
     * read.
     */
    protected int getLaserTime() {
        return -1;
    }

    /**
     * The base stores the value unscaled; SE955 and SE965 multiply it by 100.
     */
    protected void setLaserTime(int laser_time) {
        this.laser_time = laser_time;
    }

    @Override
    public boolean setParams(SparseIntArray paramArray2) {
        // Keys missing from paramArray are left out, so they cannot reach an unrelated id.
        int size = paramArray2.size();
        int count = 0;
        int[] ids = new int[size];
        int[] values = new int[size];
        for(int i = 0; i < size; i++) {
            int id = paramArray.get(paramArray2.keyAt(i), -1);
            if (id == -1) {
                continue;
            }
            ids[count] = id;
            values[count++] = paramArray2.valueAt(i);
        }
        return set_all_params(ids, values, count) == 0;
    }
	/**
	 * The Java side treats a 0 return from these natives as success.
	 */
	public final native int open_native();

	public final native void close_native();

	public final native int get_param_native(Object param);

	public final native int set_param_native(Object param);
	
	private final native int set_params_default_native();
	
	public final native int set_all_params(int[] ids, int[] values, int count);
	
	public final native int start_decode_native(Object buf, int time);
	
	public final native int stop_decode_native();
	
	public final native void enable_native();
	public final native void disable_native();
}
