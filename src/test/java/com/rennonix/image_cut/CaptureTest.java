/*
 * Robolectric tests of the screen-capture path: the start screen's New screen button, the
 * overlay-permission round trip, the capture prompt in New_Action, and the floating bar that
 * OverlayShowingService adds to the window manager. The screen contents come from
 * ShadowScreenReader.screen, which a test sets and clearScreen resets afterwards. The helpers
 * chain the steps. allowCapture grants the prompt, and bar finds the bar among the window
 * manager's views. capture taps Capture, runs the main looper until the bar is back, then decodes
 * the file saved at Global.url.
 */
package com.rennonix.image_cut;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.rennonix.new_cut.New_Action;
import com.rennonix.new_cut.New_imag_editor;
import com.rennonix.standin.ShadowScreenReader;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.InputStream;

@RunWith(RobolectricTestRunner.class)
public class CaptureTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void clearScreen() {
        // The static frame would outlive the test, so it is cleared to keep one test's screen out
        // of the next.
        ShadowScreenReader.screen = null;
    }

    private Main2Activity start() {
        return Robolectric.buildActivity(Main2Activity.class).setup().get();
    }

    @Test
    public void newScreenWithOverlayRefusedAsksForTheSettingsPage() {
        // With overlays refused, the button shows a toast and opens the system page for this
        // package. A cancelled result keeps the refusal. Once the setting is flipped, the same
        // cancelled result is reported as allowed, so the outcome follows the setting and not the
        // result code.
        ShadowSettings.setCanDrawOverlays(false);
        Main2Activity main = start();
        main.findViewById(R.id.new_screen_btn).performClick();
        assertEquals("can not DrawOverlays", ShadowToast.getTextOfLatestToast());
        Intent settings = shadowOf(main).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, settings.getAction());
        assertEquals("package:com.rennonix.image_cut", settings.getDataString());

        shadowOf(main).receiveResult(settings, Activity.RESULT_CANCELED, null);
        assertEquals("Permission Denieddd by user.Please Check it in Settings", ShadowToast.getTextOfLatestToast());
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(main).receiveResult(settings, Activity.RESULT_CANCELED, null);
        assertEquals("Permission Allowed", ShadowToast.getTextOfLatestToast());
    }

    /** Taps New screen with the overlay allowed and answers the capture request. */
    private Intent allowCapture(int result) {
        ShadowSettings.setCanDrawOverlays(true);
        Main2Activity main = start();
        main.findViewById(R.id.new_screen_btn).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(New_Action.class.getName(), next.getComponent().getClassName());
        New_Action action = Robolectric.buildActivity(New_Action.class, next).setup().get();
        assertNotNull(New_Action.screen_shot.mpm);
        // The capture prompt is the first activity New_Action starts for result; answering it runs
        // onActivityResult, which finishes the activity whatever the answer.
        Intent request = shadowOf(action).getNextStartedActivityForResult().intent;
        shadowOf(action).receiveResult(request, result, new Intent());
        assertTrue(action.isFinishing());
        // Null when nothing was started, which is what a refused or cancelled answer yields.
        return shadowOf(app).getNextStartedService();
    }

    @Test
    public void allowedCaptureStartsTheOverlayServiceWithItsAnswer() {
        Intent service = allowCapture(Activity.RESULT_OK);
        assertEquals(OverlayShowingService.class.getName(), service.getComponent().getClassName());
        assertEquals(Activity.RESULT_OK, service.getIntExtra("code", 0));
        assertNotNull(service.getParcelableExtra("data"));
    }

    @Test
    public void cancelledCaptureStartsNothing() {
        assertNull(allowCapture(Activity.RESULT_CANCELED));
    }

    /** The capture bar that the service shows over the screen. */
    private LinearLayout bar(Service service) {
        // The service adds the bar through the window manager, so it is looked up among the
        // shadow's views; the first LinearLayout found is taken as the bar.
        ShadowWindowManagerImpl wm = Shadow.extract(service.getSystemService(Context.WINDOW_SERVICE));
        for (View view : wm.getViews())
            if (view instanceof LinearLayout)
                return (LinearLayout) view;
        return null;
    }

    /** Taps Capture, waits for the bar to come back and checks the saved capture's size. */
    private void capture(LinearLayout bar, int width, int height) throws Exception {
        // Child 1 is Capture. The bar must be gone straight after the tap and visible again once
        // the capture has been saved.
        bar.getChildAt(1).performClick();
        assertEquals(View.GONE, bar.getVisibility());
        // The capture finishes later, so the loop sleeps and drains the main looper for up to ten
        // seconds until the bar reappears.
        long until = System.currentTimeMillis() + 10000;
        while (bar.getVisibility() != View.VISIBLE && System.currentTimeMillis() < until) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(View.VISIBLE, bar.getVisibility());
        try (InputStream in = app.getContentResolver().openInputStream(Uri.parse(Global.url))) {
            Bitmap saved = BitmapFactory.decodeStream(in);
            assertEquals(width, saved.getWidth());
            assertEquals(height, saved.getHeight());
        }
    }

    // 270 px wide rows of 1080 bytes are padded to 1088, so the frame comes with two empty columns.
    @Test
    @Config(qualifiers = "w270dp-h480dp")
    public void captureSavesTheTrimmedFrameAndTheThumbnailOpensTheEditor() throws Exception {
        // Only x 10 to w-1 and y 20 to h-31 are painted, so a saved size of w-10 by h-50 (260 by
        // 430 at this size) shows the empty margins were cut away.
        Intent service = allowCapture(Activity.RESULT_OK);
        ServiceController<OverlayShowingService> controller = Robolectric.buildService(OverlayShowingService.class, service).create().startCommand(0, 1);
        int w = New_Action.screen_shot.dw, h = New_Action.screen_shot.dh;
        Bitmap screen = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        for (int y = 20; y < h - 30; y++)
            for (int x = 10; x < w; x++)
                screen.setPixel(x, y, x < w / 2 ? Color.RED : Color.BLUE);
        ShadowScreenReader.screen = screen;

        LinearLayout bar = bar(controller.get());
        capture(bar, w - 10, h - 50);
        // Child 3 is the thumbnail, which now holds an image.
        assertNotNull(((de.hdodenhof.circleimageview.CircleImageView) bar.getChildAt(3)).getDrawable());
        // Legacy graphics' Canvas paints no pixels, so the colours are checked on the frame that
        // the app copied from the plane, which the thumbnail shows and the saved capture is cut from.
        Bitmap frame = New_Action.screen_shot.bp;
        // x 12 lies in the red left half and w-3 near the right edge in the blue half.
        assertEquals(Color.RED, frame.getPixel(12, h / 2));
        assertEquals(Color.BLUE, frame.getPixel(w - 3, h / 2));

        // Tapping the thumbnail opens the editor in state 2, which loads Global.url once its view
        // is laid out.
        bar.getChildAt(3).performClick();
        Intent editor = shadowOf(app).getNextStartedActivity();
        assertEquals(New_imag_editor.class.getName(), editor.getComponent().getClassName());
        assertEquals(2, Global.action_state);
        New_imag_editor opened = Robolectric.buildActivity(New_imag_editor.class, editor).setup().get();
        // The image is set from a posted runnable, so the looper must run before the width is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(w - 10, opened.myimageview.current.getWidth());
    }

    @Test
    @Config(qualifiers = "w270dp-h480dp")
    public void captureOfAReaderSmallerThanTheScreenTakesTheReadersFrame() throws Exception {
        Intent service = allowCapture(Activity.RESULT_OK);
        // The session is told the screen is 135 by 240, half the display, and the frame is all red
        // so nothing is trimmed; the capture keeps that reader size.
        New_Action.screen_shot.dw = 135;
        New_Action.screen_shot.dh = 240;
        ServiceController<OverlayShowingService> controller = Robolectric.buildService(OverlayShowingService.class, service).create().startCommand(0, 1);
        ShadowScreenReader.screen = Bitmap.createBitmap(135, 240, Bitmap.Config.ARGB_8888);
        ShadowScreenReader.screen.eraseColor(Color.RED);
        capture(bar(controller.get()), 135, 240);
    }

    @Test
    public void dragHandleMovesTheBar() {
        Intent service = allowCapture(Activity.RESULT_OK);
        LinearLayout bar = bar(Robolectric.buildService(OverlayShowingService.class, service).create().startCommand(0, 1).get());
        View handle = bar.getChildAt(0);
        long now = SystemClock.uptimeMillis();
        // Down at 10,10 and a move to 60,40 shift the bar's window position by the finger's
        // offset, 50 and 30.
        handle.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        handle.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 60, 40, 0));
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) bar.getLayoutParams();
        assertEquals(50, params.x);
        assertEquals(30, params.y);
    }

    @Test
    public void endStopsTheServiceAndFinishesTheStartScreen() {
        Intent service = allowCapture(Activity.RESULT_OK);
        OverlayShowingService overlay = Robolectric.buildService(OverlayShowingService.class, service).create().startCommand(0, 1).get();
        // Child 2 is End: it stops the service and finishes the start screen kept in
        // Global.target.
        bar(overlay).getChildAt(2).performClick();
        assertEquals(OverlayShowingService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertTrue(Global.target.isFinishing());
    }
}
