/*
 * An object that can draw itself onto a given canvas.
 */
package com.nd.handwriting.ndnotepad.Imp.write;

import android.graphics.Canvas;

public interface Renderable {
    public void render(Canvas canvas);
}
