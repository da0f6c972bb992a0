/*
 * Builds a non-dimming dialog pinned to the top of the screen that edits the selected text item of
 * the main image view. Every control writes straight into
 * Global.main_activity.myimageview.select_info and then invalidates the view, so edits preview
 * live and the OK button only closes the dialog. show() and update_info() copy select_info back
 * into the controls, converting stored sizes back through DP_tool, and the size box and the seek
 * bar keep each other in step. The two color swatches share one color picker dialog and rebind its
 * OK button every time they open it.
 */
package com.rennonix.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.rennonix.API.DP_tool;
import com.rennonix.UI.ColorView;
import com.rennonix.image_cut.Global;
import com.rennonix.image_cut.R;

/**
 * 使用 Dialog 的類別, 處理文字編輯控制選項
 */
public class TextEditDialog
{
    private Dialog mDialog;
    /**
     * Used to build the dialog and for every DP_tool conversion.
     */
    private Context mContext;

    // 編輯正在選取的文字資訊
    private SeekBar text_size_seek;    // 文字大小 SeekBar
    private ColorView colorView;  // 文字顏色
    private EditText angle_edit;    // 顯示旋轉角度
    private EditText border_edit;   // 顯示邊框厚度
    private CheckBox border_check; // 是否顯示邊框
    private ColorView border_color;  //　框框顏色
    private EditText size_edit; //文字大小

