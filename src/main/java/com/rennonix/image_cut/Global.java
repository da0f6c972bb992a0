/*
 * Static state shared by the launcher activity, overlay service and editor: screen size, the
 * activity End finishes, the route into the editor (action_state 0 new capture, 1 load image, 2
 * overlay thumbnail), the last saved image location and editing state.
 */
package com.rennonix.image_cut;

import android.graphics.Color;

import androidx.appcompat.app.AppCompatActivity;

import com.rennonix.new_cut.New_imag_editor;

public class Global {

    public static int screen_width;
    public static int  screen_height;
    public static AppCompatActivity target;
    public static int action_state;
    public static String url = "";


    public static New_imag_editor main_activity;

    public static boolean is_move;


    public static User_Paint_Info paint_info;
    public static Undo_Manager undo_manager;
    public  static  int editor_action;
    /**
     * Resets editing to defaults: red, width 5, draw_type 0, no action, empty undo list.
     */
    public static void init_editor_var()
    {
        paint_info=new User_Paint_Info();
        main_activity=null;
        is_move=false;
        editor_action=-1;
        undo_manager=new Undo_Manager();
    }

    public static class User_Paint_Info{
        public User_Paint_Info()
        {
            draw_type=0;
            stroke_w=5;
            color = Color.RED;
        }
        public int draw_type;
        public  int stroke_w;
        public  int color;
    }




}
