/*
 * Shows a bitmap that the user can drag with one finger and pinch to resize, drawing it into its
 * own `dst` rectangle instead of using ImageView's rendering. The first bitmap is placed where the
 * image matrix puts it, and later bitmaps keep the current position and pixel scale. `dst` (view
 * coordinates), `src` (whole bitmap), `bound_rect` and `image_w`/`image_h` are shared state that
 * every move, zoom and replace updates together. The convert methods map rectangles between view
 * and bitmap coordinates through `bound_rect`, for use by subclasses that draw overlays in
 * draw_fun.
 */
package com.rennonix.UI;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

public class Move_Imageview extends AppCompatImageView {

    /**
     * 0 means drag and zoom are on and any other value turns touch handling off; change it through
     * set_mode so the listener matches.
     */
    public int current_mode = 0;
    public Paint bitmap_paint;
    /**
     * Gesture state, one of NONE, DRAG or ZOOM, set by MoveListener and read by touchMove.
     */
    private int mode;
    private final int NONE = 0;
    private final int DRAG = 1;
    private final int ZOOM = 2;
    private float originalX = 0;
    private float originalY = 0;
    private double originalDistance = 0;
    /**
     * Pinch changes of 5 px or less since the last applied zoom step are ignored, so each zoom
     * step is measured against the distance of the previous applied step.
     */
    private float MIN_ZOOM_POINTER_DISTANCE = 5.0f;

    /**
     * Stays false until a bitmap is set; the first one sizes dst from the image matrix and later
     * ones reuse dst.
     */
    public boolean have_bitmap = false;
    public Rect src = null, dst = null;
    /**
     * Mirror of dst as [left, top, width, height]; every method that changes dst rewrites all four
     * slots, and the convert methods read only this array.
     */
    public int[] bound_rect;
    private float dx = 0;
    private float dy = 0;
    /**
     * Starting at 1 keeps the divisions by image_w/image_h finite before any bitmap is set.
     */
    public int image_w = 1, image_h = 1;
    /**
     * The bitmap that onDraw renders; when it is replaced by a different bitmap, the old one is
     * recycled here.
     */
    public Bitmap current = null;

    public Move_Imageview(Context context) {
        super(context);
        init_move();
    }

    public Move_Imageview(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_move();
    }

    public Move_Imageview(Context context,
                    AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init_move();
    }

    private void init_move(){
        bitmap_paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        current_mode = 0;
        set_mode(current_mode);
    }

    /**
     * Needs the view to be laid out, because getBitmapPositionInsideImageView uses
     * getWidth/getHeight. src always covers the whole bitmap.
     */
    public void update_bound(){
        bound_rect = getBitmapPositionInsideImageView(this);
        dst = new Rect(bound_rect[0], bound_rect[1],
                bound_rect[0] + bound_rect[2], bound_rect[1] + bound_rect[3]);
        src = new Rect(0, 0, image_w, image_h);
    }

    //如果直接调用这个函数则不会初始化imageview的其他信息
    protected void setImageBitmap2(Bitmap bitmap) {
        super.setImageBitmap(bitmap);
        // The previous bitmap is recycled, so callers must not keep using a bitmap once they have
        // replaced it. The same bitmap set again is kept.
        Bitmap former_current = current;
        current = bitmap;
        if (former_current != null && former_current != bitmap)
            former_current.recycle();
        //更新框的大小和位置，适应此时的控件信息
        image_w = bitmap.getWidth();
        image_h = bitmap.getHeight();

        // After the first bitmap, dst and bound_rect are left as they are and only the stored
        // image size changes.
        if (!have_bitmap) {
            update_bound();
        }
        have_bitmap = true;
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        super.setImageBitmap(bitmap);
        Bitmap former_current = current;
        current = bitmap;
        if (former_current != null && former_current != bitmap)
            former_current.recycle();
        //更新框的大小和位置，适应此时的控件信息
        if (!have_bitmap) {
            // First bitmap: place it where ImageView's image matrix would draw it.
            image_w = bitmap.getWidth();
            image_h = bitmap.getHeight();
            update_bound();
            have_bitmap = true;
        }else{
            // Keep the current on-screen scale and top-left corner and resize dst for the new
            // bitmap size. For example, a 200 px image shown 400 px wide has scale 2, so a new 300
            // px bitmap gets a 600 px wide dst with the same left edge.
            float scale_x = ((float)dst.width()) / image_w;
            float scale_y = ((float)dst.height()) / image_h;
            int dst_w = (int)(bitmap.getWidth() * scale_x);
            int dst_h = (int)(bitmap.getHeight() * scale_y);
            src = new Rect(0, 0, current.getWidth(), current.getHeight());
            dst.right = dst.left + dst_w;
            dst.bottom = dst.top + dst_h;

            bound_rect[0] = dst.left;
            bound_rect[1] = dst.top;
            bound_rect[2] = dst.width();
            bound_rect[3] = dst.height();

            image_w = bitmap.getWidth();
            image_h = bitmap.getHeight();
        }

        have_bitmap = true;
    }

