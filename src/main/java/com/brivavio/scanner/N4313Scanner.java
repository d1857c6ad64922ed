/*
 * Adapts Scanner1D to this engine. It replaces the contents of paramArray with its own
 * ParamCode-to-device-id pairs and uses the laser on-time value unscaled, falling back to 5000.
 */
package com.brivavio.scanner;

import android.content.Context;

public class N4313Scanner extends Scanner1D {
    static {
        // Clearing first removes entries put into paramArray before this class is initialized.
        // After this block only the pairs below are mapped.
        paramArray.clear();
        // LASTER_ONTIME, SCAN_ANGLE and TIMEOUT_SAMESYMBOL keep their own numbers, while symbology
        // keys move, for example CODE128 289 to 273.
        paramArray.put(1, 1);
        paramArray.put(2, 2);
        paramArray.put(3, 3);
        paramArray.put(257, 145);
        paramArray.put(258, 146);
        paramArray.put(260, 148);
        paramArray.put(261, 149);
        paramArray.put(263, 151);
        paramArray.put(264, 152);
        paramArray.put(268, 154);
        paramArray.put(269, 155);
        paramArray.put(275, 160);
        paramArray.put(289, 273);
        paramArray.put(292, 275);
        paramArray.put(293, 274);
        paramArray.put(294, 276);
        paramArray.put(305, 289);
        paramArray.put(307, 291);
        paramArray.put(308, 292);
        paramArray.put(309, 293);
        paramArray.put(310, 294);
        paramArray.put(311, 295);
        paramArray.put(312, 296);
        paramArray.put(321, 305);
        paramArray.put(322, 306);
        paramArray.put(323, 307);
        paramArray.put(337, 321);
        paramArray.put(338, 322);
        paramArray.put(339, 323);
        paramArray.put(341, 325);
        paramArray.put(353, 337);
        paramArray.put(354, 338);
        paramArray.put(355, 339);
        paramArray.put(513, 353);
        paramArray.put(514, 354);
        paramArray.put(515, 355);
        paramArray.put(401, 369);
        paramArray.put(402, 370);
        paramArray.put(403, 371);
        paramArray.put(369, 385);
        paramArray.put(370, 386);
        paramArray.put(371, 387);
        paramArray.put(577, 401);
        paramArray.put(578, 402);
        paramArray.put(579, 403);
    }

    N4313Scanner(Context context) {
        super(context);
    }

    protected int getLaserTime() {
        int params = getParams(ParamCode.LASTER_ONTIME);
        // Unlike EM1350Scanner there is no scaling: a stored 3000 returns 3000, and zero or a
        // negative result returns 5000.
        if (params > 0) {
            return params;
        }
        return 5000;
    }

    protected void setLaserTime(int i) {
        this.laser_time = i;
    }
}
