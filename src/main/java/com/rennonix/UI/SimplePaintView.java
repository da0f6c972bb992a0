/*
 * Lets the user draw freehand strokes, lines, rectangles, ovals and stamped face bitmaps over the
 * image shown by TextImageView. PaintListener turns touch events into screen-space previews
 * (drawPath, view_shape_draw, view_face_draw) and, in parallel, into Draw_info records whose
 * coordinates are converted to image pixels by subtracting bound_rect[0]/[1] and dividing by the
 * dst-to-image scale. Finished records go into undo_list, which draw_fun re-projects to the screen
 * every frame and undo trims from the end. clear_undo later burns every pending record into the
 * current bitmap at image resolution and empties the list, so undo only reaches back to the last
 * clear_undo call.
 */
package com.rennonix.UI;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.rennonix.image_cut.R;

import java.util.ArrayList;

/**
 * Relies on the parent's current, src, dst, image_w, image_h, bound_rect, bitmap_paint and
 * current_mode; onDraw picks which of the parent's draw routines runs from current_mode.
 */
public class SimplePaintView extends TextImageView {

    //画画用画笔
    public Paint drawPaint;
    //撤销用画笔
    private Paint undoPaint;
    /**
     * Callbacks fire on every ACTION_DOWN and ACTION_UP in paint mode, whatever shape is selected,
     * letting the host react before and after a record is added.
     */
    public interface PaintActionListener
    {
        public void pre_paint();
        public void paint_finished();
    }

    /**
     * May stay null; onTouch checks for null before each callback.
     */
    public PaintActionListener paintActionListener;

    public SimplePaintView(Context context) {
        super(context);
        init_simple_paint();
    }

