/*
 * Builds and caches a single Scanner chosen by the name that scanid.readScanner() reports, after
 * first stopping the scan service through Scanner.stopScanService. The name is matched against the
 * constants below. A null name falls back to HHPScanner. A name that matches nothing leaves the
 * cache empty, so null is returned and the next call reads the name again.
 */
package com.brivavio.scanner;

import android.content.Context;

public class ScannerFactory {
	
	static final String SCN_SE955 = "se955";
	static final String SCN_EM1350 = "em1350";
	static final String SCN_SE965 = "se965";
	static final String SCN_UE966 = "ue966";
	static final String SCN_N5600 = "n5600";
	static final String SCN_N6600 = "n6600";
	static final String SCN_SE655 = "se655";
	static final String SCN_SE4500 = "se4500";
	static final String SCN_SE4710 = "se4710";
	static final String SCN_SE4750 = "se4750";
	static final String SCN_N4313 = "n4313";

	private static scanid mScanid;
	/**
	 * Once set, it is returned for every later call, whatever Context is passed.
	 */
	private static Scanner scanner = null;

	public static Scanner getScanner(Context context) {
		Scanner.stopScanService(context);
		return getScannerNoStopService(context);
	}
	
	private static Scanner getScannerNoStopService(Context context) {
		if (scanner == null) {
			mScanid = new scanid();
			String name = mScanid.readScanner();
			if (name != null) {
				if (name.equals(SCN_N4313)) {
					scanner = new N4313Scanner(context);
				} else if (name.equals(SCN_SE955) || name.equals(SCN_SE655)) {
					scanner = new SE955Scanner(context);
				} else if (name.equals(SCN_SE965)) {
					scanner = new SE965Scanner(context);
				} else if (name.equals(SCN_EM1350)) {
					scanner = new EM1350Scanner(context);
				} else if (name.endsWith(SCN_UE966)){
					scanner = new UE966Scanner(context);
				} else if (name.equals(SCN_N5600) || name.equals(SCN_N6600)) {
					scanner = new HHPScanner(context);
				} else if (name.equals(SCN_SE4500) || name.equals(SCN_SE4710)) {
					scanner = new SE4500Scanner(context);
				} else if (name.equals(SCN_SE4750)) {
					scanner = new SdlScanner(context);
				}
			} else {
				scanner = new HHPScanner(context);
			}
		}
		
		return scanner;
	}
}
