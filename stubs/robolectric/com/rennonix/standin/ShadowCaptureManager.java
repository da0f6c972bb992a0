package com.rennonix.standin;

import android.app.Activity;
import android.content.Intent;
import android.media.projection.IMediaProjection;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the device's screen capture service, which Robolectric lacks: an allowed request
 * gives a projection of this device's screen, whose virtual display Robolectric makes. Loaded by
 * src/test/resources/com/rennonix/image_cut/robolectric.properties.
 */
@Implements(MediaProjectionManager.class)
public class ShadowCaptureManager {
    @Implementation
    protected MediaProjection getMediaProjection(int resultCode, Intent resultData) {
        if (resultCode != Activity.RESULT_OK || resultData == null)
            return null;
        return new MediaProjection(RuntimeEnvironment.getApplication(), new IMediaProjection.Default());
    }
}