    public void draw_move_mode(Canvas canvas){

        if (current != null) {
            // Clipping to dst before drawing also confines whatever draw_fun paints to the image
            // rectangle.
            canvas.clipRect(dst);
            canvas.drawBitmap(current, src, dst, bitmap_paint);
            draw_fun(canvas);
        }
    }

    /**
     * Hook for subclasses, called after the bitmap is drawn, in view coordinates and under the dst
     * clip.
     */
    protected void draw_fun(Canvas canvas) {
    }

    @Override
    protected void onDraw(Canvas canvas){
        // super.onDraw is not called, so the only thing rendered is current, drawn into dst.
        draw_move_mode(canvas);
    }

    /**
     * Scaled size is intrinsic size times the matrix scale, and the position is taken as centred
     * in the view rather than read from the matrix. Example: a 1080x1920 view with a 500x400
     * drawable at scale 2.16 gives [0, 528, 1080, 864]. A null view or drawable gives all zeros.
     */
    public static int[] getBitmapPositionInsideImageView(AppCompatImageView mImageView) {
        int[] p_w_h = new int[4];
        if (mImageView == null || mImageView.getDrawable() == null) {
            return p_w_h;
        }

        // 预先全部赋值再return出去
        float[] floats = new float[9];
        Matrix matrix = mImageView.getImageMatrix();
        matrix.getValues(floats);

        // x,y方向上缩放的大小
        float scaleX = floats[Matrix.MSCALE_X];
        float scaleY = floats[Matrix.MSCALE_Y];

        //图片的宽高
        int drawableWidth = mImageView.getDrawable().getIntrinsicWidth();
        int drawableHeight = mImageView.getDrawable().getIntrinsicHeight();

        //缩放后的宽高
        int width = Math.round(drawableWidth * scaleX);
        int height = Math.round(drawableHeight * scaleY);
        p_w_h[2] = width;
        p_w_h[3] = height;

        //空白区域大小。这里直接转成int，怕算出小数得到像素不对
        int widthBlank = mImageView.getWidth() - width;
        int heightBlank = (mImageView.getHeight() - height);

        //空白区域的一半即deltaX  左边距
        int left = widthBlank / 2;
        int top = heightBlank / 2;

        p_w_h[0] = left;
        p_w_h[1] = top;
        return p_w_h;
    }

    /**
     * Any nonzero mode removes the touch listener, so the view stops consuming touches.
     */
    public void set_mode(int current_mode){
        this.current_mode = current_mode;
        if (this.current_mode != 0)
            setOnTouchListener(null);
        else {
            // 设置触摸事件
            setOnTouchListener(new MoveListener());
        }
    }
    private class MoveListener implements OnTouchListener{

        public boolean onTouch(View v, MotionEvent event) {
            // ACTION_MASK strips the pointer index, so POINTER_DOWN and POINTER_UP match for any
            // finger.
            switch(event.getAction() & MotionEvent.ACTION_MASK){
                case MotionEvent.ACTION_DOWN:
                    mode = DRAG;
                    dx = v.getX() - event.getRawX();
                    dy = v.getY() - event.getRawY();
                    touchDown(event);
                    break;
                // Lifting either finger of a pinch ends the gesture, and the remaining finger does
                // not drag until a new ACTION_DOWN.
                case MotionEvent.ACTION_POINTER_UP:
                    mode = NONE;
                    break;
                case MotionEvent.ACTION_POINTER_DOWN:
                    // The guard keeps a third finger from resetting the pinch baseline.
                    if (mode != ZOOM){
                        mode = ZOOM;
                        touchZoomDown(event);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    mode = NONE;
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (mode != NONE)
                        touchMove(event);
                    break;
                default:
                    break;
            }

            // Redraws after every event, whether or not dst changed.
            invalidate();

            return true;
        }

    }

    /**
     * 手指移动
     */
    private void touchMove(MotionEvent event) {
        float x;
        float y;
        // The offset is measured since the previous move, because originalX/Y are reset after each
        // applied step.
        x = event.getX() - originalX;
        y = event.getY() - originalY;

        if (mode == DRAG) {
            if (dst == null)
                update_bound();
            RectF rect = new RectF();
            rect.left = dst.left + x;
            rect.right = dst.right + x;
            rect.top = dst.top + y;
            rect.bottom = dst.bottom + y;
            // Rounds the shifted float rectangle back into the integer dst.
            rect.round(dst);
            bound_rect[0] = dst.left;
            bound_rect[1] = dst.top;
            bound_rect[2] = dst.width();
            bound_rect[3] = dst.height();

            originalX = event.getX();
            originalY = event.getY();
        } else if (mode == ZOOM) {
            double newDistance = getDistanceOfPointers(event);
            if (Math.abs(newDistance - originalDistance) > MIN_ZOOM_POINTER_DISTANCE) {
                scaleImage(newDistance);
                originalDistance = newDistance;
            }
        }
    }

