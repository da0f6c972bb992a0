/*
 * Shows a dialog that resizes p_img, either by percent or to exact pixels, and puts the scaled
 * copy into p_view. Callers set p_img and p_view, then call show(), which writes the current size
 * into the two info labels before displaying. Tapping enter parses both fields, converts and caps
 * the size, and runs resize_done_action.pre(). It then scales, installs the result, closes the
 * dialog, shows a toast and runs done().
 */
package com.rennonix.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.rennonix.UI.SimplePaintView;
import com.rennonix.image_cut.R;

public class Resize_Dialog
{
    private Context mContext;
    private Dialog mDialog;

    private TextView width;
    private TextView height;

    private String w_str;
    private String h_str;

    /**
     * Hooks around a successful resize: pre runs just before scaling, and done runs after the new
     * bitmap is in p_view and the dialog is closed. Neither runs when the input is rejected.
     */
    public interface Resize_done
    {
        void pre();
        void done();
    }
    public Resize_done resize_done_action=null;

    private RadioButton type1_btn;
    private RadioButton type2_btn;

    /**
     * Source image; it must be set before show() and before enter is tapped, since both read its
     * size.
     */
    public Bitmap p_img;
    /**
     * Receives the scaled bitmap; p_img itself is not replaced here.
     */
    public SimplePaintView p_view;

    private TextView size;

    private EditText new_w;
    private EditText new_h;
    private Button enter_btn;

    private RadioButton type1;
    private RadioButton type2;

    /**
     * Shared by both radio buttons and fills the fields only while p_img is set: type1 writes the
     * image's own width and height, type2 writes 100 into both.
     */
    private CompoundButton.OnCheckedChangeListener mOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener()
    {
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

            // During construction type1 is checked before any image is assigned, so this return
            // skips that first call.
            if (p_img == null)
                return;

            switch (buttonView.getId())
            {
                case R.id.type1:

                    new_w.setText( p_img.getWidth()+"");
                    new_h.setText( p_img.getHeight()+"");
                    break;
                case R.id.type2:
                    new_w.setText( 100+"");
                    new_h.setText( 100+"");
                    break;
            }
        }
    };

    public Resize_Dialog(final Context c) {
        mContext = c;
        mDialog = new Dialog(mContext);
        mDialog.setContentView(R.layout.resize);
        // A dim amount of 0 leaves the screen behind the dialog undarkened.
        mDialog.getWindow().setDimAmount(0.0f);

        width = mDialog.findViewById(R.id.width_info);
        height = mDialog.findViewById(R.id.height_info);

        // Label prefixes are read once; init() joins each with a colon and the pixel count, so an
        // 800 pixel wide image shows the width label followed by :800.
        w_str = mDialog.getContext().getResources().getString(R.string.width_str);
        h_str = mDialog.getContext().getResources().getString(R.string.height_str);

        type1_btn = mDialog.findViewById(R.id.type1);
        type2_btn = mDialog.findViewById(R.id.type2);

        type1_btn.setOnCheckedChangeListener(mOnCheckedChangeListener);
        type2_btn.setOnCheckedChangeListener(mOnCheckedChangeListener);
        // Percent mode is the one selected when the dialog is created.
        type1_btn.setChecked(true);

        new_w = mDialog.findViewById(R.id.new_w);
        new_w.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                // Pressing done on the keyboard only drops focus; returning false leaves the
                // editor's default handling in place.
                if (i == EditorInfo.IME_ACTION_DONE) {
                    new_w.clearFocus();
                }

                return false;
            }
        });

        new_h = mDialog.findViewById(R.id.new_h);
        new_h.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                if (i == EditorInfo.IME_ACTION_DONE) {
                    new_h.clearFocus();
                }

                return false;
            }
        });


        enter_btn = mDialog.findViewById(R.id.enter_btn);
        enter_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                String w_temp = new_w.getText().toString();
                String h_temp = new_h.getText().toString();

                // If either field is empty, or holds a number too large for an int, nothing
                // happens and the dialog stays open.
                if (w_temp.equals("") || h_temp.equals(""))
                    return;

                int w, h;
                try {
                    w = Integer.parseInt(w_temp);
                    h = Integer.parseInt(h_temp);
                } catch (NumberFormatException e) {
                    return;
                }

                if (type1_btn.isChecked()) {
                    // Percent mode: 50 on an 800 x 600 image gives 400 x 300. Integer division
                    // truncates, so 1 percent of 80 pixels comes out as 0. Pixel mode passes the
                    // numbers on as they are.
                    w = w * p_img.getWidth() / 100;
                    h = h * p_img.getHeight() / 100;
                }

                // In both modes each side is capped at 3000 pixels.
                if (w>3000)
                    w=3000;
                if (h>3000)
                    h=3000;

                // createScaledBitmap rejects a zero size, so a side that truncated to 0 ends the
                // click here and the dialog stays open.
                if (w == 0 || h == 0)
                    return;

                if (resize_done_action != null)
                    resize_done_action.pre();

                // Passing true asks for filtered scaling, which smooths the result instead of
                // picking nearest pixels.
                Bitmap bmp = Bitmap.createScaledBitmap(p_img, w, h, true);
                p_view.setImageBitmap(bmp);
                mDialog.dismiss();

                String info = mContext.getResources().getString(R.string.size_change);
                Toast.makeText(c, info, Toast.LENGTH_LONG).show();

                if (resize_done_action != null)
                    resize_done_action.done();
            }
        });
    }


    /**
     * Refreshes the size labels from p_img each time the dialog opens, so they show the image as
     * it is at that moment.
     */
    private void init()
    {
        String tempw ;
        String temph ;

        tempw = w_str +":"+p_img.getWidth();
        temph = h_str +":"+p_img.getHeight();
        width.setText(tempw);
        height.setText(temph);
    }

    /**
     * Returns this so calls can be chained after show().
     */
    public Resize_Dialog show()
    {
        init();
        mDialog.show();
        return this;
    }
}
