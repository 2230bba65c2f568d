package com.nd.pad.icr.commoncanvas;

import android.content.Context;

import com.nd.pad.icr.plugins.SmartHandWriting;

/**
 * The shared drawing layer that the rulers draw on: a transparent handwriting canvas.
 */
public class CommonCanvas extends SmartHandWriting {

    public CommonCanvas(Context context) {
        super(context);
    }
}
