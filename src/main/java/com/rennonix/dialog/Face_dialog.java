/*
 * Shows a dialog of thirteen face buttons and keeps one of them highlighted as the current face.
 * Each tap clears the old highlight and tells the main activity's image view the face index
 * through set_select_face. It then greys the tapped button, records it in highlighted_btn, and
 * passes the same index to face_select_action if one is set. The constructor wires every button
 * and starts the highlight on face 0. show() only displays the dialog already built, so listeners
 * and highlight carry over when one instance is shown again.
 */
package com.rennonix.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ImageButton;

import com.rennonix.image_cut.Global;
import com.rennonix.image_cut.R;

/**
 * Owns one Dialog built once in the constructor; Global.main_activity must already hold its image
 * view before any button is tapped, since every tap reaches it.
 */
public class Face_dialog
{
    /**
     * Holds the thirteen buttons in face order, so the array slot, the layout id suffix and the
     * index sent to set_select_face and select all agree; btns[3] is face3 and reports 3.
     */
    private ImageButton[] btns;
    /**
     * The one button currently drawn in light grey; it is non-null once the constructor finishes,
     * which every click handler relies on when it clears the old highlight first.
     */
    private ImageButton highlighted_btn;

    /**
     * Callback for code outside the dialog that needs to react when a face is chosen.
     */
    public interface Face_select
    {
        /**
         * Receives the tapped face index, 0 to 12, after the image view has already been given it.
         */
        void select(int index);
    }
    /**
     * Stays null unless a caller assigns it; each handler checks for null, so taps still update
     * the image view and the highlight when no listener is set.
     */
    public Face_select face_select_action=null;

