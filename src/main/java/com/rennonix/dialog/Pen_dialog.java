/*
 * Shows a pen settings dialog that edits the shared drawing state in Global.paint_info and pushes
 * each change to the main activity's image view. A seek bar sets the stroke width, five buttons
 * pick the draw type with one kept highlighted, and a check box toggles shape filling. A
 * Stroke_View inside the dialog previews the current paint. stroke_color and stroke_width let
 * outside code update only that preview, and change_face swaps the icon on the face button.
 */
package com.rennonix.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.SeekBar;

import com.rennonix.UI.Stroke_View;
import com.rennonix.image_cut.Global;
import com.rennonix.image_cut.R;

public class Pen_dialog
{
    private ImageButton[] btns;
    private ImageButton highlighted_btn;
    private CheckBox fill_check;

    /**
     * Changes only the preview paint and redraws it; neither Global.paint_info nor the image
     * view's drawPaint is touched here.
     */
    public void stroke_color(int c)
    {
        stroke_view.paint.setColor(c);
        stroke_view.invalidate();
    }
    /**
     * Same as stroke_color but for width, again affecting only the preview.
     */
    public void stroke_width(float c)
    {
        stroke_view.paint.setStrokeWidth(c);
        stroke_view.invalidate();
    }

    private SeekBar seekBar;
    private Stroke_View stroke_view;

    private Context mContext;
    private Dialog mDialog;
    /**
     * Everything is set up once here from Global.paint_info's starting width and draw type, so
     * that shared state and Global.main_activity must exist before the dialog is built.
     */
    public Pen_dialog(Context c)
    {
        btns=new ImageButton[5];

        mContext=c;
        mDialog=new Dialog(mContext);
        mDialog.setContentView(R.layout.pen_layout);
        mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        seekBar=mDialog.findViewById(R.id.stroke_width);
        stroke_view=mDialog.findViewById(R.id.stroke_view);

        // Progress runs one below the stroke width: progress 0 means width 1, and a stored width
        // of 10 puts the thumb at 9. It is set before the listener is attached, so this starting
        // value does not run the update below.
        seekBar.setProgress(Global.paint_info.stroke_w -1);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progressValue, boolean fromUser) {
                // Each move writes the same width to three places, the shared setting, the preview
                // paint and the image view's drawing paint, keeping them equal.
                Global.paint_info.stroke_w =progressValue+1;
                stroke_view.paint.setStrokeWidth(Global.paint_info.stroke_w);
                Global.main_activity.myimageview.drawPaint.setStrokeWidth(Global.paint_info.stroke_w);
                stroke_view.invalidate();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // Button order is the draw_type value: 0 pen, 1 line, 2 rect, 3 oval, 4 face. Handlers
        // index btns by draw_type, so the array slot and the stored type must stay the same
        // number.
        btns[0]=mDialog.findViewById(R.id.pen_tool);
        btns[0].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                highlighted_btn.setBackgroundColor(Color.TRANSPARENT);

                // Stores the type globally first, then hands that stored value to the image view
                // and uses it to move the highlight.
                Global.paint_info.draw_type =0;
                Global.main_activity.myimageview.set_draw_shape(Global.paint_info.draw_type);

                btns[Global.paint_info.draw_type].setBackgroundColor(Color.LTGRAY);
                highlighted_btn=btns[Global.paint_info.draw_type];

                stroke_view.invalidate();
            }
        });

        btns[1]=mDialog.findViewById(R.id.line);
        btns[1].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                highlighted_btn.setBackgroundColor(Color.TRANSPARENT);

                Global.paint_info.draw_type =1;
                Global.main_activity.myimageview.set_draw_shape(Global.paint_info.draw_type);

                btns[Global.paint_info.draw_type].setBackgroundColor(Color.LTGRAY);
                highlighted_btn=btns[Global.paint_info.draw_type];

                stroke_view.invalidate();
            }
        });

        btns[2]=mDialog.findViewById(R.id.rect);
        btns[2].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                highlighted_btn.setBackgroundColor(Color.TRANSPARENT);

                Global.paint_info.draw_type =2;
                Global.main_activity.myimageview.set_draw_shape(Global.paint_info.draw_type);

                btns[Global.paint_info.draw_type].setBackgroundColor(Color.LTGRAY);
                highlighted_btn=btns[Global.paint_info.draw_type];

                stroke_view.invalidate();
            }
        });

        btns[3]=mDialog.findViewById(R.id.oval);
        btns[3].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                highlighted_btn.setBackgroundColor(Color.TRANSPARENT);

                Global.paint_info.draw_type =3;
                Global.main_activity.myimageview.set_draw_shape(Global.paint_info.draw_type);

                btns[Global.paint_info.draw_type].setBackgroundColor(Color.LTGRAY);
                highlighted_btn=btns[Global.paint_info.draw_type];

                stroke_view.invalidate();
            }
        });

        // The face tool's button is also the one whose icon change_face replaces.
        btns[4]=mDialog.findViewById(R.id.face);
        btns[4].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                highlighted_btn.setBackgroundColor(Color.TRANSPARENT);

                Global.paint_info.draw_type =4;
                Global.main_activity.myimageview.set_draw_shape(Global.paint_info.draw_type);

                btns[Global.paint_info.draw_type].setBackgroundColor(Color.LTGRAY);
                highlighted_btn=btns[Global.paint_info.draw_type];

                stroke_view.invalidate();
            }
        });

        // The starting highlight follows the stored draw type, which must be 0 to 4 or this index
        // is out of range; it runs after all five slots are filled, so the slot it reads is not
        // null.
        btns[Global.paint_info.draw_type].setBackgroundColor(Color.LTGRAY);
        highlighted_btn=btns[Global.paint_info.draw_type];

        // Nothing here sets the box from a stored value, so it starts as the layout defines; each
        // toggle sends the new state to set_fill_shape.
        fill_check=mDialog.findViewById(R.id.fill_check);
        fill_check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                Global.main_activity.myimageview.set_fill_shape(b);
            }
        });
    }

    /**
     * Puts the given bitmap on btns[4], the face draw-type button.
     */
    public void change_face(Bitmap bmp)
    {
        btns[4].setImageBitmap(bmp);
    }

    /**
     * Displays the dialog; highlight, seek bar and check box keep their state between shows.
     */
    public void show() {
        mDialog.show();
    }
}
