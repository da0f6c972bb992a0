/*
 * Start screen with two routes. New screen checks the draw-over-other-apps permission and then
 * opens New_Action for a capture, while Load image opens New_imag_editor directly; each records
 * its route in Global.action_state first. init, run from onCreate after the layout is set, stores
 * this activity and the screen size in Global, loads a banner ad and registers the
 * permission-result launcher. Any earlier New_Action.screen_shot is released before a new capture
 * starts and again when this activity is destroyed.
 */
package com.rennonix.image_cut;

import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Display;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.rennonix.new_cut.New_Action;
import com.rennonix.new_cut.New_imag_editor;

public class Main2Activity extends AppCompatActivity {
    private Button new_screen_btn;
    private Button load_image_btn;
    private AdView mAdView;


    private void init() {
        Global.target = this;
        New_Action.screen_shot = null;
        Display display = getWindowManager().getDefaultDisplay();
        Point p = new Point();
        display.getSize(p);
        // Global.screen_width and screen_height hold the default display size in pixels as
        // reported by Display.getSize.
        Global.screen_width = p.x;
        Global.screen_height = p.y;


        new_screen_btn = findViewById(R.id.new_screen_btn);
        new_screen_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // action_state 0 marks a new screen capture; the permission check decides whether
                // New_Action opens.
                Global.action_state = 0;
                requestDrawOverLays();

            }
        });



        load_image_btn = findViewById(R.id.load_image);
        load_image_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // action_state 1 marks loading an image; the editor opens without any permission
                // check.
                Global.action_state = 1;
                Intent intent = new Intent();
                intent.setClass(Main2Activity.this, New_imag_editor.class);
                startActivity(intent);

            }
        });


        // The completion callback is empty, so the banner request below is sent without waiting
        // for initialization.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
        mAdView=findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
            }

            public void onAdFailedToLoad(int errorCode) {
            }

            @Override
            public void onAdOpened() {
                // Code to be executed when an ad opens an overlay that
                // covers the screen.
            }

            public void onAdLeftApplication() {
            }

            @Override
            public void onAdClosed() {
                // Code to be executed when the user is about to return
                // to the app after tapping on an ad.
            }
        });


        // registerForActivityResult has to be called while the activity is being created, which is
        // why it runs in init from onCreate. The callback only reports through a toast whether the
        // permission is now granted; it does not start a capture, so the user taps New screen
        // again.
        overlay_permission_launcher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {
                        // Here, no request code
                        if (!Settings.canDrawOverlays(Main2Activity.this)) {
                            Toast.makeText(Main2Activity.this, "Permission Denieddd by user.Please Check it in Settings", Toast.LENGTH_SHORT).show();
                        }else{
                            Toast.makeText(Main2Activity.this,"Permission Allowed",Toast.LENGTH_SHORT).show();
                        }
                    }
                });



    }

    private ActivityResultLauncher<Intent> overlay_permission_launcher;

    public void requestDrawOverLays() {
        // Below M the overlay permission is not checked and the capture flow starts straight away.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            // Without the permission, a toast is shown and the settings page opened; this call
            // then returns without starting a capture.
            if (!Settings.canDrawOverlays(Main2Activity.this)) {
                Toast.makeText(Main2Activity.this, "can not DrawOverlays", Toast.LENGTH_SHORT).show();
                // Opens the system overlay-permission page for this package. The result arrives in
                // overlay_permission_launcher.
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
                overlay_permission_launcher.launch(intent);
            } else {
                //can draw

                if (New_Action.screen_shot != null) New_Action.screen_shot.release();
                // The previous capture holder is released and cleared so New_Action starts with
                // screen_shot null.
                New_Action.screen_shot = null;

                Intent intent = new Intent();
                intent.setClass(Main2Activity.this, New_Action.class);
                startActivity(intent);


            }

        } else {
            //can draw

            if (New_Action.screen_shot != null) New_Action.screen_shot.release();
            New_Action.screen_shot = null;

            // Same start sequence as the granted branch above.
            Intent intent = new Intent();
            intent.setClass(Main2Activity.this, New_Action.class);
            startActivity(intent);
        }


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
// The layout must be set before init, which looks up its buttons and ad view.
setContentView(R.layout.activity_main2);
        init();
    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        //release the screen capture when the activity is destroyed
        if (New_Action.screen_shot != null) {
            New_Action.screen_shot.release();
            New_Action.screen_shot = null;
        }
    }


}
