/*
 * Robolectric tests that drive New_imag_editor as a user would. The start screen's Load image
 * button opens the editor in state 1, the editor asks for a picture with ACTION_GET_CONTENT, and
 * the test answers with a PNG written to the cache directory. Each test then taps panel buttons,
 * sends touch events to the image view and reads the view's public fields, Global.paint_info and
 * Global.undo_manager. Together they cover cutting, lifting, mosaic, combining, painting,
 * resizing, text, saving and the move toggle. tap and openEditor run the main looper after each
 * step so that posted work and dialogs settle before the asserts.
 */
package com.rennonix.image_cut;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
import android.graphics.Rect;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.SeekBar;

import com.rennonix.UI.SimplePaintView;
import com.rennonix.UI.TextImageView;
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

    /** A picture file as the system picker would hand it over, with its EXIF orientation. */
    private Intent picked(String name, int width, int height, int orientation) throws Exception {
        // The PNG is written first and the orientation tag is added afterwards, so the stored
        // pixels are width by height while the tag tells the app to turn them.
        File file = new File(app.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ExifInterface exif = new ExifInterface(file.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(orientation));
        exif.saveAttributes();
        // Only the data uri is set, as on a picker result.
        return new Intent().setData(Uri.fromFile(file));
    }

    private Intent picked(String name, int width, int height) throws Exception {
        return picked(name, width, height, ExifInterface.ORIENTATION_NORMAL);
    }

    /** Start screen, Load image, and a picked picture of the given size. */
    private void openEditor(int width, int height) throws Exception {
        openEditor(picked("picked.png", width, height));
    }

    private void openEditor(Intent picture) throws Exception {
        Main2Activity main = Robolectric.buildActivity(Main2Activity.class).setup().get();
        main.findViewById(R.id.load_image).performClick();
        // State 1 is what makes the editor start the picker from onCreate.
        assertEquals(1, Global.action_state);
        editor = Robolectric.buildActivity(New_imag_editor.class, shadowOf(main).getNextStartedActivity()).setup().get();
        Intent pick = shadowOf(editor).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        shadowOf(editor).receiveResult(pick, Activity.RESULT_OK, picture);
        // Running the looper lets the editor finish setting the picked image before the test reads
        // it.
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

    /** Two fingers at a distance apart, then at each of the others in turn. */
    private void pinch(float from, float... to) {
        // Both pointers stay at y 0. Pointer 0 stays at x 100 and pointer 1 sits first from
        // pixels, then each later distance, to its right, so only the spacing between them
        // changes.
        long now = SystemClock.uptimeMillis();
        MotionEvent.PointerProperties[] ids = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        ids[1].id = 1;
        MotionEvent.PointerCoords[] at = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        at[0].x = 100;
        at[1].x = 100 + from;
        // The first event is ACTION_POINTER_DOWN for index 1, so the view sees a second finger
        // join; no ACTION_DOWN is sent before it.
        editor.myimageview.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
        for (float distance : to) {
            at[1].x = 100 + distance;
            editor.myimageview.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
        }
    }

    private static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /**
     * A 200 by 100 picture tagged as turned 90 degrees comes out 100 wide and 200 high, and the
     * view has a non-empty place to draw it.
     */
    @Test
    public void loadImageShowsThePickedPictureTurnedByItsExifRotation() throws Exception {
        openEditor(picked("turned.png", 200, 100, ExifInterface.ORIENTATION_ROTATE_90));
        assertEquals(100, image().getWidth());
        assertEquals(200, image().getHeight());
        assertTrue(editor.myimageview.dst.width() > 0);
        // Set again to show a change made in place, the picture is kept.
        editor.myimageview.setImageBitmap(image());
        assertFalse(image().isRecycled());
    }

    /**
     * dragSelection moves the selection 10 view pixels. A press outside the selection is then
     * shown to leave it where the drag put it.
     */
    @Test
    public void cutKeepsTheSelectionAndUndoRestoresTheImage() throws Exception {
        openEditor(200, 100);
        tap(R.id.cut_button);
        assertEquals(View.VISIBLE, editor.shape_spinner.getVisibility());
        dragSelection(10);
        Rect moved = new Rect(editor.myimageview.cut_current_bound);
        // A press outside the selection then drags nothing.
        Rect dst = editor.myimageview.dst;
        touch(editor.myimageview, MotionEvent.ACTION_DOWN, dst.left + 2, dst.top + 2);
        touch(editor.myimageview, MotionEvent.ACTION_MOVE, dst.left + 40, dst.top + 2);
        assertEquals(moved, editor.myimageview.cut_current_bound);
        // The selection covers 40% of each side: 80 x 40.
        tap(R.id.cut_button);
        // Cutting replaces the image with the selection; reset restores the 200 by 100 image from
        // before the cut.
        assertEquals(80, image().getWidth());
        assertEquals(40, image().getHeight());
        tap(R.id.reset_button);
        assertEquals(200, image().getWidth());
        assertEquals(100, image().getHeight());
        // Back leaves the cut panel: the shape spinner is hidden and the view drops to mode -1.
        tap(R.id.back);
        assertEquals(View.INVISIBLE, editor.shape_spinner.getVisibility());
        assertEquals(-1, editor.myimageview.current_mode);
    }

    /** Presses on the selection's centre and drags it by dx view pixels. */
    private void dragSelection(float dx) {
        float x = editor.myimageview.target_bound.centerX(), y = editor.myimageview.target_bound.centerY();
        touch(editor.myimageview, MotionEvent.ACTION_DOWN, x, y);
        touch(editor.myimageview, MotionEvent.ACTION_MOVE, x + dx, y);
        touch(editor.myimageview, MotionEvent.ACTION_UP, x + dx, y);
    }

    /**
     * Spinner item 1 is the circle shape.
     */
    @Test
    public void circleCutOfASelectionDraggedPastTheEdgeIsClampedOnlyWhenOutOfBoundIsOn() throws Exception {
        openEditor(200, 100);
        tap(R.id.cut_button);
        editor.shape_spinner.setSelection(1);
        idle();
        // Shown 1.6 times its size, 150 view pixels would move the 80-pixel selection 93 pixels left.
        dragSelection(-150);
        // With out-of-bound off, the box is held inside the image, so left stops at 0 instead of
        // going negative.
        assertEquals(0, editor.myimageview.cut_current_bound.left);

        // Ticking the box lets the selection leave the image. -50 view pixels at 1.6 make -31.25
        // image pixels, so left goes from 0 to -31.
        editor.outoff_ch.performClick();
        dragSelection(-50);
        assertEquals(-31, editor.myimageview.cut_current_bound.left);
        tap(R.id.cut_button);
        // The cut keeps only the part inside the image: 80 - 31 = 49 wide, with the full 40
        // height.
        assertEquals(49, image().getWidth());
        assertEquals(40, image().getHeight());
    }

    @Test
    public void cutRefusesASelectionOfTwoPixelsOrLess() throws Exception {
        openEditor(200, 100);
        tap(R.id.cut_button);
        Rect box = editor.myimageview.target_bound;
        // The top-left handle dragged past the right edge leaves one pixel of width.
        touch(editor.myimageview, MotionEvent.ACTION_DOWN, box.left + 2, box.top + 2);
        touch(editor.myimageview, MotionEvent.ACTION_MOVE, box.right + 50, box.top + 2);
        assertEquals(1, editor.myimageview.cut_current_bound.width());
        // A 1-pixel-wide selection is refused: the image keeps its 200 width and no undo step is
        // stored.
        tap(R.id.cut_button);
        assertEquals(200, image().getWidth());
        assertEquals(0, Global.undo_manager.undo_list.size());
    }

    @Test
    public void liftAndDropKeepsAnUndoAndPutsTheSelectionBack() throws Exception {
        openEditor(200, 100);
        tap(R.id.cut_button);
        // Move lifts the selection: is_select_bound turns on and one undo step is kept before any
        // drag, and the second tap drops the selection back.
        tap(R.id.move_button);
        assertTrue(editor.myimageview.is_select_bound);
        assertEquals(1, Global.undo_manager.undo_list.size());
        dragSelection(30);
        tap(R.id.move_button);
        assertFalse(editor.myimageview.is_select_bound);
    }

    @Test
    public void mosaicOkKeepsAnUndoAndClosesTheDialog() throws Exception {
        openEditor(200, 100);
        tap(R.id.cut_button);
        tap(R.id.mosaic_button);
        Dialog mosaic = dialog();
        assertTrue(mosaic.isShowing());
        // OK applies the mosaic and dismisses the dialog, which leaves exactly one undo step.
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
        // A 250 by 50 picture put under the 200 by 100 image gives the larger width, 250, and the
        // summed height, 150, as one undo step.
        shadowOf(editor).receiveResult(pick, Activity.RESULT_OK, picked("second.png", 250, 50));
        assertEquals(250, image().getWidth());
        assertEquals(150, image().getHeight());
        assertEquals(1, Global.undo_manager.undo_list.size());
    }

    @Test
    public void paintStrokeThenUndo() throws Exception {
        openEditor(200, 100);
        tap(R.id.paint_btn);
        // Mode 2 is painting.
        assertEquals(2, editor.myimageview.current_mode);
        // Down, move and up make one stroke, held as one entry in the view's own undo list, and
        // reset empties that list.
        touch(editor.myimageview, MotionEvent.ACTION_DOWN, 100, 100);
        touch(editor.myimageview, MotionEvent.ACTION_MOVE, 140, 120);
        touch(editor.myimageview, MotionEvent.ACTION_UP, 150, 130);
        assertEquals(1, editor.myimageview.undo_list.size());
        tap(R.id.reset_button);
        assertEquals(0, editor.myimageview.undo_list.size());
    }

    @Test
    public void penDialogColourAndFaceSetWhatIsDrawn() throws Exception {
        openEditor(200, 100);
        tap(R.id.paint_btn);
        // A second tap on the paint button while painting opens the pen dialog.
        tap(R.id.paint_btn);
        Dialog pen = dialog();
        ((SeekBar) pen.findViewById(R.id.stroke_width)).setProgress(9);
        pen.findViewById(R.id.rect).performClick();
        pen.findViewById(R.id.fill_check).performClick();
        assertEquals(10, Global.paint_info.stroke_w);
        assertEquals(2, Global.paint_info.draw_type);

        View swatch = editor.findViewById(R.id.current_color);
        // A press taken over by a parent leaves the swatch as it was.
        touch(swatch, MotionEvent.ACTION_DOWN, 5, 5);
        touch(swatch, MotionEvent.ACTION_CANCEL, 5, 5);
        assertNull(swatch.getBackground().getColorFilter());
        // A down and up on the swatch opens the colour dialog.
        touch(swatch, MotionEvent.ACTION_DOWN, 5, 5);
        touch(swatch, MotionEvent.ACTION_UP, 5, 5);
        Dialog colour = dialog();
        assertTrue(colour.isShowing());
        ((SeekBar) colour.findViewById(R.id.red_seek)).setProgress(0);
        ((SeekBar) colour.findViewById(R.id.blue_seek)).setProgress(255);
        colour.findViewById(R.id.ok_btn).performClick();
        assertEquals(0xff0000ff, Global.paint_info.color);

        // A down and up with no move still draws one shape, carrying the pen type, fill, colour
        // and width chosen above.
        touch(editor.myimageview, MotionEvent.ACTION_DOWN, 100, 100);
        touch(editor.myimageview, MotionEvent.ACTION_UP, 150, 130);
        SimplePaintView.Shape_Draw shape = (SimplePaintView.Shape_Draw) editor.myimageview.undo_list.get(0);
        assertEquals(2, shape.type);
        assertTrue(shape.is_fill);
        assertEquals(0xff0000ff, shape.color);
        assertEquals(10f, shape.stroke_w, 0);

        // face3 makes face bitmap 3 the current face.
        tap(R.id.face_select);
        dialog().findViewById(R.id.face3).performClick();
        assertEquals(editor.myimageview.get_face_bitmap(3), editor.myimageview.get_current_face());
    }

    @Test
    public void resizeInPercentAndPixelsAndRefusesAnEmptyField() throws Exception {
        openEditor(200, 100);
        tap(R.id.resize_btn);
        Dialog resize = dialog();
        EditText w = resize.findViewById(R.id.new_w);
        EditText h = resize.findViewById(R.id.new_h);
        // An empty height keeps the dialog open, and so does a height of 0; in both cases the
        // image stays 200 wide.
        w.setText("50");
        h.setText("");
        resize.findViewById(R.id.enter_btn).performClick();
        assertTrue(resize.isShowing());
        h.setText("0");
        resize.findViewById(R.id.enter_btn).performClick();
        assertTrue(resize.isShowing());
        assertEquals(200, image().getWidth());

        // In the first mode 50 and 50 are percentages: 200 by 100 becomes 100 by 50 and the
        // size_change toast is shown.
        h.setText("50");
        resize.findViewById(R.id.enter_btn).performClick();
        assertEquals(100, image().getWidth());
        assertEquals(50, image().getHeight());
        assertEquals(app.getString(R.string.size_change), ShadowToast.getTextOfLatestToast());

        tap(R.id.resize_btn);
        resize = dialog();
        ((RadioButton) resize.findViewById(R.id.type2)).setChecked(true);
        // Each side is capped at 3000 pixels.
        ((EditText) resize.findViewById(R.id.new_w)).setText("5000");
        ((EditText) resize.findViewById(R.id.new_h)).setText("120");
        resize.findViewById(R.id.enter_btn).performClick();
        assertEquals(3000, image().getWidth());
        assertEquals(120, image().getHeight());
    }

    @Test
    public void textAddEditDeleteAndAnEmptyTextRefused() throws Exception {
        openEditor(200, 100);
        tap(R.id.text_button);
        assertEquals(3, editor.myimageview.current_mode);

        // OK on an empty prompt adds nothing, so nothing is selected.
        tap(R.id.add_text);
        AlertDialog ask = (AlertDialog) dialog();
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertNull(editor.myimageview.select_info);
        // Nor is one of line breaks alone.
        tap(R.id.add_text);
        ask = (AlertDialog) dialog();
        ((EditText) shadowOf(ask).getView()).setText("\n\n");
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertNull(editor.myimageview.select_info);

        tap(R.id.add_text);
        ask = (AlertDialog) dialog();
        EditText input = (EditText) shadowOf(ask).getView();
        input.setText("Hello");
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The new text becomes the selected one, its first line held in texts[0].
        assertEquals("Hello", editor.myimageview.select_info.texts[0]);

        tap(R.id.edit_text);
        Dialog edit = dialog();
        assertTrue(edit.isShowing());
        EditText angle = edit.findViewById(R.id.angle_edit);
        // Confirming 370 with Done stores 10, the angle wrapped by 360.
        angle.setText("370");
        angle.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals(10, editor.myimageview.select_info.angle);

        // Delete clears the selection and hides the edit dialog.
        tap(R.id.delete_text);
        assertNull(editor.myimageview.select_info);
        assertFalse(edit.isShowing());
    }

    @Test
    public void touchSelectsAndDragsATextAndRefreshesTheEditDialog() throws Exception {
        openEditor(200, 100);
        tap(R.id.text_button);
        // Both texts are added in code. The second one, selected last, is moved to y 10.
        editor.myimageview.add_text("First");
        TextImageView.Text_Info first = editor.myimageview.select_info;
        first.angle = 45;
        editor.myimageview.add_text("Second");
        editor.myimageview.select_info.y = 10;
        tap(R.id.edit_text);
        EditText angle = dialog().findViewById(R.id.angle_edit);
        // The edit dialog shows the angle of the selected text, 0 for the second one.
        assertEquals("0", angle.getText().toString());

        Rect dst = editor.myimageview.dst;
        // The image-to-view scale, from the 200-pixel-wide image drawn dst.width() pixels wide.
        float scale = (float) dst.width() / 200;
        Rect bound = first.get_text_bound(scale, scale);
        // The centre of the text's box stays put when the box turns.
        float x = dst.left + first.x * scale + bound.exactCenterX(), y = dst.top + first.y * scale + bound.exactCenterY();
        // A press at that point selects the first text, and select_action updates the open dialog
        // to its 45 degrees.
        touch(editor.myimageview, MotionEvent.ACTION_DOWN, x, y);
        assertEquals(first, editor.myimageview.select_info);
        assertEquals("45", angle.getText().toString());
        // 16 * scale view pixels are 16 image pixels, so x goes from 100 to 116.
        touch(editor.myimageview, MotionEvent.ACTION_MOVE, x + 16 * scale, y);
        assertEquals(116, first.x, 0.01);
    }

    @Test
    public void saveStoresTheImageAndYesClosesBothScreens() throws Exception {
        openEditor(200, 100);
        // Save inserts the image through the content resolver, shows the save_info toast and asks
        // whether to close.
        tap(R.id.save_button);
        assertEquals(app.getString(R.string.save_info), ShadowToast.getTextOfLatestToast());
        // The first insert's uri holds the saved picture, 200 wide like the image.
        Uri stored = shadowOf(app.getContentResolver()).getInsertStatements().get(0).getUri();
        try (InputStream in = app.getContentResolver().openInputStream(stored)) {
            assertEquals(200, BitmapFactory.decodeStream(in).getWidth());
        }
        AlertDialog close = (AlertDialog) dialog();
        assertEquals(app.getString(R.string.close_info), shadowOf(close).getMessage().toString());
        // Yes finishes both the editor and the start screen kept in Global.target.
        close.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(editor.isFinishing());
        assertTrue(Global.target.isFinishing());
    }

    @Test
    public void moveToggleDragsTheImageAndGivesTheViewBack() throws Exception {
        openEditor(200, 100);
        tap(R.id.cut_button);
        // With the cut panel open, the toggle sets move mode and the view goes to mode 0, so a
        // 30-pixel drag moves dst.left by 30.
        tap(R.id.move_toggle);
        assertTrue(Global.is_move);
        assertEquals(0, editor.myimageview.current_mode);
        int left = editor.myimageview.dst.left;
        touch(editor.myimageview, MotionEvent.ACTION_DOWN, 100, 100);
        touch(editor.myimageview, MotionEvent.ACTION_MOVE, 130, 100);
        assertEquals(left + 30, editor.myimageview.dst.left);
        int width = editor.myimageview.dst.width();
        // A fast step, then slow steps of 3 px that add up: 2 times 212 / 200.
        pinch(100, 200, 203, 206, 209, 212);
        // A 2-pixel tolerance covers rounding of the scaled width.
        assertEquals(width * 2.12, editor.myimageview.dst.width(), 2);
        // Turned off, the view takes back the cut panel's mode, 1.
        tap(R.id.move_toggle);
        assertFalse(Global.is_move);
        assertEquals(1, editor.myimageview.current_mode);
    }
}
