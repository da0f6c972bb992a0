/*
 * Wraps a Dialog that shows the mosaic layout with no background dimming. The Dialog is public, so
 * callers look up its controls and attach listeners themselves; show() just opens it.
 */
package com.rennonix.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.rennonix.image_cut.R;

public class mosaic_dialog {
    public Dialog mDialog;
    private Context mContext;

    public mosaic_dialog(Context context)
    {
        mContext = context;

        mDialog = new Dialog(mContext);
        mDialog.setContentView(R.layout.mosaic_dialog);
        mDialog.getWindow().setDimAmount(0.0f);

        Window win = mDialog.getWindow();
        WindowManager.LayoutParams params = win.getAttributes();
        params.gravity = Gravity.TOP;

    }
    public void show()
    {
        mDialog.show();
    }
}
