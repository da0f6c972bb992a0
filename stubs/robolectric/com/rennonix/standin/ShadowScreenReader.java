package com.rennonix.standin;

import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.media.Image;
import android.media.ImageReader;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowImageReader;

import java.nio.ByteBuffer;

/**
 * Stand-in for the device's screen as an ImageReader on a mirroring virtual display receives it:
 * each acquired image holds the stand-in screen's current frame, {@link #screen}, which a run
 * sets. Its one plane is RGBA_8888 with a pixel stride of 4 and rows padded to 64 bytes, as a
 * real device may pad them. Pixels the frame does not cover are 0. The plane holds the frame
 * laid out as this platform's ARGB_8888 bitmaps lay out their pixels (copyPixelsToBuffer), as a
 * device's RGBA_8888 plane matches its ARGB_8888 bitmaps. Loaded by
 * src/test/resources/com/rennonix/image_cut/robolectric.properties.
 */
@Implements(ImageReader.class)
public class ShadowScreenReader extends ShadowImageReader {
    public static Bitmap screen;

    @RealObject
    private ImageReader reader;

    @Implementation
    protected Image acquireLatestImage() {
        final int width = reader.getWidth();
        final int height = reader.getHeight();
        final int rowStride = (width * 4 + 63) / 64 * 64;
        final ByteBuffer buffer = ByteBuffer.allocateDirect(rowStride * height);
        Bitmap rows = Bitmap.createBitmap(rowStride / 4, height, Bitmap.Config.ARGB_8888);
        if (screen != null) {
            for (int y = 0; y < Math.min(height, screen.getHeight()); y++) {
                for (int x = 0; x < Math.min(width, screen.getWidth()); x++) {
                    rows.setPixel(x, y, screen.getPixel(x, y));
                }
            }
        }
        rows.copyPixelsToBuffer(buffer);
        rows.recycle();
        buffer.rewind();
        final Image.Plane plane = new Image.Plane() {
            @Override
            public int getRowStride() {
                return rowStride;
            }

            @Override
            public int getPixelStride() {
                return 4;
            }

            @Override
            public ByteBuffer getBuffer() {
                return buffer;
            }
        };
        return new Image() {
            @Override
            public int getFormat() {
                return PixelFormat.RGBA_8888;
            }

            @Override
            public int getWidth() {
                return width;
            }

            @Override
            public int getHeight() {
                return height;
            }

            @Override
            public long getTimestamp() {
                return System.nanoTime();
            }

            @Override
            public int getTransform() {
                return 0;
            }

            @Override
            public int getScalingMode() {
                return 0;
            }

            @Override
            public Image.Plane[] getPlanes() {
                return new Image.Plane[]{plane};
            }

            @Override
            public void close() {
            }
        };
    }
}
