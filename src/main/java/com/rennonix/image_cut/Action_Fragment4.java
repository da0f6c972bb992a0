/*
 * Inflates the text panel and wires its four buttons to the image view held by
 * Global.main_activity. Add asks for a string in an AlertDialog and hands it to add_text; edit
 * opens one TextEditDialog made per view creation; delete removes the selected text and hides that
 * dialog. The panel also sets the view's select_action, so a text picked by touch refreshes the
 * same dialog. Back clears the editor action and puts the main panel back in the placeholder.
 */
package com.rennonix.image_cut;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.rennonix.UI.TextImageView;
import com.rennonix.dialog.TextEditDialog;

/**
 * Text panel: add a text, edit or delete the selected one. Texts are selected and dragged by touch
 * on the image (mode 3).
 */
public class Action_Fragment4 extends Fragment {
    /**
     * Made again in each onCreateView, tied to the editor activity rather than to this fragment.
     */
    private TextEditDialog text_edit_dialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fra_layout4, container, false);
        text_edit_dialog = new TextEditDialog(Global.main_activity);

        // Selecting another text by touch refreshes the edit dialog with it.
        Global.main_activity.myimageview.select_action = new TextImageView.TextSelectActionListener() {
            @Override
            public void select() {
                text_edit_dialog.update_info();
            }
        };

        ImageButton back_button = view.findViewById(R.id.back);
        back_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // -1 means no panel action. The view's mode is changed only when move mode is off;
                // while it is on, the view stays in drag mode 0 and picks up Global.editor_action
                // when the toggle is turned off.
                Global.editor_action = -1;
                if (!Global.is_move) {
                    Global.main_activity.myimageview.set_mode(Global.editor_action);
                }
                // Hidden here because the dialog belongs to the activity and would otherwise stay
                // on screen after the panel is gone.
                text_edit_dialog.hide();
                Global.main_activity.myimageview.invalidate();
                // Replacing whatever fragment the placeholder holds brings back the main panel.
                FragmentTransaction transaction = Global.main_activity.getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.action_placeholder, new Action_Fragment());
                transaction.commit();
            }
        });

        ImageButton add_button = view.findViewById(R.id.add_text);
        add_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A fresh EditText on each tap, so the prompt always opens empty.
                final EditText input = new EditText(Global.main_activity);
                input.setHint(R.string.text_hint);
                new AlertDialog.Builder(Global.main_activity)
                        .setView(input)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // An empty text is refused by add_text.
                                Global.main_activity.myimageview.add_text(input.getText().toString());
                                Global.main_activity.myimageview.invalidate();
                            }
                        })
                        .create().show();
            }
        });

        ImageButton edit_button = view.findViewById(R.id.edit_text);
        edit_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                text_edit_dialog.show();
            }
        });

        ImageButton delete_button = view.findViewById(R.id.delete_text);
        delete_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is hidden after the delete so it does not keep showing a text that no
                // longer exists.
                Global.main_activity.myimageview.delete_select_text();
                text_edit_dialog.hide();
                Global.main_activity.myimageview.invalidate();
            }
        });
        return view;
    }
}