    /**
     * 手指点下屏幕时记录位置
     */
    private void touchDown(MotionEvent event) {
        originalX = event.getX();
        originalY = event.getY();
    }

    /**
     * 第二个手指按下时记录下二点间的距离
     */
    private void touchZoomDown(MotionEvent event) {
        originalDistance = getDistanceOfPointers(event);
    }

    /**
     * 计算两指间的距离
     */
    private double getDistanceOfPointers(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return Math.sqrt(x * x + y * y);
    }

    /**
     * 放大或缩小
     */
    private boolean scaleImage(double newDistance) {
        // The scale is a ratio to the last applied finger distance, and dst grows or shrinks about
        // its centre. Example: a 200x100 dst with scale 1.1 gets alpha_w 10 and alpha_h 5, so it
        // becomes 220x110 with the same centre.
        float scale = (float) (newDistance / originalDistance);
        if (dst == null)
            update_bound();
        float bound_w = dst.width(), bound_h = dst.height();

        RectF rect = new RectF();

        if (scale > 1)
        {
            float alpha = scale - 1;
            float alpha_w = bound_w * alpha / 2;
            float alpha_h = bound_h * alpha / 2;
            rect.left = dst.left - alpha_w;
            rect.right = dst.right + alpha_w;
            rect.top = dst.top - alpha_h;
            rect.bottom = dst.bottom + alpha_h;
        }
        else if (scale < 1)
        {
            float beta = 1 - scale;
            float beta_w = bound_w * beta / 2;
            float beta_h = bound_h * beta / 2;
            rect.left = dst.left + beta_w;
            rect.right = dst.right - beta_w;
            rect.top = dst.top + beta_h;
            rect.bottom = dst.bottom - beta_h;
        }

        rect.round(dst);
        bound_rect[0] = dst.left;
        bound_rect[1] = dst.top;
        bound_rect[2] = dst.width();
        bound_rect[3] = dst.height();

        return true;
    }
    /**
     * On-screen pixels per bitmap pixel horizontally; this requires dst to be set.
     */
    public float get_bound_scalex(){
        return ((float)dst.width()) / image_w;
    }

    public float get_bound_scaley(){
        return ((float)dst.height()) / image_h;
    }
    /**
     * Compound assignment on the int fields drops the fraction, so a shift of 2.7 from 10 gives
     * 12.
     */
    public void offset_position(float x, float y){
        dst.left += x;
        dst.top += y;
        dst.right += x;
        dst.bottom += y;
        bound_rect[0] = dst.left;
        bound_rect[1] = dst.top;
        bound_rect[2] = dst.width();
        bound_rect[3] = dst.height();
    }

    //maps a rectangle in the imageview coordinate to a rectangle in the bitmap coordinate
    protected Rect convert_bitmap_rect(Rect source){
        Rect dst = new Rect();

        float scale_x = ((float)bound_rect[2]) / image_w;
        float scale_y = ((float)bound_rect[3]) / image_h;

        dst.left = source.left - bound_rect[0];
        dst.right = source.right - bound_rect[0];
        dst.top = source.top - bound_rect[1];
        dst.bottom = source.bottom - bound_rect[1];

        //now this is the rect in the bound coordinate
        dst.top /= scale_y;
        dst.bottom /= scale_y;

        dst.left /= scale_x;
        dst.right /= scale_x;

        //now the dst is the same as the coordinate of the bitmap
        return dst;
    }

    /**
     * Inverse of convert_bitmap_rect: scale first, then add the top-left corner. With the same
     * example, a bitmap left edge of 100 maps to 300.
     */
    protected Rect convert_imageview_rect(Rect source){
        Rect dst = new Rect();

        float scale_x = ((float)bound_rect[2]) / image_w;
        float scale_y = ((float)bound_rect[3]) / image_h;

        //first scale
        dst.top = (int)(source.top * scale_y);
        dst.bottom = (int)(source.bottom * scale_y);

        dst.left = (int)(source.left * scale_x);
        dst.right = (int)(source.right * scale_x);

        //second offset
        dst.left += bound_rect[0];
        dst.right += bound_rect[0];
        dst.top += bound_rect[1];
        dst.bottom += bound_rect[1];

        //now the dst is in the coordinate of the imageview
        return dst;
    }
}
