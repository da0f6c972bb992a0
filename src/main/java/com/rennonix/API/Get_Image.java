/*
 * Lets an activity pick an image with the system content picker and then either show it in an
 * ImageView or stack it under the image already shown there. The constructor registers two result
 * launchers, and select_image or combine_image stores the target view and starts one of them. Each
 * callback saves the picked Uri in muri and decodes it with uri_to_bitmap, which also refreshes
 * img_rotation from EXIF. It then rotates the bitmap by that angle and updates the view. Listeners
 * get pre before decoding and finished after it, or result_no when the picker does not return
 * RESULT_OK.
 */
package com.rennonix.API;

import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.view.Display;
import android.widget.ImageView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;

import java.io.InputStream;

public class Get_Image {
    /**
     * Optional; every callback checks for null, so either listener may be left unset.
     */
    public Get_Image.ActionListener combineActionListener = null;
    public Get_Image.ActionListener getActionListener = null;
    /**
     * Replaced only on a RESULT_OK pick, so a cancelled pick leaves the earlier Uri in place.
     */
    private Uri muri = null;
    private ActivityResultLauncher<Intent> get_Launcher,combine_Launcher;
    /**
     * Target of the next callback, set just before launching; when it is null, listeners are still
     * notified but nothing is decoded.
     */
    private ImageView p_view;
    private AppCompatActivity p_activity;
    /**
     * Set from the EXIF orientation on each decode on API 24 and up; on older devices, or when
     * reading fails, it is 0.
     */
    private int img_rotation = 0;


