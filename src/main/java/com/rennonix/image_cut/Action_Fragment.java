/*
 * Shows the top-level editing toolbar and sends each button to a mode. The cut, paint and text
 * buttons set Global.editor_action, pass it to the image view unless Global.is_move is set, and
 * replace the fragment in action_placeholder with the matching sub-toolbar. Before switching, each
 * clears undo history, and cut and paint also draw pending text into the bitmap. Resize passes the
 * current bitmap to Resize_Dialog. Save flattens the image, writes it under a time-stamped name
 * and then asks whether to close.
 */
package com.rennonix.image_cut;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.rennonix.API.CapturePhotoUtils;
import com.rennonix.API.Get_time;
import com.rennonix.dialog.Resize_Dialog;

/**
 * A simple {@link Fragment} subclass.
 */
public class Action_Fragment extends Fragment {


    public Action_Fragment()
    {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fra_layout, container, false);
        ImageButton cut_btn = view.findViewById(R.id.cut_button);
        cut_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Global.main_activity.myimageview.clear_undo(); // 清除 myimageview 裡面的 undo
                Global.main_activity.myimageview.draw_text_on_bitmap(); // 執行文字畫上畫面，降低之後的運算
                Global.main_activity.myimageview.clear_all_text();
                // Mode 1 is the cut mode, and Action_Fragment2 is its toolbar.
                Global.editor_action = 1;

                // While a move is in progress, the new mode is only stored in Global.editor_action
                // and is not passed to the view here.
                if(!Global.is_move)
                {
                    Global.main_activity.myimageview.set_mode(Global.editor_action);
                    Global.main_activity.myimageview.invalidate();
                }
                // Replaces this toolbar with the mode's own toolbar, which wires its buttons in
                // its own onCreateView.
                FragmentTransaction transaction = Global.main_activity.getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.action_placeholder, new Action_Fragment2());
                transaction.commit();
            }
        });

        //繪圖按鈕
        ImageButton paint_btn = view.findViewById(R.id.paint_btn);
        //按下繪圖按鈕開始執行的動作
        paint_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

               // Paint clears the shared undo_manager, whereas the cut button clears the view's
               // own undo list.
               Global.undo_manager.clear_all();

               Global.main_activity.myimageview.draw_text_on_bitmap(); // 執行文字畫上畫面，降低之後的運算
               Global.main_activity.myimageview.clear_all_text();
               // Mode 2 opens Action_Fragment3.
               Global.editor_action = 2;
               if(!Global.is_move)
               {
                   Global.main_activity.myimageview.set_mode(Global.editor_action);
                   Global.main_activity.myimageview.invalidate();
               }
               FragmentTransaction transaction = Global.main_activity.getSupportFragmentManager().beginTransaction();
               transaction.replace(R.id.action_placeholder, new Action_Fragment3());
               transaction.commit();
            }
        });

        //图片大小按钮
        ImageButton resize_btn = view.findViewById(R.id.resize_btn);
        //按下改變圖片動作
        resize_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            // 按下resize鍵
            public void onClick(View view) {
                // A new dialog is built on each tap and given the current bitmap and the view that
                // shows it.
                Resize_Dialog resize_dialog = new Resize_Dialog(Global.main_activity);

                resize_dialog.p_img = Global.main_activity.myimageview.current;
                resize_dialog.p_view = Global.main_activity.myimageview;
                // 指定接口
                resize_dialog.resize_done_action = new Resize_Dialog.Resize_done() {
                    // pre clears both undo histories and draws the text into the bitmap, the same
                    // preparation the save button does; done does nothing.
                    @Override
                    public void pre() {
                        Global.undo_manager.clear_all();

                        // myimageview 資料清除
                        Global.main_activity.myimageview.clear_undo();
                        Global.main_activity.myimageview.draw_text_on_bitmap();
                        Global.main_activity.myimageview.clear_all_text();

                    }

                    @Override
                    public void done() {

                    }
                };
                resize_dialog.show();
            }
        });
        //文字按鈕
        ImageButton text_btn = view.findViewById(R.id.text_button);
        //按下文字按鈕開始執行的動作
        text_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Text mode clears both undo histories but calls neither draw_text_on_bitmap nor
                // clear_all_text, so existing text items are kept as items.
                Global.undo_manager.clear_all();

                Global.main_activity.myimageview.clear_undo();
                Global.editor_action = 3; // 文字編輯模式
                if(!Global.is_move)
                {
                    Global.main_activity.myimageview.set_mode(Global.editor_action);
                    Global.main_activity.myimageview.invalidate();
                }
                FragmentTransaction transaction = Global.main_activity.getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.action_placeholder, new Action_Fragment4());
                transaction.commit();
            }
        });

        ImageButton save_button = view.findViewById(R.id.save_button);
        save_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 清除所有 undo
                Global.undo_manager.clear_all();
                // Draws the text into the bitmap and clears both histories first, so the saved
                // bitmap holds everything on screen.
                Global.main_activity.myimageview.clear_undo();
                Global.main_activity.myimageview.draw_text_on_bitmap();
                Global.main_activity.myimageview.clear_all_text();
                Global.main_activity.myimageview.invalidate();

                String img_name = "edit_image_" + Get_time.get_current_time();

                // From Android 10 the image is inserted through the ContentResolver; older
                // versions use write_to_picture.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){//Android版本為10以上用的寫法
                    CapturePhotoUtils.insertImage(Global.main_activity.getContentResolver(),Global.main_activity.myimageview.current, img_name, "", 0);
                }
                else{
                    CapturePhotoUtils.write_to_picture(Global.main_activity.myimageview.current, img_name, Global.main_activity, 0);
                }

               // Confirms the save, then asks whether to close the editor.
               Toast.makeText(Global.main_activity, getString(R.string.save_info), Toast.LENGTH_SHORT).show();

               String msg = getString(R.string.close_info);
               AlertDialog.Builder dialog = new AlertDialog.Builder(Global.main_activity);

               // Yes finishes Global.target and then the main activity. No has an empty handler,
               // so the dialog just closes and editing goes on.
               dialog.setMessage(msg)
                       .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                           @Override
                           public void onClick(DialogInterface dialogInterface, int i) {
                               Global.target.finish();
                               Global.main_activity.finish();
                           }
                       })
                       .setNegativeButton("NO", new DialogInterface.OnClickListener() {
                           @Override
                           public void onClick(DialogInterface dialogInterface, int i) {

                           }
                       });
               // 建立對話盒物件來顯示對話盒
               dialog.create().show();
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
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }
}
