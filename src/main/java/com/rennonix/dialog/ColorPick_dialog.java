/*
 * Builds one dialog from the colour-pick layout and keeps the three channel sliders and the swatch
 * in step: every slider change, and every call to show(), rebuilds the colour from the three
 * progress values and redraws the swatch. getColor() reads the sliders at the moment it is called,
 * so the caller's ok handler sees whatever the user left them at. dismiss() only closes the window
 * and leaves the sliders where they are.
 */
package com.rennonix.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.widget.Button;
import android.widget.SeekBar;

import com.rennonix.UI.ColorView;
import com.rennonix.image_cut.R;

/**
 * Colour picker with red, green and blue sliders and a swatch of the colour they make. The caller
 * sets ok_btn's listener and reads getColor() there.
 */
public class ColorPick_dialog
{
    /**
     * Public so the caller can attach its own click handler; nothing in this class sets one or
     * closes the dialog on it.
     */
    public Button ok_btn;

    private Dialog mDialog;
    private ColorView preview;
    private SeekBar red, green, blue;

    public ColorPick_dialog(Context c)
    {
        mDialog = new Dialog(c);
        mDialog.setContentView(R.layout.color_pick_layout);
        preview = mDialog.findViewById(R.id.color_preview);
        red = mDialog.findViewById(R.id.red_seek);
        green = mDialog.findViewById(R.id.green_seek);
        blue = mDialog.findViewById(R.id.blue_seek);
        ok_btn = mDialog.findViewById(R.id.ok_btn);

        // One listener serves all three sliders and ignores which one moved, rebuilding the whole
        // colour each time; it also fires for changes made from code through setProgress.
        SeekBar.OnSeekBarChangeListener listener = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                preview.color = getColor();
                preview.invalidate();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        };
        red.setOnSeekBarChangeListener(listener);
        green.setOnSeekBarChangeListener(listener);
        blue.setOnSeekBarChangeListener(listener);
    }

    public int getColor()
    {
        // Each progress becomes one channel and alpha is fixed at 255, e.g. progresses 0, 0 and
        // 255 give 0xff0000ff.
        return Color.rgb(red.getProgress(), green.getProgress(), blue.getProgress());
    }

    /**
     * Opens on the given colour.
     */
    public void show(int color)
    {
        red.setProgress(Color.red(color));
        green.setProgress(Color.green(color));
        blue.setProgress(Color.blue(color));
        // Set again after the setProgress calls because a slider whose value does not change fires
        // no listener, and the swatch could otherwise keep an earlier colour.
        preview.color = getColor();
        preview.invalidate();
        mDialog.show();
    }

    public void dismiss()
    {
        mDialog.dismiss();
    }
}
