/*
 * Runs a floating toolbar over other apps during a capture session. onStartCommand, which needs
 * New_Action.screen_shot already holding its MediaProjectionManager and display size, starts the
 * projection into that holder's ImageReader. Capture hides the toolbar, grabs a frame on a worker
 * thread, crops and saves it, and a main-thread handler brings the toolbar back with a thumbnail.
 * The thumbnail opens the editor and End finishes Global.target; both release the capture holder
 * and stop this service.
 */
package com.rennonix.image_cut;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.hardware.display.DisplayManager;
import android.media.ImageReader;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.core.app.NotificationCompat;

import com.rennonix.API.CapturePhotoUtils;
import com.rennonix.API.DP_tool;
import com.rennonix.new_cut.New_Action;
import com.rennonix.new_cut.New_imag_editor;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class OverlayShowingService extends Service implements View.OnTouchListener {
    private Button capture;
    private LinearLayout linearLayout;
    private Button end;
    private View topLeftView;
    private CircleImageView screen_view;
    private ImageButton move_btn;
    /**
     * Offset from finger to toolbar corner at ACTION_DOWN, added to raw finger positions while
     * dragging.
     */
    private float offsetX, offsetY;
    /**
     * Toolbar screen position at ACTION_DOWN, used to tell a drag from a touch that has not moved.
     */
    private int originalXPos, originalYPos;
    private boolean moving;
    private WindowManager wm;


    /**
     * Bound to the main looper so the worker thread can hand UI updates back; message 1 shows the
     * toolbar again with the latest full capture bitmap as thumbnail.
     */
    Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                linearLayout.setVisibility(View.VISIBLE);
                screen_view.setImageBitmap(New_Action.screen_shot.bp);
            }
        }
    };

    /**
     * The name comes from the current time to the second; Q and later save through the content
     * resolver, older versions through write_to_picture, and the returned location goes to
     * Global.url for the thumbnail click.
     */
    public void write_image_to_gallery(Bitmap bp) {
        Date d = Calendar.getInstance().getTime();
        String name = "screenshot_" + new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss").format(d);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            Global.url = CapturePhotoUtils.insertImage(getContentResolver(), bp, name, "", 1);

        } else {
            Global.url = CapturePhotoUtils.write_to_picture(bp, name, this, 1);


        }

    }


    public OverlayShowingService() {
    }


    @Override
    public void onCreate() {
        super.onCreate();
        Global.url = "";
        linearLayout = new LinearLayout(this);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout.setBackgroundResource(R.drawable.rounded_corner);
        wm = (WindowManager) getSystemService(WINDOW_SERVICE);

        move_btn=new ImageButton(this);
        move_btn.setImageResource(R.drawable.move_btn);
        move_btn.setBackgroundColor(Color.TRANSPARENT);
        move_btn.setAdjustViewBounds(true);
        linearLayout.addView(move_btn);
        // Layout params exist only after addView, so the 50 dp handle size is set afterwards and
        // applied with requestLayout.
        ViewGroup.LayoutParams params = move_btn.getLayoutParams();
        params.width = (int) DP_tool.convertDpToPixel(50, this);
        params.height = (int) DP_tool.convertDpToPixel(50, this);
        move_btn.requestLayout();
        move_btn.setOnTouchListener(this);


        capture = new Button(this);
        capture.setText("Capture");
        capture.setBackgroundResource(R.drawable.button_shape2);
        capture.setTextColor(Color.WHITE);
        capture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The toolbar is hidden and the worker waits 200 ms before reading a frame, so the
                // grab comes after the hide.
                linearLayout.setVisibility(View.GONE);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(200);
                        } catch (Exception e) {

                        }

                        Bitmap bitmap = New_Action.screen_shot.capture_screen();
                        // find the non-transparent area along the center lines
                        int top_y = 0;
                        int left_x = 0;
                        int tail_y = bitmap.getHeight();
                        int tail_x = bitmap.getWidth();
                        int center_x = bitmap.getWidth() / 2;
                        int center_y = bitmap.getHeight() / 2;

                        // Each scan stops at the first pixel that is not 0 (fully transparent
                        // black). Example: if rows 0 to 59 of the center column are 0, top_y
                        // becomes 60. A scan that finds nothing keeps the full-bitmap default.
                        for (int i = 0; i < bitmap.getHeight(); i++) {
                            int p = bitmap.getPixel(center_x, i);
                            if (p != 0) {
                                top_y = i;
                                break;
                            }
                        }


                        for (int i = bitmap.getHeight() - 1; i >= 0; i--) {
                            int p = bitmap.getPixel(center_x, i);
                            if (p != 0) {
                                // The tail values are exclusive bounds, hence i + 1.
                                tail_y = i + 1;
                                break;
                            }
                        }

                        for (int i = 0; i < bitmap.getWidth(); i++) {
                            int p = bitmap.getPixel(i, center_y);
                            if (p != 0) {
                                left_x = i;
                                break;
                            }
                        }


                        for (int i = bitmap.getWidth() - 1; i >= 0; i--) {
                            int p = bitmap.getPixel(i, center_y);
                            if (p != 0) {
                                tail_x = i + 1;
                                break;
                            }
                        }

                        // srcRect spans columns [left_x, tail_x) and rows [top_y, tail_y); that
                        // region is drawn into a new bitmap of exactly its size.
                        Rect srcRect = new Rect(left_x, top_y, tail_x, tail_y);

                        Bitmap temp = Bitmap.createBitmap(srcRect.width(), srcRect.height(), Bitmap.Config.ARGB_8888);
                        Canvas canvas = new Canvas(temp);
                        Rect dst = new Rect(0, 0, temp.getWidth(), temp.getHeight());
                        canvas.drawBitmap(bitmap, srcRect, dst, new Paint());

                        // Only the crop is saved and then recycled; the full frame stays in
                        // screen_shot.bp, which the handler shows.
                        write_image_to_gallery(temp);
                        temp.recycle();


                        Message message = Message.obtain();
                        message.what = 1;
                        handler.sendMessage(message);
                    }
                }).start();
            }
        });
        linearLayout.addView(capture);

        end = new Button(this);
        end.setText("End");
        end.setTextColor(Color.WHITE);
        end.setBackgroundResource(R.drawable.button_shape2);
        end.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Releases the capture objects, stops this service (onDestroy removes the toolbar)
                // and finishes the activity stored in Global.target.
                New_Action.screen_shot.release();
                Intent dialogIntent = new Intent(getApplicationContext(), OverlayShowingService.class);
                stopService(dialogIntent);
                Global.target.finish();
            }
        });

        linearLayout.addView(end);


        final int layout_property;
        // Overlay window type by API level: TYPE_APPLICATION_OVERLAY from O, TYPE_PHONE from N,
        // TYPE_TOAST below N.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            layout_property = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            layout_property = WindowManager.LayoutParams.TYPE_PHONE;
        } else {
            layout_property = WindowManager.LayoutParams.TYPE_TOAST;
        }

        screen_view = new CircleImageView(this);
        linearLayout.addView(screen_view);
        LinearLayout.LayoutParams l = (LinearLayout.LayoutParams) screen_view.getLayoutParams();
        l.width = 100;
        l.height = 100;
        l.gravity = Gravity.CENTER;
        screen_view.requestLayout();


        screen_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Global.url != "") {
                    // Past the Global.url check, the editor opens with action_state 2;
                    // FLAG_ACTIVITY_NEW_TASK is needed because a service is not an activity
                    // context. The capture is then released and this service stopped.
                    Global.action_state = 2;
                    Intent intent = new Intent(OverlayShowingService.this, New_imag_editor.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    startActivity(intent);
                    New_Action.screen_shot.release();
                    Intent dialogIntent = new Intent(getApplicationContext(), OverlayShowingService.class);
                    stopService(dialogIntent);
                }

            }
        });


        //initial layout
        WindowManager.LayoutParams params1 = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                layout_property,
                WindowManager.LayoutParams.WRAP_CONTENT,
                layout_property,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                PixelFormat.RGBA_8888);
        // FLAG_NOT_FOCUSABLE with FLAG_NOT_TOUCH_MODAL lets touches outside the toolbar reach the
        // apps below; TOP|LEFT gravity makes x and y offsets from the top-left corner, starting at
        // 0, 0.
        params1.gravity = Gravity.TOP | Gravity.LEFT;
        params1.x = 0;
        params1.y = 0;


        // topLeftView is used in onTouch as the reference point for window coordinates.
        wm.addView(linearLayout, params1);
        topLeftView = new View(this);

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // From O the service goes foreground on a low-importance, silent channel before the
        // projection starts.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String CHANNEL_ONE_ID = "capture";
            String CHANNEL_ONE_NAME = "capture action";
            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ONE_ID, CHANNEL_ONE_NAME, NotificationManager.IMPORTANCE_LOW);
            notificationChannel.setDescription("capture screen");
            notificationChannel.enableLights(false);
            notificationChannel.enableVibration(false);
            notificationChannel.setSound(null, null);
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(notificationChannel);

            NotificationCompat.Builder notification = new NotificationCompat.Builder(this, CHANNEL_ONE_ID);
            Notification notification1 = notification.build();
            startForeground(startId, notification1);
        }


        // The intent must carry the projection request's result under code and data;
        // START_NOT_STICKY means the system does not restart the service with a null intent.
        int code = intent.getIntExtra("code", -1);
        Intent data = intent.getParcelableExtra("data");
        // The virtual display mirrors the screen at the stored dpi into this dw by dh reader,
        // which capture_screen reads.
        New_Action.screen_shot.ir = ImageReader.newInstance(New_Action.screen_shot.dw, New_Action.screen_shot.dh, 1, 2);


        New_Action.screen_shot.mp = New_Action.screen_shot.mpm.getMediaProjection(code, data);
        New_Action.screen_shot.vp = New_Action.screen_shot.mp.createVirtualDisplay("ScreenCapture", New_Action.screen_shot.dw, New_Action.screen_shot.dh, New_Action.screen_shot.dpi, DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, New_Action.screen_shot.ir.getSurface(), null, null);


        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (Build.VERSION.SDK_INT  >= Build.VERSION_CODES.O)
        {
            stopForeground(true);
        }
        // The null check makes removal happen once; the view fields are cleared afterwards.
        if (linearLayout != null) {
            wm.removeView(linearLayout);
            linearLayout = null;
            capture = null;
            end = null;
            topLeftView = null;
            screen_view = null;
            move_btn=null;
        }

    }


    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            float originalX = event.getRawX();
            float originalY = event.getRawY();
            moving = false;

            int location[] = new int[2];
            linearLayout.getLocationOnScreen(location);
            originalXPos = location[0];
            originalYPos = location[1];

            // Example: toolbar at (100, 200) and finger down at (130, 220) give offset (-30, -20);
            // moving the finger to (180, 260) puts the toolbar at (150, 240).
            offsetX = originalXPos - originalX;
            offsetY = originalYPos - originalY;


        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            // topLeftView's screen location is subtracted to turn screen coordinates into the
            // window's x and y.
            int[] topLeftLocationOnScreen = new int[2];
            topLeftView.getLocationOnScreen(topLeftLocationOnScreen);

            float x = event.getRawX();
            float y = event.getRawY();


            WindowManager.LayoutParams params = (WindowManager.LayoutParams) linearLayout.getLayoutParams();

            int newX = (int) (offsetX + x);
            int newY = (int) (offsetY + y);

            // Until the toolbar has moved, a change under 1 pixel on both axes returns false
            // without updating the layout.
            if (Math.abs(newX - originalXPos) < 1 && Math.abs(newY - originalYPos) < 1 && !moving) {
                return false;
            }

            params.x = newX - (topLeftLocationOnScreen[0]);
            params.y = newY - (topLeftLocationOnScreen[1]);


            wm.updateViewLayout(linearLayout, params);
            moving = true;
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            // Returning true after a drag consumes the release; a touch that never moved returns
            // false.
            if (moving) {
                return true;
            }

        }
        return false;
    }


    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


}