    /**
     * Both launchers are registered here, and AndroidX requires registerForActivityResult before
     * the activity is started, so build this object early, such as in onCreate.
     */
    public Get_Image(AppCompatActivity activity){
        get_Launcher = activity.registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
            @Override
            public void onActivityResult(ActivityResult result) {
                if (result.getResultCode() == activity.RESULT_OK) {
                    Intent data = result.getData();
                    muri = data.getData();
                    if(getActionListener != null)
                        getActionListener.pre();
                    if (p_view != null) {
                        Bitmap b = uri_to_bitmap(activity, muri);
                        if (b != null) {
                            Matrix matrix_ = new Matrix();
                            // Read only after uri_to_bitmap, because that call refreshes
                            // img_rotation for this image.
                            matrix_.postRotate(img_rotation);
                            // Rotates by the EXIF angle with filtering; for example, a 4000x3000
                            // decode tagged ROTATE_90 becomes 3000x4000.
                            Bitmap b_ = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), matrix_, true);
                            b.recycle();
                            p_view.setImageBitmap(b_);
                        }
                    }
                    if(getActionListener != null)
                        getActionListener.finished();
                } else {
                    if(getActionListener != null)
                        getActionListener.result_no();
                }
            }
        });
        combine_Launcher = activity.registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
            @Override
            public void onActivityResult(ActivityResult result) {
                if (result.getResultCode() == activity.RESULT_OK) {
                    Intent data = result.getData();
                    muri = data.getData();
                    if(combineActionListener!=null)
                        combineActionListener.pre();
                    if (p_view != null) {
                        Bitmap b = uri_to_bitmap(activity, muri);
                        if (b != null) {
                            Matrix matrix_ = new Matrix();
                            matrix_.postRotate(img_rotation);
                            Bitmap b_ = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), matrix_, true);
                            b.recycle();
                            // The cast requires the view's drawable to be a BitmapDrawable, such
                            // as one left by setImageBitmap; that bitmap becomes the top part of
                            // the result.
                            Bitmap def_bitmap = ((BitmapDrawable) p_view.getDrawable()).getBitmap();
                            Bitmap new_bitmap = Image_tool.combine_image_h(def_bitmap,b_);
                            p_view.setImageBitmap(new_bitmap);
                            // combine_image_h has already drawn b_ into its own new bitmap, so b_
                            // is no longer needed.
                            b_.recycle();
                        }
                    }
                    if(combineActionListener!=null)
                        combineActionListener.finished();
                } else {
                    if(combineActionListener!=null)
                        combineActionListener.result_no();
                }
            }
        });
        p_activity = activity;
    }

    public Uri get_select_uri(){
        return muri;
    }

    /**
     * Decodes and rotates the same way as the picker callbacks, using the constructor's activity,
     * but returns the bitmap instead of showing it; null when decoding fails.
     */
    public Bitmap getBitmapbyUri(Uri uri){
        Bitmap b = uri_to_bitmap(this.p_activity, uri);
        if( b== null)
            return null;
        Matrix matrix_ = new Matrix();
        matrix_.postRotate(img_rotation);
        Bitmap b_ = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), matrix_, true);
        b.recycle();
        return b_;
    }

    /**
     * Reads the size in a bounds-only pass, then decodes with a sample size of 2 only when both
     * sides exceed the display. For example, 4000x3000 on a 1080x2340 screen decodes at 2000x1500.
     * Each pass reopens the stream because the previous one was consumed. Any exception is caught:
     * a failure before decoding gives null, and a failure while reading EXIF keeps the bitmap with
     * rotation 0.
     */
    private Bitmap uri_to_bitmap(AppCompatActivity activity,Uri uri){
        Display display = activity.getWindowManager().getDefaultDisplay();
        Point point = new Point();
        display.getSize(point);
        int mdisplayWidth = point.x;
        int mdisplayHeight = point.y;
        ContentResolver cr = activity.getContentResolver();
        Bitmap bitmap = null;
        // Reset first, so a failed or pre-24 read never reuses the previous image's angle.
        img_rotation = 0;
        try {
            InputStream in = cr.openInputStream(uri);
            BitmapFactory.Options options = getBitmapOptions(1);
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(in, null, options);
            in.close();
            if (options.outWidth > mdisplayWidth && options.outHeight > mdisplayHeight) {
                options.inJustDecodeBounds = false;
                options.inSampleSize = 2;
                in = cr.openInputStream(uri);
                bitmap = BitmapFactory.decodeStream(in, null, options);
            } else {
                options.inJustDecodeBounds = false;
                options.inSampleSize = 1;
                in = cr.openInputStream(uri);
                bitmap = BitmapFactory.decodeStream(in, null, options);
            }
            in.close();
            // The ExifInterface(InputStream) constructor needs API 24, so older devices keep
            // rotation 0.
            if( Build.VERSION.SDK_INT >= 24){
                InputStream in_ = activity.getContentResolver().openInputStream(uri);
                ExifInterface exifInterface = new ExifInterface(in_);
                int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                        ExifInterface.ORIENTATION_NORMAL);
                img_rotation = exifToDegrees(orientation);
                in_.close();
            }
        } catch (Exception e) {

        }

        return bitmap;
    }
    /**
     * 拿到位图的options
     * @param cropValue 尺寸调节
     * @return 返回位图的options
     */
    private BitmapFactory.Options getBitmapOptions(int cropValue) {
        // inMutable makes the decoded bitmap editable in place with calls such as setPixels.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = cropValue;
        //设置位图可以修改
        options.inMutable = true;
        return options;
    }

    public void select_image(ImageView v){
        p_view = v;
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        get_Launcher.launch(intent);
    }

    public void combine_image(ImageView v){
        p_view = v;
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        combine_Launcher.launch(intent);
    }

    /**
     * Only the three pure rotation tags map to angles; normal, unknown and the flip or transpose
     * tags all give 0.
     */
    private static int exifToDegrees(int exifOrientation) {
        int exif_ = 0;
        if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_90) {
            exif_ = 90;
        } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_180) {
            exif_ = 180;
        } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_270) {
            exif_ = 270;
        }
        return exif_;
    }

    /**
     * pre runs before decoding, finished after the view update, and result_no when the result code
     * is not RESULT_OK.
     */
    public interface ActionListener {
        public void pre();

        public void finished();

        public void result_no();
    }

}
