/*
 * Base class for the scanner drivers. It keeps the context, the enabled flag and one static
 * paramArray that each subclass fills with its id translations, and offers static helpers that
 * start or stop the scan service by broadcast. enable() and disable() only flip isEnabled here;
 * subclasses check it before decoding.
 */
package com.brivavio.scanner;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.util.SparseIntArray;

import java.util.List;

public abstract class Scanner implements IScanner {

    public static final String ACTION_SEND_BARCODE = "com.android.server.scannerservice.broadcast";
    public static final String ACTION_SEND_KEY = "scannerdata";
    public static final String ACTION_SEND_KEY_CODE_TYPE = "codetype";
    private static final String SERVICE_NAME = "com.brivavio.scanner.service.ScanService";
    private static final String ACTION_START_SCAN_SERVICE = "com.brivavio.action.START_SCANSERVICE";
    private static final String ACTION_SCANNER_SERVICE_TERMINATE = "com.android.scanner.TERMINATE";
    Context mContext;
    protected boolean isEnabled = true;
    /**
     * Static, so every subclass reads and writes the same map; subclasses fill it in their static
     * initializers.
     */
    protected static SparseIntArray paramArray = new SparseIntArray();

    Scanner(Context context) {
        mContext = context;
    }

    public static void stopScanService(Context context) {
        //stop the scan service
        while (isRunning(context, SERVICE_NAME)) {
            context.sendBroadcast(new Intent(ACTION_SCANNER_SERVICE_TERMINATE));
        }
        try {
            Thread.sleep(150);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * start the scan service
     */
    public static void startScanService(Context context) {
        context.sendBroadcast(new Intent(ACTION_START_SCAN_SERVICE));
    }


    /**
     * Check if some service is running.
     */
    private static boolean isRunning(Context context, String name) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Only the first 100 running services are checked, and the match is on the exact class
        // name.
        List<ActivityManager.RunningServiceInfo> serviceList = am.getRunningServices(100);
        for (ActivityManager.RunningServiceInfo si : serviceList) {
            if (si.service.getClassName().equals(name)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void enable() {
        isEnabled = true;
    }

    @Override
    public void disable() {
        isEnabled = false;
    }

    public abstract boolean setParams(SparseIntArray paramArray);

    public abstract SparseIntArray getAllParams();
}
