package com.rennonix.standin;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLegacyBitmap;

/**
 * Makes Robolectric's legacy bitmaps keep the device's rule for createBitmap(source, x, y, width,
 * height, matrix, filter): Android hands back the source itself only when it is immutable and the
 * call would copy it whole and unchanged; Robolectric hands it back even when it is mutable, and
 * the editor, which recycles the source afterwards, would lose its picture. Loaded by
 * src/test/resources/com/rennonix/image_cut/robolectric.properties.
 */
@Implements(Bitmap.class)
public class ShadowDeviceBitmap extends ShadowLegacyBitmap {
    @Implementation
    protected static Bitmap createBitmap(Bitmap source, int x, int y, int width, int height, Matrix m, boolean filter) {
        if (source.isMutable() && x == 0 && y == 0 && width == source.getWidth() && height == source.getHeight()
                && (m == null || m.isIdentity()))
            return source.copy(source.getConfig(), true);
        return ShadowLegacyBitmap.createBitmap(source, x, y, width, height, m, filter);
    }
}
