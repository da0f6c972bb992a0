package com.rennonix.standin;

import android.graphics.Paint;
import android.graphics.Rect;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowPaint;

/**
 * Stand-in for the device's text measuring, which Robolectric's legacy graphics lack (the bounds
 * they give are empty, so no text could be touched): each character is taken as half the text
 * size wide, and the text as rising its size above the baseline. Loaded by
 * src/test/resources/com/rennonix/image_cut/robolectric.properties.
 */
@Implements(Paint.class)
public class ShadowTextBoundsPaint extends ShadowPaint {
    @RealObject
    private Paint paint;

    @Implementation
    protected void getTextBounds(String text, int start, int end, Rect bounds) {
        float size = paint.getTextSize();
        bounds.set(0, Math.round(-size), Math.round((end - start) * size / 2), 0);
    }
}
