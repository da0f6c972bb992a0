/*
 * Launches the start screen and checks the labels and visibility of its two buttons, that the ad
 * banner view is shown, and that launching the activity records it in Global.target.
 */
package com.rennonix.image_cut;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartScreenTest {
    @Test
    public void startScreenShowsItsTwoButtonsAndTheBanner() {
        // setup() runs the activity through create, start and resume, so the layout is inflated
        // and visible before the checks run.
        Main2Activity activity = Robolectric.buildActivity(Main2Activity.class).setup().get();
        Button newScreen = activity.findViewById(R.id.new_screen_btn);
        Button loadImage = activity.findViewById(R.id.load_image);
        assertEquals("New screen capture", newScreen.getText().toString());
        assertEquals("Load image", loadImage.getText().toString());
        assertTrue(newScreen.isShown() && loadImage.isShown());
        assertTrue(activity.findViewById(R.id.adView).isShown());
        // Passes only if the activity sets Global.target to itself during its startup lifecycle.
        assertEquals(activity, Global.target);
    }
}
