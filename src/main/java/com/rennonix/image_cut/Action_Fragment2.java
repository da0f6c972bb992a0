/*
 * Provides the cut-mode toolbar: crop to a selection, move it, combine another image, apply a
 * mosaic, undo, and go back. Each step that changes the image first pushes a mutable copy of the
 * current bitmap onto Global.undo_manager. The cut also pushes the offset it shifts by, divided by
 * the view's bound scale, so reset can restore both the pixels and the position. The mosaic is
 * previewed as a temporary layer while mosaic_dialog is open, and that layer is dropped whenever
 * the dialog is dismissed.
 */
package com.rennonix.image_cut;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.SeekBar;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.rennonix.API.Get_Image;
import com.rennonix.API.Image_tool;
import com.rennonix.dialog.mosaic_dialog;

public class Action_Fragment2 extends Fragment {

    /**
     * Built once per onCreateView and reused on every mosaic tap.
     */
    private mosaic_dialog dialog; // 馬賽克視窗
    /**
     * Kept so reset can clear the highlight that the move toggle sets.
     */
    private ImageButton move; // 用來紀錄移動按鈕，讓按鈕可以變換顏色使用

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fra_layout2, container, false);

        // These main-activity controls are shown only while this toolbar is up; the back button
        // hides them again.
        Global.main_activity.shape_spinner.setVisibility(View.VISIBLE);
        Global.main_activity.outoff_ch.setVisibility(View.VISIBLE);

        ImageButton back_button = view.findViewById(R.id.back);
        back_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg) {

                // -1 marks no active mode. The view gets the mode only when no move is in
                // progress, but it is redrawn either way.
                Global.editor_action = -1;
                Global.main_activity.outoff_ch.setVisibility(View.INVISIBLE);// 避免切換後左下角元件一直顯示
                Global.main_activity.shape_spinner.setVisibility(View.INVISIBLE);

                if(!Global.is_move)
                {
                    Global.main_activity.myimageview.set_mode(Global.editor_action);
                }

                Global.main_activity.myimageview.invalidate();

                // 用 fragment action transition  跳回fa layout1
                FragmentTransaction transaction = Global.main_activity.getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.action_placeholder, new Action_Fragment());
                transaction.commit();
            }
        });

        //裁剪按鈕
        ImageButton cut_button = view.findViewById(R.id.cut_button);
        //按下裁減按鈕開始執行的事件
        cut_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // 判斷當前使用者是否有選取範圍
                if(Global.main_activity.myimageview.can_cut())
                {
                    // 深層拷貝(clone)
                    Bitmap bt = Global.main_activity.myimageview.current.copy(Global.main_activity.myimageview.current.getConfig(), true);

                    // The copy above is taken before this preprocessing, so undo brings back the
                    // image exactly as it was before the cut.
                    Global.main_activity.myimageview.cut_outoff_bound_pre_process();
                    float cut_offx = Global.main_activity.myimageview.get_cut_offset_x();
                    float cut_offy = Global.main_activity.myimageview.get_cut_offset_y();
                    float scale_x = Global.main_activity.myimageview.get_bound_scalex();
                    float scale_y = Global.main_activity.myimageview.get_bound_scaley();
                    // Stores the offset divided by the current bound scale. For example, an offset
                    // of 40 at scale 2 is stored as 20.
                    Global.undo_manager.add_undo(bt, cut_offx / scale_x, cut_offy / scale_y);

                    // The cut runs only after the undo entry holds the bitmap and offset from
                    // before the cut.
                    Global.main_activity.myimageview.cut();
                    Global.main_activity.myimageview.invalidate();
                }

            }
        });

        //重置按鈕
        ImageButton reset_button = view.findViewById(R.id.reset_button);
        //按下重置可以執行的動作，返回上一步
        reset_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // With an empty undo list, only the move state below is reset.
                if(Global.undo_manager.undo_list.size() != 0)
                {
                    // Reads the newest entry before pop removes it.
                    Undo_Manager.Undo_Info info = Global.undo_manager.get_last(); //undo_manager 對應 Undo_Info
                    Global.main_activity.myimageview.setImageBitmap(info.img);

                    Global.undo_manager.pop();

                    float scale_x = Global.main_activity.myimageview.get_bound_scalex();
                    float scale_y = Global.main_activity.myimageview.get_bound_scaley();
                    // Reverses the stored shift using the scale in effect now. An entry of 20 at
                    // scale 2 moves the view by -40, and mosaic entries store 0, 0 and cause no
                    // shift.
                    float offx = -info.offset_x * scale_x;
                    float offy = -info.offset_y * scale_y;
                    Global.main_activity.myimageview.offset_position(offx, offy);
                }

                // Always clears the move highlight and cancels any move, even when there was
                // nothing to undo.
                move.setBackgroundColor(Color.TRANSPARENT);

                Global.main_activity.myimageview.cancel_move();
                Global.main_activity.myimageview.invalidate();
            }
        });

        move = view.findViewById(R.id.move_button);
        move.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Toggles on is_select_bound. The first tap saves the bitmap, selects the bound
                // and highlights the button; the next tap calls recover_move and clears the
                // highlight.
                if(!Global.main_activity.myimageview.is_select_bound)
                {
                    // 第一次作 applied 的時候，保存原始圖片
                    Bitmap bt = Global.main_activity.myimageview.current.copy(Global.main_activity.myimageview.current.getConfig(), true);
                    Global.undo_manager.add_undo(bt);
                    Global.main_activity.myimageview.select_bound(); // 選取起來

                    move.setBackgroundColor(Color.LTGRAY); // 顏色修改
                }
                else // 已經處於 move 狀態時就取消移動
                {
                    Global.main_activity.myimageview.recover_move();
                    move.setBackgroundColor(Color.TRANSPARENT);
                }
            }
        });

        // Replaces the get_image listener every time this toolbar is built. pre saves the bitmap
        // for undo, finished updates and resets the bound, and result_no does nothing.
        Global.main_activity.get_image.combineActionListener = new Get_Image.ActionListener() {
            @Override
            public void pre() {
                // 保留原來的圖片
                Bitmap bt = Global.main_activity.myimageview.current.copy(Global.main_activity.myimageview.current.getConfig(), true);
                Global.undo_manager.add_undo(bt);

            }
            @Override
            public void result_no() {

            }
            @Override
            public void finished() {
                Global.main_activity.myimageview.update_bound();
                Global.main_activity.myimageview.reset_bound();
                Global.main_activity.myimageview.invalidate();
            }
        };
        ImageButton combineButton = view.findViewById(R.id.combine);
        combineButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Global.main_activity.get_image.combine_image(Global.main_activity.myimageview);
            }
        });

        // 馬賽克按鈕
        Image_tool.mosaic_grid = 8; // 每一格的 size
        // The grid size is static and set back to 8 whenever this toolbar is built, so each visit
        // starts from the smallest grid.
        ImageButton mosaic_button = view.findViewById(R.id.mosaic_button);
        mosaic_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Draws a temporary preview before the dialog opens.
                Global.main_activity.myimageview.temp_process_mosaic();
                Global.main_activity.myimageview.invalidate();

                dialog.show();

            }
        });
        // The dialog is assigned here, before onCreateView returns, so the mosaic button's handler
        // above always finds it set.
        dialog = new mosaic_dialog(Global.main_activity);
        // Any dismissal, including OK, back or a touch outside, drops the temporary preview.
        dialog.mDialog.setOnDismissListener(new DialogInterface.OnDismissListener()
        {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                Global.main_activity.myimageview.clear_temp_mosaic();
                Global.main_activity.myimageview.invalidate();
            }
        });
        // Progress p gives a grid of p + 8; for example, progress 0 is 8 and progress 12 is 20.
        SeekBar grid_size = dialog.mDialog.findViewById(R.id.grid_seek);
        grid_size.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // 格子最小為 8
                Image_tool.mosaic_grid = i + 8;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The preview is rebuilt only when the finger lifts, not on every progress step.
                Global.main_activity.myimageview.temp_process_mosaic();
                Global.main_activity.myimageview.invalidate();
            }
        });

        Button ok_btn = dialog.mDialog.findViewById(R.id.ok_button);
        ok_btn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view) {
                // 保留原來的圖片
                Bitmap bt = Global.main_activity.myimageview.current.copy(Global.main_activity.myimageview.current.getConfig(), true);
                // Zero offsets mean that undoing this entry restores the image without moving the
                // view.
                Global.undo_manager.add_undo(bt, 0.0f, 0.0f);

                // paste_mosaic runs before dismiss, because the dismiss listener clears the
                // temporary mosaic.
                Global.main_activity.myimageview.paste_mosaic();
                dialog.mDialog.dismiss();
            }
        });

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Ends any move still in progress when this toolbar goes away, for example after back
        // replaces it.
        Global.main_activity.myimageview.cancel_move();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }


}