    /**
     * Looks up each control in the inflated layout and attaches its listener, so the content view
     * must already be set. The listeners read select_info when the event fires, without a null
     * check, so they act on whatever item is selected at that moment.
     */
    private void init_setting()
    {
        /**
         * 針對文字大小處理函式
         */

        size_edit = mDialog.findViewById(R.id.size_edit);
        size_edit.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent)
            {
                String input_string;
                int value;
                // Only the Done action applies the value; any other action skips straight to
                // return false.
                if(i== EditorInfo.IME_ACTION_DONE)
                {
                    input_string = ""+size_edit.getText();
                    // An empty box or 0 becomes 1, so the size is never below 1 and the seek
                    // progress set below is never below 0.
                    if(input_string.equals("") || input_string.equals("0")) input_string = "1";
                    try {
                        value = Integer.parseInt(input_string);
                    } catch (NumberFormatException e) {
                        // The box takes digits only, so this is a number too large for an int.
                        value = Integer.MAX_VALUE;
                    }
                    // Caps the size at 300. For example, "450" becomes 300 and the seek bar moves
                    // to progress 299. The Integer.MAX_VALUE set in the catch also ends up here
                    // and is capped the same way.
                    if(value > 300) {
                        value = 300;
                        input_string = "300";
                    }
                    // Writes the corrected text back, so a typed "0" shows as "1" and "450" shows
                    // as "300".
                    size_edit.setText(input_string); // 用 edit 來控制值

                    // seek 的進度從 0 開始，所以要減一
                    text_size_seek.setProgress(value-1); // 設定 seek bar 進度

                    // 套用到當前選取的文字資料 select_info
                    Global.main_activity.myimageview.select_info.text_size = DP_tool.convertDpToPixel(value, mContext);
                    Global.main_activity.myimageview.invalidate(); // 重畫

                    // Drops focus once the value is applied, so the box stops taking keys.
                    size_edit.clearFocus();
                }
                // Returning false leaves the event unconsumed, so the system still runs its
                // default handling of the Done action.
                return false;
            }
        });

        text_size_seek = mDialog.findViewById(R.id.text_size_seek);
        text_size_seek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
        {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // Progress set from code, such as the setProgress calls in the size box handler,
                // show and update_info, arrives with fromUser false and is ignored, so those calls
                // do not rewrite the box or apply the size a second time.
                if(!b) return; // 不是人為控制 seek bar 就忽略

                // 由於 seek bar 最小值為 0, 所以這裡進度要從 　1開始
                String text_value = "";
                // Progress 0 maps to size 1 and progress 29 to size 30. This matches the value - 1
                // that the size box uses when it sets the slider.
                int progress = i + 1;
                text_value = text_value + progress; // 字串的動態轉換

                size_edit.setText(text_value);
                size_edit.clearFocus();

                // 套用到當前選取的文字資料 select_info
                Global.main_activity.myimageview.select_info.text_size = DP_tool.convertDpToPixel(progress, mContext);
                Global.main_activity.myimageview.invalidate(); // 重畫
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        colorView = mDialog.findViewById(R.id.color_pick);
        colorView.action = new ColorView.Click_action() {
            @Override
            public void do_action() {

                // The color picker dialog is shared with the border swatch, so its OK listener is
                // rebound on every open to write to text_color. Whichever swatch opened the picker
                // last decides which field gets the color.
                Global.main_activity.colorPick_dialog.ok_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Global.main_activity.colorPick_dialog.dismiss();
                        Global.main_activity.myimageview.select_info.text_color = Global.main_activity.colorPick_dialog.getColor();
                        colorView.color = Global.main_activity.myimageview.select_info.text_color;
                        colorView.invalidate();
                        Global.main_activity.myimageview.invalidate();
                    }
                });

                int text_color = Global.main_activity.myimageview.select_info.text_color;
                Global.main_activity.colorPick_dialog.show(text_color);
            }
        };

        Button ok_button = mDialog.findViewById(R.id.ok_button);
        ok_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Every edit was already applied when it was made, so OK only closes the dialog.
                mDialog.dismiss(); // 點下去就離開
            }
        });

        // 文字旋轉角度設定
        angle_edit = mDialog.findViewById(R.id.angle_edit);
        angle_edit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                String text_value = "";
                int angle;
                if(i == EditorInfo.IME_ACTION_DONE)
                {
                    text_value = ""+angle_edit.getText();
                    if(text_value.equals("")) text_value = "0";
                    try {
                        angle = Integer.parseInt(text_value);
                    } catch (NumberFormatException e) {
                        // A number too large for an int is not applied.
                        return false;
                    }
                    // Wraps angles of a full turn or more into 0 to 359, and the box then shows
                    // the wrapped value. For example, 450 becomes 90 and 360 becomes 0. An empty
                    // box was already turned into 0 above.
                    if(angle >= 360) angle = angle % 360;
                    angle_edit.setText(""+angle);
                    //套用
                    Global.main_activity.myimageview.select_info.angle = angle;
                    Global.main_activity.myimageview.invalidate();

                    angle_edit.clearFocus();
                }
                return false;
            }
        });

        border_edit = mDialog.findViewById(R.id.border_edit);
        border_edit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                String text_value;
                int border;
                if(i == EditorInfo.IME_ACTION_DONE)
                {
                    text_value = ""+border_edit.getText();
                    // As with the size box, empty input or 0 becomes 1. Unlike the size, the
                    // thickness has no upper cap.
                    if(text_value.equals("") || text_value.equals("0")) text_value = "1";
                    try {
                        border = Integer.parseInt(text_value);
                    } catch (NumberFormatException e) {
                        // A number too large for an int is not applied.
                        return false;
                    }

                    // 套用到元件上
                    border_edit.setText(text_value);
                    // The thickness is stored after DP_tool.convertDpToPixel; show and update_info
                    // convert it back with convertPixelToDp for display.
                    Global.main_activity.myimageview.select_info.thickness = DP_tool.convertDpToPixel(border, mContext);
                    Global.main_activity.myimageview.invalidate();

                    border_edit.clearFocus();
                }
                return false;
            }
        });

        border_check = mDialog.findViewById(R.id.border_check);
        // Fires on user taps, and also when show or update_info call setChecked with a different
        // state; in that case it writes back the same value it was just set from.
        border_check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean result) {
                Global.main_activity.myimageview.select_info.have_border = result;
                Global.main_activity.myimageview.invalidate();
            }
        });

        border_color = mDialog.findViewById(R.id.border_color_pick);
        border_color.action = new ColorView.Click_action() {
            @Override
            public void do_action() {

                // Rebinds the shared picker's OK button to border_color, in the same way as the
                // text color swatch.
                Global.main_activity.colorPick_dialog.ok_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Global.main_activity.colorPick_dialog.dismiss();
                        Global.main_activity.myimageview.select_info.border_color = Global.main_activity.colorPick_dialog.getColor();
                        border_color.color = Global.main_activity.myimageview.select_info.border_color;
                        border_color.invalidate();
                        Global.main_activity.myimageview.invalidate();
                    }
                });

                // This local int hides the border_color field from here to the end of do_action;
                // the click listener above still uses the swatch field.
                int border_color = Global.main_activity.myimageview.select_info.border_color;
                Global.main_activity.colorPick_dialog.show(border_color);

            }
        };

    }

    public void hide()
    {
        if(mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    // 將選取文字的資料同步到編輯元件上
    public void update_info()
    {
        // With no selection there is nothing to copy, so the controls keep their last values.
        if(Global.main_activity.myimageview.select_info == null)
        {
          return;
        }
        else {
            int textsize;
            // Converts the stored size back through DP_tool and truncates it to int. It then
            // drives the slider with size - 1 and the box with size, the same mapping the size
            // handlers use.
            textsize = (int) DP_tool.convertPixelToDp(Global.main_activity.myimageview.select_info.text_size, mContext);
            text_size_seek.setProgress(textsize - 1);  // 用 seek 進度控制
            size_edit.setText("" + textsize);      // 字串數字同步進度
            // 文字顏色
            colorView.color = Global.main_activity.myimageview.select_info.text_color;
            colorView.invalidate();
            // 文字旋轉角度
            angle_edit.setText("" + Global.main_activity.myimageview.select_info.angle);
            // 文字外框厚度
            int thick;
            thick = (int) DP_tool.convertPixelToDp(Global.main_activity.myimageview.select_info.thickness, mContext);
            border_edit.setText("" + thick);

            // 是否有文字外框
            border_check.setChecked(Global.main_activity.myimageview.select_info.have_border);

            // 文字外框顏色
            border_color.color = Global.main_activity.myimageview.select_info.border_color;
            border_color.invalidate();
        }
    }
    /**
     * 將選取文字的資料同步到編輯元件後顯示
     */
    public void show()
    {
        // The dialog opens only when a selection exists; otherwise the call does nothing. The
        // controls are filled with the same steps as update_info before the dialog is shown.
        if(Global.main_activity.myimageview.select_info != null)
        {
            int textsize;
            textsize =(int)DP_tool.convertPixelToDp(Global.main_activity.myimageview.select_info.text_size, mContext);
            text_size_seek.setProgress(textsize-1);  // 用 seek 進度控制
            size_edit.setText(""+textsize);      // 字串數字同步進度
            // 文字顏色
            colorView.color = Global.main_activity.myimageview.select_info.text_color;
            colorView.invalidate();
            // 文字旋轉角度
            angle_edit.setText(""+Global.main_activity.myimageview.select_info.angle);
            // 文字外框厚度
            int thick;
            thick =(int)DP_tool.convertPixelToDp(Global.main_activity.myimageview.select_info.thickness, mContext);
            border_edit.setText(""+thick);

            // 是否有文字外框
            border_check.setChecked(Global.main_activity.myimageview.select_info.have_border);

            // 文字外框顏色
            border_color.color = Global.main_activity.myimageview.select_info.border_color;
            border_color.invalidate();

            // 都設定好了才秀出來
            mDialog.show();
        }
    }

    public TextEditDialog(Context context)
    {
        mContext = context;
        mDialog = new Dialog(mContext);
        // 取消變暗
        mDialog.getWindow().setDimAmount(0.0f);
        Window win = mDialog.getWindow();
        WindowManager.LayoutParams params = win.getAttributes();
        params.gravity = Gravity.TOP;
        // FLAG_NOT_TOUCH_MODAL lets touches outside the dialog window reach the windows behind it,
        // so the image stays usable while the dialog sits at the top.
        win.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        // Clearing FLAG_DIM_BEHIND, together with the dim amount of 0, keeps the image behind at
        // full brightness.
        win.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        win.setAttributes(params);

        // The layout must be inflated before init_setting, because every control lookup there
        // reads from it.
        mDialog.setContentView(R.layout.text_edit_layout);

        init_setting();
    }
}
