/*
 * Checks how ScannerFactory picks a scanner class from the engine name in the device folder and
 * caches it. Also checks how Scanner starts and stops the scan service by broadcasts. The
 * factory's private static cache is cleared by reflection, so every engine name gets a fresh
 * choice.
 */
package com.brivavio.scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ScannerFactoryTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void eachEngineNameGivesItsScannerOnceShared() throws Exception {
        // The LinkedHashMap keeps the rounds in order, several names share a class, and the null
        // key stands for a device with no engine file, which gives HHPScanner.
        Map<String, Class<?>> engines = new LinkedHashMap<>();
        engines.put("se4500", SE4500Scanner.class);
        engines.put("se4710", SE4500Scanner.class);
        engines.put("se955", SE955Scanner.class);
        engines.put("se655", SE955Scanner.class);
        engines.put("se965", SE965Scanner.class);
        engines.put("em1350", EM1350Scanner.class);
        engines.put("n4313", N4313Scanner.class);
        engines.put("xyue966", UE966Scanner.class);
        engines.put("n5600", HHPScanner.class);
        engines.put("n6600", HHPScanner.class);
        engines.put("se4750", SdlScanner.class);
        engines.put(null, HHPScanner.class);
        Field cached = ScannerFactory.class.getDeclaredField("scanner");
        cached.setAccessible(true);
        for (Map.Entry<String, Class<?>> engine : engines.entrySet()) {
            if (engine.getKey() == null) {
                Device.remove("engine");
            } else {
                Device.write("engine", engine.getKey());
            }
            // Clearing the cache before each round makes getScanner read the engine file again,
            // and the second call must then return the same instance.
            cached.set(null, null);
            Scanner scanner = ScannerFactory.getScanner(app);
            assertEquals(engine.getKey(), engine.getValue(), scanner.getClass());
            assertSame(scanner, ScannerFactory.getScanner(app));
        }
    }

    @Test
    public void startScanServiceBroadcastsItsStartAction() {
        Scanner.startScanService(app);
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals("com.brivavio.action.START_SCANSERVICE", sent.get(sent.size() - 1).getAction());
    }

    @Test
    public void stopScanServiceTerminatesTheServiceWhileItRuns() throws Exception {
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.RunningServiceInfo service = new ActivityManager.RunningServiceInfo();
        service.service = new ComponentName(app, "com.brivavio.scanner.service.ScanService");
        // The service is listed as running, and the receiver for the terminate broadcast empties
        // that list, so the list empties only once that broadcast arrives.
        shadowOf(am).setServices(new ArrayList<>(Collections.singletonList(service)));
        List<Intent> received = new ArrayList<>();
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent);
                shadowOf(am).setServices(new ArrayList<>());
            }
        }, new IntentFilter("com.android.scanner.TERMINATE"), Context.RECEIVER_NOT_EXPORTED);

        // stopScanService runs on its own thread because the broadcast reaches the receiver only
        // while this thread idles the main Looper. The test expects stopScanService to return once
        // the list is empty, within 5 s.
        Thread stopper = new Thread(() -> Scanner.stopScanService(app));
        stopper.start();
        long end = System.currentTimeMillis() + 5000;
        while (stopper.isAlive() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Both checks are needed: the thread must have ended, and a terminate intent must have
        // been received.
        assertFalse(stopper.isAlive());
        assertFalse(received.isEmpty());
    }
}
