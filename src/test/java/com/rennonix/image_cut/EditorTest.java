package com.rennonix.image_cut;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.SeekBar;

import com.rennonix.new_cut.New_imag_editor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

@RunWith(RobolectricTestRunner.class)
public class EditorTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private New_imag_editor editor;

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A picture file as the system picker would hand it over. */
    private Intent picked(String name, int width, int height) throws Exception {
        File file = new File(app.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return new Intent().setData(Uri.fromFile(file));
    }

    /** Start screen, Load image, and a picked picture of the given size. */
    private void openEditor(int width, int height) throws Exception {
        Main2Activity main = Robolectric.buildActivity(Main2Activity.class).setup().get();
        main.findViewById(R.id.load_image).performClick();
        assertEquals(1, Global.action_state);
        editor = Robolectric.buildActivity(New_imag_editor.class, shadowOf(main).getNextStartedActivity()).setup().get();
        Intent pick = shadowOf(editor).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        shadowOf(editor).receiveResult(pick, Activity.RESULT_OK, picked("picked.png", width, height));
        idle();
    }

    private void tap(int id) {
        editor.findViewById(id).performClick();
        idle();
    }

    private Bitmap image() {
        return editor.myimageview.current;
    }

    private void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    private static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void loadImageShowsThePickedPicture() throws Exception {
        openEditor(200, 100);
        assertEquals(200, image().getWidth());
        assertEquals(100, image().getHeight());
        assertTrue(editor.myimageview.have_bitmap);
    }

    @Test
    public void cutKeepsTheSelectionAndUndoRestoresTheImage() throws Exception {
        openEditor(200, 100);
        tap(R.id.cut_button);
        assertEquals(View.VISIBLE, editor.shape_spinner.getVisibility());
        // The selection starts centred over 40% of each side: 80 x 40.
        tap(R.id.cut_button);
        assertEquals(80, image().getWidth());
        assertEquals(40, image().getHeight());
        tap(R.id.reset_button);
        assertEquals(200, image().getWidth());
        assertEquals(100, image().getHeight());
        tap(R.id.back);
        assertEquals(View.INVISIBLE, editor.shape_spinner.getVisibility());
        assertEquals(-1, editor.myimageview.current_mode);
    }

    @Test
    public void mosaicOkKeepsAnUndoAndClosesTheDialog() throws Exception {
        openEditor(200, 100);
        tap(R.id.cut_button);
        tap(R.id.mosaic_button);
        Dialog mosaic = dialog();
        assertTrue(mosaic.isShowing());
        mosaic.findViewById(R.id.ok_button).performClick();
        assertFalse(mosaic.isShowing());
        assertEquals(1, Global.undo_manager.undo_list.size());
    }

    @Test
    public void combineAddsTheSecondPictureBelow() throws Exception {
        openEditor(200, 100);
        tap(R.id.cut_button);
        tap(R.id.combine);
        Intent pick = shadowOf(editor).getNextStartedActivityForResult().intent;
        shadowOf(editor).receiveResult(pick, Activity.RESULT_OK, picked("second.png", 250, 50));
        assertEquals(250, image().getWidth());
        assertEquals(150, image().getHeight());
        assertEquals(1, Global.undo_manager.undo_list.size());
    }

    @Test
    public void paintStrokeThenUndo() throws Exception {
        openEditor(200, 100);
        tap(R.id.paint_btn);
        assertEquals(2, editor.myimageview.current_mode);
        touch(editor.myimageview, MotionEvent.ACTION_DOWN, 100, 100);
        touch(editor.myimageview, MotionEvent.ACTION_MOVE, 140, 120);
        touch(editor.myimageview, MotionEvent.ACTION_UP, 150, 130);
        assertEquals(1, editor.myimageview.undo_list.size());
        tap(R.id.reset_button);
        assertEquals(0, editor.myimageview.undo_list.size());
    }

    @Test
    public void resizeInPercentAndPixelsAndRefusesAnEmptyField() throws Exception {
        openEditor(200, 100);
        tap(R.id.resize_btn);
        Dialog resize = dialog();
        EditText w = resize.findViewById(R.id.new_w);
        EditText h = resize.findViewById(R.id.new_h);
        w.setText("50");
        h.setText("");
        resize.findViewById(R.id.enter_btn).performClick();
        assertTrue(resize.isShowing());
        assertEquals(200, image().getWidth());

        h.setText("50");
        resize.findViewById(R.id.enter_btn).performClick();
        assertEquals(100, image().getWidth());
        assertEquals(50, image().getHeight());
        assertEquals(app.getString(R.string.size_change), ShadowToast.getTextOfLatestToast());

        tap(R.id.resize_btn);
        resize = dialog();
        ((RadioButton) resize.findViewById(R.id.type2)).setChecked(true);
        ((EditText) resize.findViewById(R.id.new_w)).setText("300");
        ((EditText) resize.findViewById(R.id.new_h)).setText("120");
        resize.findViewById(R.id.enter_btn).performClick();
        assertEquals(300, image().getWidth());
        assertEquals(120, image().getHeight());
    }

    @Test
    public void textAddEditDeleteAndAnEmptyTextRefused() throws Exception {
        openEditor(200, 100);
        tap(R.id.text_button);
        assertEquals(3, editor.myimageview.current_mode);

        tap(R.id.add_text);
        AlertDialog ask = (AlertDialog) dialog();
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertNull(editor.myimageview.select_info);

        tap(R.id.add_text);
        ask = (AlertDialog) dialog();
        EditText input = (EditText) shadowOf(ask).getView();
        input.setText("Hello");
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("Hello", editor.myimageview.select_info.texts[0]);

        tap(R.id.edit_text);
        Dialog edit = dialog();
        assertTrue(edit.isShowing());
        EditText angle = edit.findViewById(R.id.angle_edit);
        angle.setText("370");
        angle.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals(10, editor.myimageview.select_info.angle);

        tap(R.id.delete_text);
        assertNull(editor.myimageview.select_info);
        assertFalse(edit.isShowing());
    }

    @Test
    public void saveStoresTheImageAndYesClosesBothScreens() throws Exception {
        openEditor(200, 100);
        tap(R.id.save_button);
        assertEquals(app.getString(R.string.save_info), ShadowToast.getTextOfLatestToast());
        Uri stored = shadowOf(app.getContentResolver()).getInsertStatements().get(0).getUri();
        try (InputStream in = app.getContentResolver().openInputStream(stored)) {
            assertEquals(200, BitmapFactory.decodeStream(in).getWidth());
        }
        AlertDialog close = (AlertDialog) dialog();
        assertEquals(app.getString(R.string.close_info), shadowOf(close).getMessage().toString());
        close.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(editor.isFinishing());
        assertTrue(Global.target.isFinishing());
    }

    @Test
    public void moveToggleDragsTheImageAndGivesTheViewBack() throws Exception {
        openEditor(200, 100);
        tap(R.id.cut_button);
        tap(R.id.move_toggle);
        assertTrue(Global.is_move);
        assertEquals(0, editor.myimageview.current_mode);
        int left = editor.myimageview.dst.left;
        touch(editor.myimageview, MotionEvent.ACTION_DOWN, 100, 100);
        touch(editor.myimageview, MotionEvent.ACTION_MOVE, 130, 100);
        assertEquals(left + 30, editor.myimageview.dst.left);
        tap(R.id.move_toggle);
        assertFalse(Global.is_move);
        assertEquals(1, editor.myimageview.current_mode);
    }
}
