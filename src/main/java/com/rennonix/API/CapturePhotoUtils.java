package com.rennonix.API;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Saves a bitmap to the gallery as a PNG and returns the saved image's uri as a String, or ""
 * when it could not be saved. type 0 is an edited image, 1 a screen capture; each has its own
 * album under Pictures.
 */
public class CapturePhotoUtils {
    private static final String[] ALBUMS = {"image_cut", "Screenshots"};

    /**
     * Android 10 and later: a MediaStore entry in the album's relative path.
     */
    public static String insertImage(ContentResolver cr, Bitmap source, String title, String description, int type) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, title + ".png");
        values.put(MediaStore.Images.Media.DESCRIPTION, description);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + "/" + ALBUMS[type]);
        Uri uri = cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        if (uri == null)
            return "";
        try (OutputStream out = cr.openOutputStream(uri)) {
            source.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            return "";
        }
        return uri.toString();
    }

    /**
     * Before Android 10: a file in the album's folder in the public Pictures folder, then a media
     * scan so the gallery lists it.
     */
    public static String write_to_picture(Bitmap source, String name, Context context, int type) {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), ALBUMS[type]);
        dir.mkdirs();
        File file = new File(dir, name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            source.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            return "";
        }
        MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, null, null);
        return Uri.fromFile(file).toString();
    }
}
