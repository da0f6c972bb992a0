/*
 * Drawing-tools panel for the image editor. It wires its buttons to objects owned by
 * Global.main_activity (the image view and the pen, color-picker and face dialogs) and keeps them
 * in step with Global.paint_info, which holds the current color and stroke width. Each
 * onCreateView rebinds the shared color-picker OK button and face callback to this instance, then
 * copies the paint settings into the image view's drawPaint. Global.main_activity must be set
 * before the view is created.
 */
package com.rennonix.image_cut;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.rennonix.UI.ColorView;
import com.rennonix.dialog.Face_dialog;

public class Action_Fragment3 extends Fragment {
    private ColorView color_view;
    private ImageButton face_select;

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        View fragmentView = inflater.inflate(R.layout.fra_layout3, container, false);
        ImageButton back_btn = fragmentView.findViewById(R.id.back);
        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Setting editor_action to -1 leaves the drawing action; the image view's mode
                // changes only when Global.is_move is false, but the view is redrawn either way.
                Global.editor_action=-1;
                if(!Global.is_move){
                    Global.main_activity.myimageview.set_mode(Global.editor_action);
                }

                Global.main_activity.myimageview.invalidate();
                // Replacing the content of action_placeholder with a new Action_Fragment takes
                // this panel off the screen.
                FragmentManager fragment_manager = Global.main_activity.getSupportFragmentManager();
                FragmentTransaction fragTran = fragment_manager.beginTransaction();
                fragTran.replace(R.id.action_placeholder, new Action_Fragment());
                fragTran.commit();

            }
        });


        ImageButton paint_btn=fragmentView.findViewById(R.id.paint_btn);
        paint_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The pen dialog is seeded from Global.paint_info before it opens, so it starts
                // from the current color and stroke width.
                Global.main_activity.pen_dialog.stroke_color(Global.paint_info.color);
                Global.main_activity.pen_dialog.stroke_width(Global.paint_info.stroke_w);
                Global.main_activity.pen_dialog.show();
            }
        });


        // The color dialog is shared, so this replaces any OK listener an earlier panel set;
        // color_view is assigned below, before any click can arrive.
        Global.main_activity.colorPick_dialog.ok_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Global.main_activity.colorPick_dialog.dismiss();
                int color = Global.main_activity.colorPick_dialog.getColor();
                Global.paint_info.color=color;
                Global.main_activity.myimageview.drawPaint.setColor(Global.paint_info.color);
                color_view.color=Global.paint_info.color;
                color_view.invalidate();

            }
        });
        color_view=fragmentView.findViewById(R.id.current_color);
        // Tapping the swatch opens the picker preset to the current color; the choice returns
        // through the OK listener above.
        color_view.action=new ColorView.Click_action() {
            @Override
            public void do_action() {
                int color=Global.paint_info.color;
                Global.main_activity.colorPick_dialog.show(color);
            }
        };
        // The chosen resource id is turned into a bitmap by the image view, shown on the face
        // button and passed to the pen dialog; face_select is assigned below, before the user can
        // pick.
        Global.main_activity.face_dialog.face_select_action=new Face_dialog.Face_select() {
            @Override
            public void select(int face_rid) {

                Bitmap b= Global.main_activity.myimageview.get_face_bitmap(face_rid);
                face_select.setImageBitmap(b);
                Global.main_activity.pen_dialog.change_face(b);
            }
        };
        Bitmap b=Global.main_activity.myimageview.get_current_face();

        face_select=fragmentView.findViewById(R.id.face_select);
        face_select.setImageBitmap(b);
        face_select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Global.main_activity.face_dialog.show();
            }
        });


        ImageButton reset_button=fragmentView.findViewById(R.id.reset_button);
        reset_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Global.main_activity.myimageview.undo();
                Global.main_activity.myimageview.invalidate();
            }
        });



        // A new panel starts in sync with paint_info: the swatch shows the stored color and
        // drawPaint gets both color and stroke width.
        color_view.color=Global.paint_info.color;
        color_view.invalidate();

        Global.main_activity.myimageview.drawPaint.setColor(Global.paint_info.color);
        Global.main_activity.myimageview.drawPaint.setStrokeWidth(Global.paint_info.stroke_w);
        return fragmentView;
    }

    public Action_Fragment3() {
        // Required empty public constructor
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
