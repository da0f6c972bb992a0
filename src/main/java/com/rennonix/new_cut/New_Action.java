/*
 * Asks for screen-capture permission and does nothing else. onCreate builds a new MyScreenShot_API
 * in a static field, fills it with the projection manager and the display's real size and density,
 * then starts the system capture prompt. onActivityResult hands an allowed answer, with its result
 * code and data intent, to OverlayShowingService and finishes in every case, so a refused or
 * cancelled prompt just closes the activity.
 */
package com.rennonix.new_cut;

import android.content.Intent;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;

import androidx.appcompat.app.AppCompatActivity;

import com.rennonix.image_cut.MyScreenShot_API;
import com.rennonix.image_cut.OverlayShowingService;

/**
 * Asks for the screen capture and, once it is allowed, starts the capture bar with the answer.
 * It holds the session that the bar captures through.
 */
public class New_Action extends AppCompatActivity {
    /**
     * Replaced on every onCreate; other code reads it through the class.
     */
    public static MyScreenShot_API screen_shot;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        screen_shot = new MyScreenShot_API();
        screen_shot.mpm = (MediaProjectionManager) getSystemService(MEDIA_PROJECTION_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        // getRealMetrics counts the whole display, system bars included, so dw and dh are the full
        // screen size in pixels.
        getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        screen_shot.dw = metrics.widthPixels;
        screen_shot.dh = metrics.heightPixels;
        screen_shot.dpi = metrics.densityDpi;
        startActivityForResult(screen_shot.mpm.createScreenCaptureIntent(), MyScreenShot_API.REQUEST_NUMBER);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == MyScreenShot_API.REQUEST_NUMBER && resultCode == RESULT_OK) {
            Intent intent = new Intent(this, OverlayShowingService.class);
            intent.putExtra("code", resultCode);
            intent.putExtra("data", data);
            // From Android 8 a service that will run in the foreground is started with
            // startForegroundService.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForegroundService(intent);
            } else {
                startService(intent);
            }
        }
        finish();
    }
}
