/*
 * Holds the capture objects shared by the capture flow and the overlay service and turns the
 * newest frame into a bitmap.
 */
package com.rennonix.image_cut;

import android.graphics.Bitmap;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;

import java.nio.ByteBuffer;

public class MyScreenShot_API {
    public static final int REQUEST_NUMBER = 1001;
    public MediaProjectionManager mpm = null;
    public MediaProjection mp = null;
    public ImageReader ir = null;
    public VirtualDisplay vp = null;
    public Bitmap bp = null;
    public int dw, dh, dpi;


    /**
     * Needs ir set up and holding a frame. The previous bitmap is recycled first. Width covers row
     * padding so copyPixelsFromBuffer matches the buffer: dw 1080, pixelStride 4, rowStride 4352
     * give rowPadding 32 and width 1088.
     */
    public Bitmap capture_screen() {
        if (bp != null) {
            bp.recycle();
        }

        int f_w = dw;
        int f_h = dh;

        Image mImage = ir.acquireLatestImage();

        Image.Plane[] planes = mImage.getPlanes();
        final ByteBuffer buffer = planes[0].getBuffer();
        int pixelStride = planes[0].getPixelStride();
        int rowStride = planes[0].getRowStride();
        int rowPadding = rowStride - pixelStride * f_w;
        int f_w_temp = f_w + rowPadding / pixelStride;
        bp = Bitmap.createBitmap(f_w_temp, f_h, Bitmap.Config.ARGB_8888);

        bp.copyPixelsFromBuffer(buffer);
        mImage.close();
        return bp;

    }

    /**
     * Each object is stopped, closed or recycled only if it is non-null.
     */
    public void release() {
        mpm = null;
        if (mp != null) {
            mp.stop();
        }
        if (ir != null) {
            ir.close();
        }

        if (vp != null) {
            vp.release();
        }
        if (bp != null) {
            bp.recycle();
        }
    }


}
