/*
 * Adapts Scanner1D to this engine. It adds six ParamCode-to-device-id pairs to paramArray and
 * multiplies the laser on-time value by 100, both when it is read and when it is set.
 */
package com.brivavio.scanner;

import android.content.Context;

public class EM1350Scanner extends Scanner1D {
    static {
        paramArray.put(2, 2);
        paramArray.put(12, 10);
        paramArray.put(529, 417);
        paramArray.put(530, 418);
        paramArray.put(531, 419);
        paramArray.put(532, 420);
    }

    EM1350Scanner(Context context) {
        super(context);
    }

    protected int getLaserTime() {
        // A stored 30 gives 3000. A result of zero or any negative result falls back to 3000.
        int params = getParams(ParamCode.LASTER_ONTIME);
        if (params > 0) {
            return params * 100;
        }
        return 3000;
    }

    protected void setLaserTime(int i) {
        this.laser_time = i * 100;
    }
}
