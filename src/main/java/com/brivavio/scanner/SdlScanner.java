/*
 * Drives the decoder in the SDLScanner native library. open() starts a worker thread, and
 * startScan() and scan() wake it. Each wake-up runs one native decode, whose result is posted to a
 * Handler that turns the bytes into text and passes it to the static callbacks. Parameter calls
 * translate SDK ids to native ids through paramArray, with factory-default and charset handled
 * outside that map. A scan requested before open() stays pending and runs once a worker starts.
 */
package com.brivavio.scanner;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseIntArray;

public class SdlScanner extends Scanner {

	// Maps the SDK parameter ids to the native decoder parameter ids.
	static {
		// Loaded in the static initializer, so the native methods are bound before any instance
		// exists.
		System.loadLibrary("SDLScanner");

		paramArray.put(257, 1);
		paramArray.put(258, 2);
		paramArray.put(259, 12);
		paramArray.put(260, 4);
		paramArray.put(261, 3);
		paramArray.put(262, 83);
		paramArray.put(263, 40);
		paramArray.put(264, 41);
		paramArray.put(265, 42);
		paramArray.put(268, 34);
		paramArray.put(269, 35);
		paramArray.put(270, 36);
		paramArray.put(271, 37);
		paramArray.put(272, 38);
		paramArray.put(273, 39);
		paramArray.put(274, 85);
		paramArray.put(289, 8);
		paramArray.put(290, 209);
		paramArray.put(291, 210);
		paramArray.put(292, 84);
		paramArray.put(293, 14);
		paramArray.put(305, 0);
		paramArray.put(306, 13);
		paramArray.put(307, 17);
		paramArray.put(308, 86);
		paramArray.put(309, 231);
		paramArray.put(310, 18);
		paramArray.put(311, 19);
		paramArray.put(312, 43);
		paramArray.put(313, 48);

		paramArray.put(321, 9);
		paramArray.put(322, 26);
		paramArray.put(323, 27);

		paramArray.put(337, 10);
		paramArray.put(338, 28);
		paramArray.put(339, 29);
		paramArray.put(340, 52);
		paramArray.put(341, 47);
		paramArray.put(353, 6);
		paramArray.put(354, 22);
		paramArray.put(355, 23);
		paramArray.put(369, 5);
		paramArray.put(370, 20);
		paramArray.put(371, 21);
		paramArray.put(401, 7);
		paramArray.put(402, 24);
		paramArray.put(403, 25);
		paramArray.put(513, 11);
		paramArray.put(514, 30);
		paramArray.put(515, 31);
		paramArray.put(385, 408);
		paramArray.put(593, 618);
		paramArray.put(594, 619);
		paramArray.put(595, 620);
		paramArray.put(609, 89);
		paramArray.put(610, 90);
		paramArray.put(617, 95);
		// 617 and 618 share native id 95, so either SDK id reads and writes the same native
		// setting.
		paramArray.put(618, 95);
		paramArray.put(611, 91);
		paramArray.put(612, 290);
		paramArray.put(613, 291);
		paramArray.put(616, 326);
		paramArray.put(615, 592);
		paramArray.put(614, 611);
		paramArray.put(625, 581);
		paramArray.put(833, 341);
		paramArray.put(834, 342);
		paramArray.put(835, 371);
		paramArray.put(705, 15);
		paramArray.put(721, 227);

		paramArray.put(737, 294);
		paramArray.put(753, 574);
		paramArray.put(756, 589);
		paramArray.put(545, 293);
		paramArray.put(548, 587);
		paramArray.put(549, 573);
		paramArray.put(561, 292);
		paramArray.put(564, 588);
		paramArray.put(565, 537);

		// Some SDK ids lie below the 257 range; they are translated the same way.
		paramArray.put(8, 716);
		paramArray.put(849, 45);
		paramArray.put(9, 764);
		paramArray.put(10, 136);
		paramArray.put(14, 402);
	}

	final String LOG_TAG = "SdlScanner";

	private boolean isEnabled = true;
	/**
	 * Created with the no-argument constructor, so it uses the Looper of the thread that
	 * constructs this scanner, and the callbacks are invoked on that thread.
	 */
	private Handler mHandler = new DecodeHandler();
	private Runnable runnable = new DecodeRunnable();
	private Object mLocker = new Object();
	/**
	 * Read by scan() without a lock on the caller's thread; false while a decode is in progress.
	 */
	private volatile boolean scanFinished = true;
	/** Set by scan() under runnable's monitor, so a request made before the worker waits is kept. */
	private boolean scanRequested;

	/**
	 * Static so the static DecodeHandler can reach them; the last value set applies to every
	 * instance.
	 */
	private static DecodeCallback callback;
	private static DecodeInfoCallBack infoCallBack;
	private static VideoCallBack mVideoCallBack;
	private Thread mThread;

	SdlScanner(Context context) {
		super(context);
	}
	
	@Override
	public boolean open() {
		if(open_native()){
			// Each successful open starts a worker thread that loops, waiting for scan() to wake
			// it, until close() ends it.
			mThread = new Thread(runnable);
			mThread.start();
			return true;
		}
		return false;
	}

	@Override
	public void close() {
		close_native();
		// Ends the worker once it is back at its wait, so a reopen starts the only one.
		if (mThread != null) {
			mThread.interrupt();
		}
		ScanLed.Close();
	}

	@Override
	public void startScan() {
		if(isEnabled){
			scan();
		}
	}