    private Context mContext;
    private Dialog mDialog;
    /**
     * Builds the dialog from faces_layout, looks up all thirteen buttons and attaches one click
     * handler to each; every id looked up here must exist in that layout, or the
     * setOnClickListener call right after it fails.
     */
    public Face_dialog(Context c)
    {
        mContext=c;
        mDialog=new Dialog(mContext);
        mDialog.setContentView(R.layout.faces_layout);
        // Replaces the window's default background so only the layout itself is drawn behind the
        // buttons.
        mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Size 13 covers face0 through face12; adding a face means growing this array and adding a
        // matching block below.
        btns=new ImageButton[13];

        btns[0]=mDialog.findViewById(R.id.face0);
        btns[0].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clear the old highlight before setting the new one. If the same button is tapped
                // again, it is cleared and then highlighted again, so it stays selected.
                highlighted_btn.setBackgroundColor(Color.TRANSPARENT);

                // The image view is updated before the highlight moves and before the callback
                // runs, so a listener that reads the image view already sees the new face.
                Global.main_activity.myimageview.set_select_face(0);
                btns[0].setBackgroundColor(Color.LTGRAY);
                highlighted_btn=btns[0];

                if(face_select_action!=null)
                    face_select_action.select(0);
            }
        });

        // Same steps as face 0 with index 1; the index appears in four places in each block, and a
        // copied block must change all of them or a tap will highlight one face while selecting
        // another.
        btns[1]=mDialog.findViewById(R.id.face1);
        btns[1].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                highlighted_btn.setBackgroundColor(Color.TRANSPARENT);

                Global.main_activity.myimageview.set_select_face(1);
                btns[1].setBackgroundColor(Color.LTGRAY);
                highlighted_btn=btns[1];

                if(face_select_action!=null)
                    face_select_action.select(1);
            }
        });

        btns[2]=mDialog.findViewById(R.id.face2);
        btns[2].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                highlighted_btn.setBackgroundColor(Color.TRANSPARENT);

                Global.main_activity.myimageview.set_select_face(2);
                btns[2].setBackgroundColor(Color.LTGRAY);
                highlighted_btn=btns[2];

                if(face_select_action!=null)
                    face_select_action.select(2);
            }
        });

        btns[3]=mDialog.findViewById(R.id.face3);
        btns[3].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                highlighted_btn.setBackgroundColor(Color.TRANSPARENT);

                Global.main_activity.myimageview.set_select_face(3);
                btns[3].setBackgroundColor(Color.LTGRAY);
                highlighted_btn=btns[3];

                if(face_select_action!=null)
                    face_select_action.select(3);
            }
        });

        btns[4]=mDialog.findViewById(R.id.face4);
        btns[4].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                highlighted_btn.setBackgroundColor(Color.TRANSPARENT);

                Global.main_activity.myimageview.set_select_face(4);
                btns[4].setBackgroundColor(Color.LTGRAY);
                highlighted_btn=btns[4];

                if(face_select_action!=null)
                    face_select_action.select(4);
            }
        });

        btns[5]=mDialog.findViewById(R.id.face5);
        btns[5].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                highlighted_btn.setBackgroundColor(Color.TRANSPARENT);

                Global.main_activity.myimageview.set_select_face(5);
                btns[5].setBackgroundColor(Color.LTGRAY);
                highlighted_btn=btns[5];

                if(face_select_action!=null)
                    face_select_action.select(5);
            }
        });

        // Face 6 follows the same order: clear the old highlight, set_select_face(6), grey this
        // button, remember it, notify the listener.
        btns[6]=mDialog.findViewById(R.id.face6);
        btns[6].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                highlighted_btn.setBackgroundColor(Color.TRANSPARENT);

                Global.main_activity.myimageview.set_select_face(6);
                btns[6].setBackgroundColor(Color.LTGRAY);
                highlighted_btn=btns[6];

                if(face_select_action!=null)
                    face_select_action.select(6);
            }
        });

        btns[7]=mDialog.findViewById(R.id.face7);
        btns[7].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                highlighted_btn.setBackgroundColor(Color.TRANSPARENT);

                Global.main_activity.myimageview.set_select_face(7);
                btns[7].setBackgroundColor(Color.LTGRAY);
                highlighted_btn=btns[7];

                if(face_select_action!=null)
                    face_select_action.select(7);
            }
        });

        btns[8]=mDialog.findViewById(R.id.face8);
        btns[8].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                highlighted_btn.setBackgroundColor(Color.TRANSPARENT);

                Global.main_activity.myimageview.set_select_face(8);
                btns[8].setBackgroundColor(Color.LTGRAY);
                highlighted_btn=btns[8];

                if(face_select_action!=null)
                    face_select_action.select(8);
            }
        });

        btns[9]=mDialog.findViewById(R.id.face9);
        btns[9].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                highlighted_btn.setBackgroundColor(Color.TRANSPARENT);

                Global.main_activity.myimageview.set_select_face(9);
                btns[9].setBackgroundColor(Color.LTGRAY);
                highlighted_btn=btns[9];

                if(face_select_action!=null)
                    face_select_action.select(9);
            }
        });

        btns[10]=mDialog.findViewById(R.id.face10);
        btns[10].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                highlighted_btn.setBackgroundColor(Color.TRANSPARENT);

                Global.main_activity.myimageview.set_select_face(10);
                btns[10].setBackgroundColor(Color.LTGRAY);
                highlighted_btn=btns[10];

                if(face_select_action!=null)
                    face_select_action.select(10);
            }
        });

        btns[11]=mDialog.findViewById(R.id.face11);
        btns[11].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                highlighted_btn.setBackgroundColor(Color.TRANSPARENT);

                Global.main_activity.myimageview.set_select_face(11);
                btns[11].setBackgroundColor(Color.LTGRAY);
                highlighted_btn=btns[11];

                if(face_select_action!=null)
                    face_select_action.select(11);
            }
        });

        // Last face; 12 is the highest index that set_select_face and select receive from this
        // dialog.
        btns[12]=mDialog.findViewById(R.id.face12);
        btns[12].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                highlighted_btn.setBackgroundColor(Color.TRANSPARENT);

                Global.main_activity.myimageview.set_select_face(12);
                btns[12].setBackgroundColor(Color.LTGRAY);
                highlighted_btn=btns[12];

                if(face_select_action!=null)
                    face_select_action.select(12);
            }
        });



        // Sets the starting highlight only after every button exists; a new dialog always opens
        // with face 0 marked, whatever face the image view is using.
        btns[0].setBackgroundColor(Color.LTGRAY);
        highlighted_btn=btns[0];
    }

    /**
     * Shows the dialog built in the constructor without resetting the highlight, so a reopened
     * dialog still marks the face tapped last.
     */
    public void show() {
        mDialog.show();
    }
}