    public SimplePaintView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_simple_paint();
    }

    public SimplePaintView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init_simple_paint();
    }

    /**
     * Read only when a new shape starts, so switching it mid-drag does not change the shape being
     * drawn.
     */
    public void set_fill_shape(boolean fill)
    {
        fill_shape = fill;
    }

    /**
     * Codes as dispatched in onTouch: 0 freehand, 1 line, 2 rectangle, 3 oval, 4 face stamp; any
     * other value makes touches do nothing but the listener callbacks and invalidate.
     */
    public void set_draw_shape(int shape_id)
    {
        draw_shape = shape_id;
    }

    /**
     * Default 0 means a fresh view starts in freehand mode.
     */
    private int draw_shape = 0;
    private boolean fill_shape = false;

    /**
     * Indexed directly by Face_draw.id and current_select_face with no bounds check, so ids must
     * be 0 to 12.
     */
    private Bitmap[] faces;

    public void set_select_face(int id)
    {
        current_select_face = id;
    }

    /**
     * Copied into a new face record on ACTION_DOWN; changing it later does not alter faces already
     * placed.
     */
    private int current_select_face = 0;

    /**
     * Returns null once release_faces has run, because that method nulls every slot.
     */
    public Bitmap get_current_face()
    {
        return faces[current_select_face];
    }

    public Bitmap get_face_bitmap(int id)
    {
        return faces[id];
    }

    /**
     * Decodes all 13 face bitmaps eagerly at construction; the array index becomes the id stored
     * in each face record.
     */
    private void load_face()
    {
        faces = new Bitmap[13];
        faces[0] = BitmapFactory.decodeResource(getResources(), R.drawable.smile);
        faces[1] = BitmapFactory.decodeResource(getResources(), R.drawable.hear_face);
        faces[2] = BitmapFactory.decodeResource(getResources(), R.drawable.ill);
        faces[3] = BitmapFactory.decodeResource(getResources(), R.drawable.sleep);
        faces[4] = BitmapFactory.decodeResource(getResources(), R.drawable.sad);
        faces[5] = BitmapFactory.decodeResource(getResources(), R.drawable.crying);
        faces[6] = BitmapFactory.decodeResource(getResources(), R.drawable.funny);
        faces[7] = BitmapFactory.decodeResource(getResources(), R.drawable.thinking);
        faces[8] = BitmapFactory.decodeResource(getResources(), R.drawable.confused);
        faces[9] = BitmapFactory.decodeResource(getResources(), R.drawable.broken);
        faces[10] = BitmapFactory.decodeResource(getResources(), R.drawable.like);
        faces[11] = BitmapFactory.decodeResource(getResources(), R.drawable.dislike);
        faces[12] = BitmapFactory.decodeResource(getResources(), R.drawable.sweat);
    }

    /**
     * Recycles each decoded face and nulls its slot so a second call skips it; after this any draw
     * of a type-4 record or face preview would read a null slot.
     */
    public void release_faces()
    {
        for(int i=0;i<faces.length;i+=1)
        {
            if(faces[i]!=null)
            {
                faces[i].recycle();
                faces[i] = null;
            }
        }
    }

    //绘制信息，这里的信息都是相对影像来定义的，包含点特征、颜色与画笔宽度
    public class Draw_info {
        /**
         * Color and stroke_w are captured from drawPaint when a record starts; stroke_w is in
         * image pixels and gets multiplied by the display scale at draw time.
         */
        public int color;
        public float stroke_w;
        /**
         * Shape code matching draw_shape (0 to 4); -1 means not set, which the previews use to
         * mean nothing to draw.
         */
        public int type;

        public Draw_info()
        {
            color = Color.BLACK;
            stroke_w = 1;
            type = -1;
        }

        /**
         * Resets both color and width on every call, so callers that then multiply the width never
         * compound the scale from a previous record.
         */
        public void set_paint(Paint paint)
        {
            paint.setColor(color);
            paint.setStrokeWidth(stroke_w);
        }

    }

    //手绘内容，这里仅仅只是手绘，一笔一笔的就好
    public class Finger_Draw extends Draw_info{
        /**
         * Points are stored in image coordinates; start_point is set on ACTION_DOWN and end_point
         * on ACTION_UP.
         */
        public PointF start_point;
        public PointF end_point;
        /**
         * Always filled in pairs (quad control point, then quad end point), which is what lets the
         * draw loops read j and j+1 while stepping by 2.
         */
        public ArrayList<PointF> points;
        public Finger_Draw(){
            super();
            start_point = null;
            end_point = null;
            points = new ArrayList<PointF>();
        }

    }

    /**
     * a and b are two opposite corners, or the two ends of a line, in whatever coordinate space
     * the creator used: screen space for view_shape_draw, image space for records in undo_list.
     */
    public class Shape_Draw extends Draw_info{
        public PointF a;
        public PointF b;
        public boolean is_fill;
        public Shape_Draw(){
            super();
            a = null;
            b = null;
            is_fill = false;
        }

        /**
         * Orders the corners and truncates to int, e.g. a=(10.7,50), b=(3,20) gives
         * Rect(3,20,10,50); returns null if either corner is missing.
         */
        public Rect get_rect()
        {
            if(a == null || b == null)
                return null;
            float xl = a.x < b.x ? a.x:b.x;
            float xr = a.x <= b.x ? b.x:a.x;
            float yl = a.y < b.y ? a.y:b.y;
            float yr = a.y <= b.y ? b.y:a.y;
            return new Rect((int) xl, (int) yl, (int) xr, (int) yr);
        }
    }

    /**
     * id selects the bitmap in faces; -1 on the preview instance means no face is being dragged.
     */
    public class Face_draw extends Draw_info{
        public int id;
        public PointF a;
        public PointF b;

        public Face_draw(){
            super();
            id = -1;
            a = null;
            b = null;
        }

        public Rect get_rect()
        {
            if(a == null || b == null)
                return null;
            float xl = a.x < b.x ? a.x:b.x;
            float xr = a.x <= b.x ? b.x:a.x;
            float yl = a.y < b.y ? a.y:b.y;
            float yr = a.y <= b.y ? b.y:a.y;
            return new Rect((int) xl, (int) yl, (int) xr, (int) yr);
        }
    }

    //正在绘制、用于显示的要素
    private Face_draw view_face_draw;
    /**
     * Screen-space preview of the shape being dragged; type -1 hides it, so draw_paint_mode never
     * reads its corners while no shape is active.
     */
    private Shape_Draw view_shape_draw;
    /**
     * Screen-space preview of the freehand stroke in progress; reset when the finger lifts, once
     * the record holds the stroke.
     */
    private Path drawPath;

    /**
     * Pending, not yet rasterized records in image coordinates, oldest first; undo pops the last,
     * clear_undo commits and empties it.
     */
    public ArrayList<Draw_info> undo_list = new ArrayList<Draw_info>();
    private PointF paint_point1;
    private PointF paint_point2;

    /**
     * Mode 2 installs a fresh PaintListener, which also recomputes the touch-to-image scale from
     * the current dst size at that moment.
     */
    public void set_mode(int mo)
    {
        super.set_mode(mo);
        if(mo == 2)
        {
            setOnTouchListener(new PaintListener());
        }
    }

    /**
     * Removes only the most recent record; the bitmap is untouched because pending records are
     * drawn as an overlay, so the next redraw simply omits it.
     */
    public void undo()
    {
        if(undo_list.size()>0)
        {
            int id = undo_list.size()-1;
            undo_list.remove(id);
        }
    }

    /**
     * Renders every pending record straight into the current bitmap, using image coordinates with
     * no scaling or bound_rect offset, then empties undo_list so later undo calls cannot reach
     * these strokes.
     */
    public void clear_undo()
    {
        //完成实际的绘制与撤销删除+清空点

        //在当前bitmap上构造画布
        Canvas current_canvas = new Canvas(current);
        // Oldest to newest, so later strokes paint over earlier ones exactly as in the on-screen
        // overlay.
        for(int i=0;i<undo_list.size();i+=1)
        {
            //得到信息，构造绘图要素并绘制，最后清理信息
            Draw_info dinfo = undo_list.get(i);
            if(dinfo.type == 0)
            {
                Finger_Draw fdraw = (Finger_Draw)dinfo;
                fdraw.set_paint(undoPaint);
                // Rebuilds the same quad chain draw_shape1_step2 produced, but from the stored
                // image-space points.
                Path pa = new Path();
                pa.moveTo(fdraw.start_point.x, fdraw.start_point.y);
                // Steps by 2 because points holds (control, end) pairs; a stroke with no movement
                // over 4 px has no pairs and becomes a single line from start to end.
                for(int j=0;j<fdraw.points.size();j+=2)
                {
                    PointF p1 = fdraw.points.get(j);
                    PointF p2 = fdraw.points.get(j+1);
                    pa.quadTo(p1.x, p1.y, p2.x, p2.y);
                }
                pa.lineTo(fdraw.end_point.x, fdraw.end_point.y);

                // Freehand strokes are always outlined; the fill flag only applies to shape
                // records.
                undoPaint.setStyle(Paint.Style.STROKE);
                current_canvas.drawPath(pa, undoPaint);

                fdraw.start_point = null;
                fdraw.end_point = null;
                fdraw.points.clear();
                pa.reset();
            }else if(dinfo.type == 4)
            {
                Face_draw fdraw = (Face_draw)dinfo;
                // Faces are stretched from their full source size to the record's rectangle; they
                // use bitmap_paint, so color and stroke width play no part.
                int sx = faces[fdraw.id].getWidth();
                int sy = faces[fdraw.id].getHeight();
                Rect s = new Rect(0, 0, sx, sy);
                Rect dst = fdraw.get_rect();
                current_canvas.drawBitmap(faces[fdraw.id], s, dst, bitmap_paint);
            }else{
                // Every type other than 0 and 4 is treated as a shape; fill or stroke style comes
                // from the record, not from the current fill_shape setting.
                Shape_Draw sdraw = (Shape_Draw)dinfo;
                sdraw.set_paint(undoPaint);
                if(sdraw.is_fill)
                {
                    undoPaint.setStyle(Paint.Style.FILL);
                }else{
                    undoPaint.setStyle(Paint.Style.STROKE);
                }
                if(sdraw.type == 1)
                {
                    current_canvas.drawLine(sdraw.a.x, sdraw.a.y, sdraw.b.x, sdraw.b.y, undoPaint);
                }else if(sdraw.type == 2)
                {
                    current_canvas.drawRect(sdraw.get_rect(), undoPaint);
                }else if(sdraw.type == 3)
                {
                    Rect re = sdraw.get_rect();
                    current_canvas.drawOval(re.left, re.top, re.right, re.bottom, undoPaint);
                }
                // The record's fields are cleared after drawing; they are no longer needed because
                // undo_list is emptied right after the loop.
                sdraw.a = null;
                sdraw.b = null;
            }
        }
        // After this the overlay drawn by draw_fun is empty and the strokes live only in the
        // bitmap.
        undo_list.clear();
    }

    /**
     * Maps one image-space record onto the screen: each coordinate is multiplied by the scale then
     * offset by bound_rect, e.g. image x 540 with sx 0.5 and bound_rect[0] 30 lands at screen x
     * 300.
     */
    private void draw_info(Canvas canvas, Draw_info dinfo, float sx, float sy)
    {
        if(dinfo.type == 0)
        {
            Finger_Draw fdraw = (Finger_Draw)dinfo;
            fdraw.set_paint(undoPaint);
            // The stored width is in image pixels, so it is scaled by sx to look the same size as
            // it will once burned into the bitmap; only sx is used, for both axes.
            float w = undoPaint.getStrokeWidth();
            undoPaint.setStrokeWidth(w*sx);
            Path pa = new Path();
            float px = fdraw.start_point.x;
            float py = fdraw.start_point.y;
            // Start, every quad pair and end all go through the same scale-and-offset so the
            // overlay matches where clear_undo would draw.
            pa.moveTo(px*sx+bound_rect[0], py*sy + bound_rect[1]);
            for(int j=0;j<fdraw.points.size();j+=2)
            {
                PointF p1 = fdraw.points.get(j);
                PointF p2 = fdraw.points.get(j+1);
                float p1x = p1.x*sx;
                float p1y = p1.y*sy;
                p1x += bound_rect[0];
                p1y += bound_rect[1];

                float p2x = p2.x*sx;
                float p2y = p2.y*sy;
                p2x += bound_rect[0];
                p2y += bound_rect[1];

                pa.quadTo(p1x, p1y, p2x, p2y);
            }
            float ex = fdraw.end_point.x*sx;
            float ey = fdraw.end_point.y*sy;
            ex += bound_rect[0];
            ey += bound_rect[1];
            pa.lineTo(ex, ey);

            undoPaint.setStyle(Paint.Style.STROKE);
            canvas.drawPath(pa, undoPaint);
        }else if(dinfo.type == 4)
        {
            // Both corners are projected first and only then reordered, so a face dragged up or
            // left still gets a positive-size rectangle.
            Face_draw fdraw = (Face_draw)dinfo;

            float xa = fdraw.a.x;
            float ya = fdraw.a.y;
            xa *= sx;
            ya *= sy;
            xa += bound_rect[0];
            ya += bound_rect[1];

            float xb = fdraw.b.x;
            float yb = fdraw.b.y;
            xb *= sx;
            yb *= sy;
            xb += bound_rect[0];
            yb += bound_rect[1];

            // A float RectF is kept here instead of truncating to Rect so the on-screen stamp does
            // not shift by sub-pixel amounts when zoomed.
            float xl = xa < xb ? xa:xb;
            float xr = xa <= xb ? xb:xa;
            float yl = ya < yb ? ya:yb;
            float yr = ya <= yb ? yb:ya;

            int fw = faces[fdraw.id].getWidth();
            int fh = faces[fdraw.id].getHeight();
            Rect s = new Rect(0, 0, fw, fh);
            RectF dst = new RectF(xl, yl, xr, yr);
            canvas.drawBitmap(faces[fdraw.id], s, dst, bitmap_paint);
        }else{
            Shape_Draw sdraw = (Shape_Draw)dinfo;
            sdraw.set_paint(undoPaint);
            // Same width scaling as the freehand branch; set_paint has just reset the base width
            // so it is not multiplied twice.
            float w = undoPaint.getStrokeWidth();
            undoPaint.setStrokeWidth(w*sx);
            float xa = sdraw.a.x;
            float ya = sdraw.a.y;
            xa *= sx;
            ya *= sy;
            xa += bound_rect[0];
            ya += bound_rect[1];

            float xb = sdraw.b.x;
            float yb = sdraw.b.y;
            xb *= sx;
            yb *= sy;
            xb += bound_rect[0];
            yb += bound_rect[1];

            float xl = xa < xb ? xa:xb;
            float xr = xa <= xb ? xb:xa;
            float yl = ya < yb ? ya:yb;
            float yr = ya <= yb ? yb:ya;
            if(sdraw.is_fill)
            {
                undoPaint.setStyle(Paint.Style.FILL);
            }else{
                undoPaint.setStyle(Paint.Style.STROKE);
            }

            // A line uses the raw projected ends so its direction is kept; rectangle and oval use
            // the reordered corners.
            if(sdraw.type == 1)
            {
                canvas.drawLine(xa, ya, xb, yb, undoPaint);
            }else if(sdraw.type == 2)
            {
                canvas.drawRect(xl, yl, xr, yr, undoPaint);
            }else if(sdraw.type == 3)
            {
                canvas.drawOval(xl, yl, xr, yr, undoPaint);
            }
        }
    }

    /**
     * Called from draw_paint_mode after the image is drawn, so pending records appear on top of
     * the image but beneath the live preview.
     */
    @Override
    protected void draw_fun(Canvas canvas)
    {
        super.draw_fun(canvas);
        // Display-to-image ratio, e.g. dst 540 px wide over a 1080 px image gives 0.5; recomputed
        // each frame so the overlay follows any change in dst.
        float sx = (float) dst.width()/image_w;
        float sy = (float) dst.height()/image_h;
        // All pending records are redrawn every frame since none of them are in the bitmap yet.
        for(int i=0;i<undo_list.size();i+=1)
        {
            Draw_info dinfo = undo_list.get(i);
            draw_info(canvas, dinfo, sx, sy);
        }
    }

    /**
     * Paint-mode frame: image, pending records, then the live freehand path, shape and face
     * previews, all clipped to dst.
     */
    public void draw_paint_mode(Canvas canvas)
    {
        // With no bitmap there is nothing to draw over, and dst and image sizes are not used.
        if(current == null)
            return;
        //得到当前的绘图比例
        float sx = (float) dst.width()/image_w;
        //剪切绘图区域，得到当前bitmap的绘制区域，绘制影像
        canvas.clipRect(dst);
        // Drawn here rather than relying on the parent so the paint overlay sits directly on the
        // image inside the clip.
        canvas.drawBitmap(current, src, dst, bitmap_paint);
        draw_fun(canvas);
        //绘制当前画笔,此时需要乘以放大比例,基准需要是用户设置大小
        float ow = drawPaint.getStrokeWidth();
        // Previews are in screen space, so the user's image-space width is scaled for display; it
        // is restored at the end of the method because new records read drawPaint's width as their
        // base.
        drawPaint.setStrokeWidth(ow*sx);

        //绘制单纯的用手指画
        drawPaint.setStyle(Paint.Style.STROKE);
        // An empty or reset path draws nothing, so this is harmless when no freehand stroke is
        // active.
        canvas.drawPath(drawPath, drawPaint);

        //绘制固定出形状
        if(view_shape_draw.is_fill)
        {
            // Style is set before the type check, which is fine because nothing below draws when
            // type is -1.
            drawPaint.setStyle(Paint.Style.FILL);
        }else{
            drawPaint.setStyle(Paint.Style.STROKE);
        }
        // Preview corners are raw touch coordinates, so no scaling or offset is applied here,
        // unlike draw_info.
        if(view_shape_draw.type == 1)
        {
            canvas.drawLine(view_shape_draw.a.x, view_shape_draw.a.y, view_shape_draw.b.x,
                    view_shape_draw.b.y, drawPaint);
        }else if(view_shape_draw.type == 2)
        {
            canvas.drawRect(view_shape_draw.get_rect(), drawPaint);
        }else if(view_shape_draw.type == 3)
        {
            Rect re = view_shape_draw.get_rect();
            canvas.drawOval(re.left, re.top, re.right, re.bottom, drawPaint);
        }

        //绘制表情
        if(view_face_draw.id != -1)
        {
            // Shown only while a face drag is active; draw_face_step3 sets id back to -1 to hide
            // it.
            int sx2 = faces[view_face_draw.id].getWidth();
            int sy2 = faces[view_face_draw.id].getHeight();
            Rect s = new Rect(0, 0, sx2, sy2);
            Rect dst2 = view_face_draw.get_rect();
            canvas.drawBitmap(faces[view_face_draw.id], s, dst2, bitmap_paint);
        }
        //恢复画笔大小
        drawPaint.setStrokeWidth(ow);
    }

    /**
     * Dispatches to the parent's renderers for modes 1 and 3 and for any other value, and to
     * draw_paint_mode for mode 2.
     */
    protected void onDraw(Canvas canvas) {
        if(current_mode == 1)
        {
            //剪切模式绘图
            draw_cut_mode(canvas);
        }else if(current_mode == 2)
        {
            //绘图模式
            draw_paint_mode(canvas);
        }else if(current_mode == 3)
        {
            //写字模式
            draw_text_mode(canvas);
        }else{
            //移动模式
            draw_move_mode(canvas);
        }
    }

    /**
     * Each touch sequence writes to two targets at once: the outer screen-space preview fields for
     * immediate feedback, and a new image-space record that joins undo_list on ACTION_UP.
     */
    private class PaintListener implements OnTouchListener {

        /**
         * Last accepted touch point in screen coordinates; serves as the next quad control point
         * for freehand strokes.
         */
        private float mX, mY;

        //显示区域与影像之间的缩放比例
        private float scale_x;
        /**
         * Used to divide touch offsets back to image pixels, e.g. an offset of 270 px at scale 0.5
         * becomes 540.
         */
        private float scale_y;
        //手绘的要素，固定形状类型、关键点、画笔大小、撤销，本质上是一样的

        private Finger_Draw finger_draw;
        private Shape_Draw shape_draw;
        private Face_draw face_draw;

        /**
         * Scale is computed once, when the listener is built; set_mode(2) has to be called again
         * to pick up a new dst size.
         */
        public PaintListener()
        {
            scale_x = 1;
            scale_y = 1;
            // Without a loaded bitmap both scales stay 1, so touch offsets are stored unscaled.
            if(have_bitmap)
            {
                scale_x = (float) dst.width()/image_w;
                scale_y = (float) dst.height()/image_h;
            }

            finger_draw = null;
            shape_draw = null;
        }

        //手绘模式
        private void draw_shape1_step1(float x, float y)
        {
            // Clears any leftover path so each stroke starts as a new subpath at the touch point.
            drawPath.reset();
            drawPath.moveTo(x, y);
            mX = x;
            mY = y;
            //相对起点
            float dx = x - bound_rect[0];
            float dy = y - bound_rect[1];
            //绝对起点
            float tx = dx / scale_x;
            float ty = dy / scale_y;
            // A new record for each stroke, so entries already in undo_list are never changed by
            // later touches.
            finger_draw = new Finger_Draw();
            // Takes drawPaint's unscaled width, which draw_paint_mode restores after every frame.
            finger_draw.stroke_w = drawPaint.getStrokeWidth();
            finger_draw.color = drawPaint.getColor();
            finger_draw.type = 0;
            finger_draw.start_point = new PointF(tx, ty);
        }

        private void draw_shape1_step2(float x, float y)
        {
            // Moves shorter than 4 screen pixels on both axes are ignored, which keeps the point
            // list short and the curve smooth.
            float dx = Math.abs(x - mX);
            float dy = Math.abs(y - mY);
            // The stored pair mirrors the preview quad: control point is the previous touch
            // (tx,ty) and end point is the midpoint (rx,ry), both converted to image pixels.
            if (dx >= 4 || dy >= 4) {
                //相对起点
                float bx = mX - bound_rect[0];
                float by = mY - bound_rect[1];
                //绝对起点
                float tx = bx / scale_x;
                float ty = by / scale_y;

                //相对中点
                float cx = (mX+x)/2-bound_rect[0];
                float cy = (mY+y)/2-bound_rect[1];
                //绝对中点
                float rx = cx / scale_x;
                float ry = cy / scale_y;

                // Ending each segment at the midpoint and using the previous touch as control
                // gives a continuous smoothed curve through the touch samples.
                drawPath.quadTo(mX, mY, (x + mX) / 2, (y + mY) / 2);
                mX = x;
                mY = y;
                finger_draw.points.add(new PointF(tx, ty));
                finger_draw.points.add(new PointF(rx, ry));
            }
        }

        private void draw_shape1_step3(float x, float y)
        {
            // The final straight segment reaches the exact lift point, which a midpoint chain
            // would otherwise stop short of.
            drawPath.lineTo(x, y);
            float dx = x - bound_rect[0];
            float dy = y - bound_rect[1];
            float tx = dx / scale_x;
            float ty = dy / scale_y;
            finger_draw.end_point = new PointF(tx, ty);
            // The preview path is reset right after, so from the next frame the stroke is drawn
            // only through its undo_list record.
            undo_list.add(finger_draw);
            drawPath.reset();
        }

        //固定形状模式
        private void draw_shape2_step1(float x, float y)
        {
            // The preview starts as a zero-size shape at the touch point; a stays fixed while b
            // follows the finger.
            view_shape_draw.stroke_w = drawPaint.getStrokeWidth();
            view_shape_draw.color = drawPaint.getColor();
            view_shape_draw.type = draw_shape;
            view_shape_draw.a = new PointF(x, y);
            view_shape_draw.b = new PointF(x, y);
            view_shape_draw.is_fill = fill_shape;
            //得到起点
            float dx = x-bound_rect[0];
            float dy = y-bound_rect[1];
            //绝对起点
            float tx = dx / scale_x;
            float ty = dy / scale_y;
            // The record stores image-space corners; b is set on every move and again on
            // ACTION_UP.
            shape_draw = new Shape_Draw();
            shape_draw.stroke_w = drawPaint.getStrokeWidth();
            shape_draw.color = drawPaint.getColor();
            shape_draw.type = draw_shape;
            shape_draw.a = new PointF(tx, ty);
            shape_draw.is_fill = fill_shape;
        }

        private void draw_shape2_step2(float x, float y)
        {
            // A new PointF each time, so the preview never shares a point object with the record.
            view_shape_draw.b = new PointF(x, y);
            float dx = x-bound_rect[0];
            float dy = y-bound_rect[1];
            //绝对终点
            float tx = dx / scale_x;
            float ty = dy / scale_y;
            shape_draw.b = new PointF(tx, ty);
        }

        private void draw_shape2_step3(float x, float y)
        {
            //用来删除显示用
            view_shape_draw.type = -1;
            // Corners are moved off-screen as well as type set to -1, so nothing from this shape
            // shows in the preview.
            view_shape_draw.a = new PointF(-1000, -1000);
            view_shape_draw.b = new PointF(-1000, -1000);
            float dx = x-bound_rect[0];
            float dy = y-bound_rect[1];
            //绝对终点
            float tx = dx / scale_x;
            float ty = dy / scale_y;
            shape_draw.b = new PointF(tx, ty);
            // The same Shape_Draw object is added once per gesture; ACTION_DOWN creates a fresh
            // one for the next.
            undo_list.add(shape_draw);
        }

        private void draw_face_step1(float x, float y)
        {
            // type is set to draw_shape, which is 4 on this path, so draw_info and clear_undo
            // route it to the face branch.
            view_face_draw.type = draw_shape;
            view_face_draw.id = current_select_face;
            view_face_draw.a = new PointF(x, y);
            view_face_draw.b = new PointF(x, y);
            //得到起点
            float dx = x-bound_rect[0];
            float dy = y-bound_rect[1];
            //绝对起点
            float tx = dx / scale_x;
            float ty = dy / scale_y;
            // b starts equal to a, so a tap without movement still has both corners and a
            // zero-size rectangle.
            face_draw = new Face_draw();
            face_draw.id = current_select_face;
            face_draw.type = draw_shape;
            face_draw.a = new PointF(tx, ty);
            face_draw.b = new PointF(tx, ty);
        }

        private void draw_face_step2(float x, float y)
        {
            view_face_draw.b = new PointF(x, y);
            float dx = x-bound_rect[0];
            float dy = y-bound_rect[1];
            //绝对终点
            float tx = dx / scale_x;
            float ty = dy / scale_y;
            face_draw.b = new PointF(tx, ty);
        }

        private void draw_face_step3(float x, float y)
        {
            // Hides the face preview; the stamp now appears only through the undo_list record.
            view_face_draw.id = -1;
            float dx = x-bound_rect[0];
            float dy = y-bound_rect[1];
            //绝对终点
            float tx = dx / scale_x;
            float ty = dy / scale_y;
            face_draw.b = new PointF(tx, ty);
            // The record keeps the face id chosen at ACTION_DOWN even if the selection changes
            // later.
            undo_list.add(face_draw);
        }

        @Override
        public boolean onTouch(View arg0, MotionEvent event) {
            // Raw view coordinates; each step method converts them to image space on its own.
            float x = event.getX();
            float y = event.getY();
            // ACTION_MASK strips the pointer index, so secondary pointer events fall through all
            // cases and only the primary pointer draws.
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    //回调，开始绘制
                    if(paintActionListener!=null)
                    {
                        paintActionListener.pre_paint();
                    }
                    // draw_shape is read afresh on each event, so it must not change during a
                    // gesture or the record started on ACTION_DOWN may be missing when MOVE or UP
                    // needs it.
                    if(draw_shape==0)
                    {
                        draw_shape1_step1(x, y);
                    }else if(draw_shape == 1 || draw_shape == 2 || draw_shape == 3)
                    {
                        draw_shape2_step1(x, y);
                    }else if(draw_shape == 4)
                    {
                        draw_face_step1(x, y);
                    }
                    invalidate();
                    break;
                case MotionEvent.ACTION_MOVE:
                    if(draw_shape==0) {
                        draw_shape1_step2(x, y);
                    }else if(draw_shape == 1 || draw_shape == 2 || draw_shape == 3)
                    {
                        draw_shape2_step2(x, y);
                    }else if(draw_shape == 4)
                    {
                        draw_face_step2(x, y);
                    }
                    invalidate();
                    break;
                case MotionEvent.ACTION_UP:
                    if(draw_shape==0) {
                        draw_shape1_step3(x, y);
                    }else if(draw_shape == 1 || draw_shape == 2 || draw_shape == 3)
                    {
                        draw_shape2_step3(x, y);
                    }else if(draw_shape == 4)
                    {
                        draw_face_step3(x, y);
                    }
                    if(paintActionListener!=null)
                    {
                        paintActionListener.paint_finished();
                    }
                    invalidate();
                    break;
            }
            // Consuming every event keeps the MOVE and UP events of the gesture coming to this
            // listener.
            return true;
        }
    }

    /**
     * Run from every constructor; faces are loaded first, and set_mode(2) installs the touch
     * listener before the preview objects exist, which only matters once a touch arrives.
     */
    private void init_simple_paint()
    {
        load_face();
        paintActionListener = null;
        // Paint mode is the starting mode, so onDraw uses draw_paint_mode until the mode is
        // changed.
        current_mode = 2;
        set_mode(current_mode);

        drawPath = new Path();
        view_shape_draw = new Shape_Draw();
        view_face_draw = new Face_draw();

        // Both paints share round joins and caps so the committed strokes look like the previews;
        // drawPaint drives previews and new records, undoPaint is reconfigured from each record
        // when it is drawn.
        drawPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        drawPaint.setAntiAlias(true);//抗锯齿
        drawPaint.setStrokeWidth(1);//paint.setStrokeWidth()设置画笔宽，默认为1px
        drawPaint.setStyle(Paint.Style.STROKE);
        drawPaint.setStrokeJoin(Paint.Join.ROUND);
        drawPaint.setStrokeCap(Paint.Cap.ROUND);

        undoPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        undoPaint.setAntiAlias(true);//抗锯齿
        undoPaint.setStrokeWidth(1);//paint.setStrokeWidth()设置画笔宽，默认为1px
        undoPaint.setStyle(Paint.Style.STROKE);
        undoPaint.setStrokeJoin(Paint.Join.ROUND);
        undoPaint.setStrokeCap(Paint.Cap.ROUND);
    }
}