	/**
	 * Runs on the worker thread with runnable's monitor already held. Only a successful decode
	 * lights the LED and posts the filled HHPObject. A failed decode, or one that runs past the
	 * 3000 passed as timeout, posts nothing.
	 */
	void decode(){
		synchronized (mLocker) {
			HHPObject object = new HHPObject();
			scanFinished = false;
			Message message;
			if(start_decode_native(object, 3000)){
				ScanLed.setLed(1);
				message = mHandler.obtainMessage();
				message.obj = object;
				mHandler.sendMessage(message);
			}
			// Reset whether or not the decode succeeded, so the next scan() is accepted.
			scanFinished = true;
		}
	}

	void scan(){
		// The notify wakes the worker if it is already waiting; otherwise scanRequested keeps the
		// request until it waits.
		if(!scanFinished){
			return;
		}
		synchronized (runnable) {
			scanRequested = true;
			runnable.notify();
		}
	}

	@Override
	public void stopScan() {
		// Takes no lock, so it can reach the native side while the worker is blocked in
		// start_decode_native.
		stop_decode_native();
	}

	// 801 restores the default parameters, 802 is the charset setting.
	@Override
	public int getParams(int paramName) {
		ScanParam param;
		boolean ret = false;
		if (paramArray.get(paramName, -1) == -1
				&& paramName != ParamCode.FACTORY_DEFAULT
				&& paramName != ParamCode.CODE_CHARSET) {
			return -1;
		}

		// The charset is answered from StringUtils, without asking the native side.
		if (paramName == ParamCode.CODE_CHARSET) {
			return StringUtils.getCharsetId();
		}

		param = new ScanParam();

		param.id = paramArray.get(paramName);

		// The native call fills param.value; -1 is also the result when it fails.
		ret = get_param_native(param);

		if (ret) {
			return param.value;
		} else {
			return -1;
		}
	}

	@Override
	public void enable() {
		isEnabled = true;
		enable_native();
	}

	@Override
	public void disable() {
		isEnabled = false;
		disable_native();
	}

	@Override
	public boolean setParams(int paramName, int value) {
		ScanParam param;
		if (paramArray.get(paramName, -1) == -1
				&& paramName != ParamCode.FACTORY_DEFAULT
				&& paramName != ParamCode.CODE_CHARSET) {
			return false;
		}
		param = new ScanParam();
		// Factory default ignores value and resets the native side, and charset goes to
		// StringUtils. Example: setParams(257, 1) skips both, maps 257 to native id 1 and sends
		// value 1.
		if(paramName == ParamCode.FACTORY_DEFAULT){
			return set_params_default_native();
		}else if(paramName == ParamCode.CODE_CHARSET){
			return StringUtils.setCharset(value);
		}
		param.id = paramArray.get(paramName);
		param.value = value;

		return set_param_native(param);
	}

	@Override
	public SparseIntArray getAllParams() {
		// Returns the translation map itself, so changes a caller makes to it alter later lookups.
		return paramArray;
	}

	@Override
	public boolean setParams(SparseIntArray param) {
		return true;
	}
	
	@Override
	public void setDecodeCallBack(DecodeCallback decodeCallback) {
		SdlScanner.callback = decodeCallback;
	}

	@Override
	public void setDecodeInfoCallBack(DecodeInfoCallBack decodeInfoCallBack) {
		SdlScanner.infoCallBack = decodeInfoCallBack;
	}

	@Override
	public int startVideo(int timeout) {
		return 0;
	}

	@Override
	public void stopVideo() {
	}

	@Override
	public void setVideoCallBack(VideoCallBack videoCallBack) {
	}
	
	public void setOCRTemplate(String template) {
		
	}
	
	final native boolean open_native();

	final native boolean start_decode_native(Object obj, int timeout);

	final native void close_native();

	final native boolean stop_decode_native();

	final native boolean get_param_native(Object param);

	final native boolean set_param_native(Object param);

	final native boolean set_params_default_native();
	
	final native void enable_native();
	
	final native void disable_native();
	
	final native byte[] get_last_image_native();

	/**
	 * Static, so it holds no reference to the scanner and reaches the callbacks through the static
	 * fields.
	 */
	static class DecodeHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			HHPObject object = (HHPObject) msg.obj;

			String text = StringUtils.getBarcodeString(object.data);
			// An empty or null decoded text reaches neither callback; when both are set, both are
			// called.
			if (callback != null && !TextUtils.isEmpty(text)) {
				callback.onDecodeComplete(text);
			}

			if (infoCallBack != null && !TextUtils.isEmpty(text)) {
				DecodeInfo decodeInfo = new DecodeInfo();
				decodeInfo.barcode = text;
				decodeInfo.codetype = object.type;
				decodeInfo.length = object.length;
				infoCallBack.onDecodeComplete(decodeInfo);
			}
		}
	}

	class DecodeRunnable implements Runnable {

		@Override
		public void run() {
			// The loop has no exit other than the interrupt return below.
			while (true) {
				synchronized (runnable) {
					try {
						// An interrupt from close() ends this thread. The decode runs while holding
						// this lock.
						while (!scanRequested) {
							runnable.wait();
						}
					} catch (InterruptedException e) {
						Log.e(LOG_TAG, "DecodeRunnable:" + e.getMessage());
						return;
					}
					// Cleared before the decode, so only a request set after this point causes
					// another pass.
					scanRequested = false;
					decode();
				}
			}
		}
	}
}
