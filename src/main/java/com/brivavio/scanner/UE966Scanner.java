/*
 * A Scanner1D that adds nothing of its own; its constructor is package-private.
 */
package com.brivavio.scanner;

import android.content.Context;

public class UE966Scanner extends Scanner1D {

    UE966Scanner(Context context) {
        super(context);
    }
}
