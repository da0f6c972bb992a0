package com.rennonix.standin;

import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.projection.MediaProjection;
import android.os.Handler;
import android.view.Surface;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the device's media projection: its virtual display is one that Robolectric's
 * display manager makes, with no projection service behind it. Loaded by
 * src/test/resources/com/rennonix/image_cut/robolectric.properties.
 */
@Implements(MediaProjection.class)
public class ShadowCaptureProjection {
    @Implementation
    protected VirtualDisplay createVirtualDisplay(String name, int width, int height, int dpi, int flags,
                                                  Surface surface, VirtualDisplay.Callback callback, Handler handler) {
        DisplayManager displayManager = RuntimeEnvironment.getApplication().getSystemService(DisplayManager.class);
        return displayManager.createVirtualDisplay(name, width, height, dpi, surface, flags, callback, handler);
    }
}
