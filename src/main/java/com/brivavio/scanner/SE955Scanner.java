/*
 * Scanner1D variant that adds its own ids to the shared paramArray and scales the stored laser
 * time by 100.
 */
package com.brivavio.scanner;

import android.content.Context;

public class SE955Scanner extends Scanner1D {
    static {
        paramArray.put(0x02, 2);//ENABLE_UPC_A
        paramArray.put(0x0C, 10);//EANBLE_INTERLEAVED_25
        paramArray.put(0x0211, 417);//MIN_LENGTH_INTERLEAVED_25
        paramArray.put(0x0212, 418);//MAX_LENGTH_INTERLEAVED_25
        paramArray.put(0x0213, 419);//MIN_LENGTH_CODABAR
        paramArray.put(0x0214, 420);//MAX_LENGTH_CODABAR
    }

    SE955Scanner(Context context) {
        super(context);
    }

    @Override
    protected int getLaserTime() {
        int laser_time_sv = getParams(ParamCode.LASTER_ONTIME);// KEY_LASER_TIME
        if (laser_time_sv > 0) {
            // Example: a stored 30 gives 3000; zero, a negative value or a failed read (-1) falls
            // back to 3000.
            return laser_time_sv * 100;
        }

        return 3000;
    }

    @Override
    protected void setLaserTime(int laser_time) {
        this.laser_time = laser_time*100;
    }
}
