package com.rennonix.new_cut;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.ToggleButton;

import androidx.appcompat.app.AppCompatActivity;

import com.rennonix.API.Get_Image;
import com.rennonix.UI.SimplePaintView;
import com.rennonix.dialog.ColorPick_dialog;
import com.rennonix.dialog.Face_dialog;
import com.rennonix.dialog.Pen_dialog;
import com.rennonix.image_cut.Action_Fragment;
import com.rennonix.image_cut.Global;
import com.rennonix.image_cut.R;

/**
 * The editor screen: the image view, the panel placeholder that Action_Fragment and its sub-panels
 * take turns in, the cut shape spinner and out-of-bound check box, and the move-mode toggle.
 */
public class New_imag_editor extends AppCompatActivity {
    public SimplePaintView myimageview;
    public Spinner shape_spinner;
    public CheckBox outoff_ch;
    public Get_Image get_image;
    public Pen_dialog pen_dialog;
    public ColorPick_dialog colorPick_dialog;
    public Face_dialog face_dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Before the dialogs: Pen_dialog reads Global.paint_info.
        Global.init_editor_var();
        Global.main_activity = this;
        setContentView(R.layout.activity_new_imag_editor);

        myimageview = findViewById(R.id.myimageview);
        myimageview.set_mode(Global.editor_action);
        // Registers its result launchers, so it is made before the activity starts.
        get_image = new Get_Image(this);
        pen_dialog = new Pen_dialog(this);
        colorPick_dialog = new ColorPick_dialog(this);
        face_dialog = new Face_dialog(this);

        shape_spinner = findViewById(R.id.shape_spinner);
        shape_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // The array lists rectangle, circle and oval, the view's shape types 0, 1 and 2.
                myimageview.set_cut_shape_type(i);
                myimageview.invalidate();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        outoff_ch = findViewById(R.id.outoff_ch);
        outoff_ch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                myimageview.set_outoff_bound(b);
            }
        });

        // On, one finger drags and two fingers zoom the image (mode 0) whatever panel is open;
        // off, the view goes back to the panel's mode.
        ToggleButton move_toggle = findViewById(R.id.move_toggle);
        move_toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                Global.is_move = b;
                myimageview.set_mode(b ? 0 : Global.editor_action);
                myimageview.invalidate();
            }
        });

        getSupportFragmentManager().beginTransaction().add(R.id.action_placeholder, new Action_Fragment()).commit();

        if (Global.action_state == 1) {
            get_image.select_image(myimageview);
        } else if (Global.action_state == 2) {
            // update_bound needs the view's size, so the image is set once the view is laid out.
            myimageview.post(new Runnable() {
                @Override
                public void run() {
                    myimageview.setImageBitmap(get_image.getBitmapbyUri(Uri.parse(Global.url)));
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        myimageview.release_faces();
    }
}
