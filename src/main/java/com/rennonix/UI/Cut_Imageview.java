/*
 * Lets the user crop, lift and mosaic a region of the shown bitmap through a selection box. In
 * mode 1 it draws the image under a translucent black wash, redraws the area under the box at full
 * strength, and adds the box outline, corner handles and an optional circle or oval guide. The box
 * is kept twice: cut_current_bound in pixels of current and target_bound in view coordinates, and
 * each drag, resize or offset recomputes the other through the convert helpers. A press picks a
 * gesture state, later move events apply deltas scaled from view to bitmap pixels, and the box is
 * clamped to the image unless out-of-bound mode is on. cut_outoff_bound_pre_process must run
 * before cut for the circle and oval shapes, because it captures their geometry.
 */
package com.rennonix.UI;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.rennonix.API.DP_tool;
import com.rennonix.API.Image_tool;

public class Cut_Imageview extends Move_Imageview {
    /**
     * Touch state of the gesture: MOVE when the press landed inside the box, SCALE when it landed
     * on a corner handle, NON when it landed outside the box.
     */
    private static final int NON = 0;
    private static final int MOVE = 1;
    private static final int SCALE = 2;
    /**
     * Selection in pixel coordinates of current; used as the drawBitmap source rect and as the
     * region cut, lifted or mosaicked.
     */
    public Rect cut_current_bound = new Rect();
    /**
     * The same selection in view coordinates; touch hit tests and on-screen drawing use it.
     */
    public Rect target_bound = new Rect();
    /**
     * True from select_bound until recover_move or cancel_move; while true the lifted copy in
     * moved_bitmap is drawn over the box.
     */
    public boolean is_select_bound = false;
    /**
     * last_point holds the previous touch position; each move step measures its delta from it and
     * then replaces it, so deltas are incremental.
     */
    private PointF current_point, last_point;
    private Paint cut_rect_paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
    private Paint cut_border_paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
    private int state = NON;
    /**
     * Corner chosen by check_scale on press: 1 top-left, 2 top-right, 3 bottom-left, 4
     * bottom-right, -1 none.
     */
    private int scale_type = -1;
    /**
     * When true, dragging and resizing skip clamping, so the box may hang past the image edges;
     * cut_outoff_bound_pre_process clips it later.
     */
    private boolean can_outoff_bound = false;
    private Bitmap moved_bitmap = null;
    /**
     * Mosaicked copy of the selection, drawn over target_bound until paste_mosaic writes it into
     * current or clear_temp_mosaic drops it.
     */
    private Bitmap temp_mosaic = null;
    /**
     * Shape geometry in bitmap pixels, captured by cut_outoff_bound_pre_process before the box is
     * clipped, so the shaped cuts use the unclipped box.
     */
    private RectF cut_temp_rectf;
    private float circle_r, circle_x, circle_y;
    /**
     * 0 rectangle, 1 circle of diameter min(width, height) centred in the box, 2 oval filling the
     * box; with any other value cut does nothing and no guide is drawn.
     */
    private int cut_shape_type;

    public Cut_Imageview(Context context) {
        super(context);
        init_cut();
    }

    public Cut_Imageview(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_cut();
    }

    public Cut_Imageview(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_cut();
    }

    public void set_outoff_bound(boolean b) {
        can_outoff_bound = b;
    }

    public void set_cut_shape_type(int type) {
        cut_shape_type = type;
    }

    private void init_cut() {
        cut_shape_type = 0;
        // Alpha 85 of 255 black; draw_cut_mode lays this over the whole image so the region
        // outside the box looks darker.
        cut_rect_paint.setARGB(85, 0, 0, 0);
        // current_mode is set before set_mode so onDraw takes the cut branch and CutListener is
        // installed from the start.
        current_mode = 1;
        // The border paint is re-created here, so the flags from its field initializer no longer
        // apply to it.
        cut_border_paint = new Paint();
        cut_border_paint.setARGB(255, 200, 200, 200);
        cut_border_paint.setStrokeWidth(3);
        cut_border_paint.setStyle(Paint.Style.STROKE);
        set_mode(current_mode);
    }

    /**
     * Centres a box spanning 40% of the image on each axis. For image_w 1000 and image_h 500 this
     * gives left 300, right 700, top 150, bottom 350.
     */
    public void reset_bound() {
        int mid_w = image_w / 2;
        int mid_h = image_h / 2;
        cut_current_bound.left = (int) (mid_w - image_w * 0.2);
        cut_current_bound.right = (int) (mid_w + image_w * 0.2);
        cut_current_bound.top = (int) (mid_h - image_h * 0.2);
        cut_current_bound.bottom = (int) (mid_h + image_h * 0.2);
        target_bound = convert_imageview_rect(cut_current_bound);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        // Each new bitmap resets the box, since the old pixel rect may not fit the new image.
        super.setImageBitmap(bm);
        reset_bound();
    }

    @Override
    protected void setImageBitmap2(Bitmap bm) {
        super.setImageBitmap2(bm);
        reset_bound();
    }

    private void draw_scale(Canvas canvas) {
        // Same 30 dp size as check_scale uses, so the drawn handles match the touch areas.
        float scale_zone = DP_tool.convertDpToPixel(30, getContext());

        //左上
        float begin_x = target_bound.left;
        float begin_y = target_bound.top;
        float end_x = target_bound.left + scale_zone;
        float end_y = target_bound.top + scale_zone;
        // Negative, equal to -0.6 × scale_zone, and reused for every corner with the signs
        // flipped. With a 60 px zone it is -36, so two 36 px arms run from the inner end of each
        // diagonal back toward the box edges.
        float line_len = 0.6f * (begin_x - end_x);
        canvas.drawLine(begin_x, begin_y, end_x, end_y, cut_border_paint);
        canvas.drawLine(end_x, end_y, end_x + line_len, end_y, cut_border_paint);
        canvas.drawLine(end_x, end_y, end_x, end_y + line_len, cut_border_paint);

        //右上
        begin_x = target_bound.right;
        begin_y = target_bound.top;
        end_x = target_bound.right - scale_zone;
        end_y = target_bound.top + scale_zone;
        canvas.drawLine(begin_x, begin_y, end_x, end_y, cut_border_paint);
        canvas.drawLine(end_x, end_y, end_x - line_len, end_y, cut_border_paint);
        canvas.drawLine(end_x, end_y, end_x, end_y + line_len, cut_border_paint);

        //左下
        begin_x = target_bound.left;
        begin_y = target_bound.bottom;
        end_x = target_bound.left + scale_zone;
        end_y = target_bound.bottom - scale_zone;
        canvas.drawLine(begin_x, begin_y, end_x, end_y, cut_border_paint);
        canvas.drawLine(end_x, end_y, end_x + line_len, end_y, cut_border_paint);
        canvas.drawLine(end_x, end_y, end_x, end_y - line_len, cut_border_paint);

        //右下
        begin_x = target_bound.right;
        begin_y = target_bound.bottom;
        end_x = target_bound.right - scale_zone;
        end_y = target_bound.bottom - scale_zone;
        canvas.drawLine(begin_x, begin_y, end_x, end_y, cut_border_paint);
        canvas.drawLine(end_x, end_y, end_x - line_len, end_y, cut_border_paint);
        canvas.drawLine(end_x, end_y, end_x, end_y - line_len, cut_border_paint);
    }

    /**
     * Order matters: the full image, then draw_fun, then the dark wash, then the undimmed
     * selection, so only the box area escapes the wash. Overlays, handles, border and guide come
     * last so they stay on top. Nothing is drawn without a bitmap.
     */
    public void draw_cut_mode(Canvas canvas) {
        if (current == null) return;
        // Clipping to dst keeps any part of an out-of-bound box from being painted outside the
        // image.
        canvas.clipRect(dst);
        canvas.drawBitmap(current, src, dst, bitmap_paint);

        draw_fun(canvas);

        canvas.drawRect(dst, cut_rect_paint);
        // Copies bitmap pixels from cut_current_bound to the box's on-screen rect, undoing the
        // wash inside the box.
        canvas.drawBitmap(current, cut_current_bound, target_bound, bitmap_paint);

        if (temp_mosaic != null) {
            Rect rect = new Rect(0, 0, temp_mosaic.getWidth(), temp_mosaic.getHeight());
            canvas.drawBitmap(temp_mosaic, rect, target_bound, bitmap_paint);
        }

        if (is_select_bound) {
            if (moved_bitmap != null) {
                Rect rect = new Rect(0, 0, moved_bitmap.getWidth(), moved_bitmap.getHeight());
                // Drawn with a fresh default Paint rather than bitmap_paint.
                canvas.drawBitmap(moved_bitmap, rect, target_bound, new Paint());
            }
        }

        draw_scale(canvas);
        canvas.drawLine(target_bound.left, target_bound.top, target_bound.right, target_bound.top, cut_border_paint);
        canvas.drawLine(target_bound.left, target_bound.top, target_bound.left, target_bound.bottom, cut_border_paint);
        canvas.drawLine(target_bound.right, target_bound.top, target_bound.right, target_bound.bottom, cut_border_paint);
        canvas.drawLine(target_bound.left, target_bound.bottom, target_bound.right, target_bound.bottom, cut_border_paint);

        if (cut_shape_type == 1) {
            int w = target_bound.width();
            int h = target_bound.height();
            // Smaller side as diameter, matching the radius used by select_bound,
            // temp_process_mosaic and cut_outoff_bound_pre_process.
            float r = w > h ? h : w;
            canvas.drawCircle(target_bound.left + w / 2.0f, target_bound.top + h / 2.0f, r / 2, cut_border_paint);
        } else if (cut_shape_type == 2) {
            canvas.drawOval(target_bound.left, target_bound.top, target_bound.right, target_bound.bottom, cut_border_paint);
        }
    }

    @Override
    public void set_mode(int mode) {
        super.set_mode(mode);
        // Only mode 1 installs the crop touch handling, and it resyncs target_bound only when a
        // bitmap is loaded.
        if (mode == 1) {
            this.setOnTouchListener(new CutListener());
            if (have_bitmap)
                target_bound = convert_imageview_rect(cut_current_bound);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Any mode other than 1 falls back to the parent's move-mode drawing.
        if (current_mode != 1)
            draw_move_mode(canvas);
        else
            draw_cut_mode(canvas);
    }

    /**
     * Each handle is a scale_zone square inside a box corner, tested top-left, top-right,
     * bottom-left, bottom-right, and the first hit wins. When the box is narrower than two zones
     * the squares overlap. With a 60 px zone and a 40 px wide box, a touch in the middle of the
     * top edge returns 1.
     */
    private int check_scale(float x, float y) {
        float scale_zone = DP_tool.convertDpToPixel(30, getContext());

        //左上
        float begin_x = target_bound.left;
        float begin_y = target_bound.top;
        float end_x = target_bound.left + scale_zone;
        float end_y = target_bound.top + scale_zone;
        if (x >= begin_x && x <= end_x && y >= begin_y && y <= end_y)
            return 1;

        //右上
        begin_x = target_bound.right - scale_zone;
        begin_y = target_bound.top;
        end_x = target_bound.right;
        end_y = target_bound.top + scale_zone;
        if (x >= begin_x && x <= end_x && y >= begin_y && y <= end_y)
            return 2;

        //左下
        begin_x = target_bound.left;
        begin_y = target_bound.bottom - scale_zone;
        end_x = target_bound.left + scale_zone;
        end_y = target_bound.bottom;
        if (x >= begin_x && x <= end_x && y >= begin_y && y <= end_y)
            return 3;

        //右下
        begin_x = target_bound.right - scale_zone;
        begin_y = target_bound.bottom - scale_zone;
        end_x = target_bound.right;
        end_y = target_bound.bottom;
        if (x >= begin_x && x <= end_x && y >= begin_y && y <= end_y)
            return 4;
        return -1;
    }

    /**
     * Edges are inclusive, so a touch exactly on the border counts as inside.
     */
    private boolean check_on_bound(float x, float y) {
        if (x >= target_bound.left && x <= target_bound.right &&
                y >= target_bound.top && y <= target_bound.bottom)
            return true;
        return false;
    }

    /**
     * Handles are tested before the body because the handle squares lie inside the box. In the
     * other order every handle press would become MOVE.
     */
    private void process_single(MotionEvent event) {
        last_point = new PointF(event.getX(), event.getY());

        //判断是否点击到边缘了
        if ((scale_type = check_scale(event.getX(), event.getY())) != -1) {
            state = SCALE;
        } else if (check_on_bound(event.getX(), event.getY())) {
            state = MOVE;
        } else {
            state = NON;
        }
    }

    /**
     * Shifts the box back inside the image while keeping its size, and shrinks it only when it is
     * larger than the image. With image_w 1000, a box of width 1200 at left -100 goes to 0..1200,
     * then -200..1000, and the width check makes it 0..1000. The left and top tests use <=, so an
     * edge resting on 0 takes the same path without changing.
     */
    private void fix_outoff_bound() {
        if (cut_current_bound.left <= 0 ||
                cut_current_bound.right >= image_w ||
                cut_current_bound.bottom >= image_h ||
                cut_current_bound.top <= 0) {
            //修复越界问题
            if (cut_current_bound.left <= 0) {
                int tw = cut_current_bound.width();
                cut_current_bound.left = 0;
                cut_current_bound.right = tw;
            }
            if (cut_current_bound.right >= image_w) {
                int tw = cut_current_bound.width();
                cut_current_bound.left = image_w - tw;
                cut_current_bound.right = image_w;
            }
            if (cut_current_bound.bottom >= image_h) {
                int th = cut_current_bound.height();
                cut_current_bound.bottom = image_h;
                cut_current_bound.top = image_h - th;
            }
            if (cut_current_bound.top <= 0) {
                int th = cut_current_bound.height();
                cut_current_bound.top = 0;
                cut_current_bound.bottom = th;
            }

            if (cut_current_bound.width() > image_w) {
                cut_current_bound.left = 0;
                cut_current_bound.right = image_w;
            }
            if (cut_current_bound.height() > image_h) {
                cut_current_bound.top = 0;
                cut_current_bound.bottom = image_h;
            }
        }
    }

    /**
     * Converts the finger delta from view pixels to bitmap pixels by dividing by displayed size
     * over bitmap size. If bound_rect[2] is 500 for image_w 1000, the ratio is 0.5, so a 10 px
     * drag moves the box 20 bitmap pixels.
     */
    private void move() {
        float ratio_w = (float) bound_rect[2] / image_w;
        float ratio_h = (float) bound_rect[3] / image_h;
        float delta_x = current_point.x - last_point.x;
        float delta_y = current_point.y - last_point.y;
        delta_x /= ratio_w;
        delta_y /= ratio_h;
        // Truncating once before adding moves all four int edges by the same whole amount. Without
        // it each compound assignment would truncate separately, and the width or height could
        // drift by a pixel.
        delta_x = (int) delta_x;
        delta_y = (int) delta_y;
        cut_current_bound.left += delta_x;
        cut_current_bound.right += delta_x;
        cut_current_bound.top += delta_y;
        cut_current_bound.bottom += delta_y;

        // Without out-of-bound mode the box is shifted back inside the image after every step.
        if (!can_outoff_bound)
            fix_outoff_bound();

        target_bound = convert_imageview_rect(cut_current_bound);
        last_point = current_point;
    }

    private void process_move(MotionEvent event) {
        current_point = new PointF(event.getX(), event.getY());
        move();
        invalidate();
    }

    /**
     * Moves only the two edges of the grabbed corner by the scaled delta, truncating each edge on
     * its own. Without out-of-bound mode each edge is clamped to the image and kept at least 1 px
     * from its opposite edge. For example, with right at 300 and left dragged to 320, left becomes
     * 299.
     */
    private void process_scale(MotionEvent event) {
        float ratio_w = (float) bound_rect[2] / image_w;
        float ratio_h = (float) bound_rect[3] / image_h;

        current_point = new PointF(event.getX(), event.getY());
        float delta_x = current_point.x - last_point.x;
        float delta_y = current_point.y - last_point.y;
        delta_x /= ratio_w;
        delta_y /= ratio_h;
        switch (scale_type) {
            case 1://左上
                cut_current_bound.left += delta_x;
                cut_current_bound.top += delta_y;
                if (!can_outoff_bound) {
                    if (cut_current_bound.left < 0) cut_current_bound.left = 0;
                    if (cut_current_bound.left >= cut_current_bound.right) cut_current_bound.left = cut_current_bound.right - 1;
                    if (cut_current_bound.top < 0) cut_current_bound.top = 0;
                    if (cut_current_bound.top >= cut_current_bound.bottom) cut_current_bound.top = cut_current_bound.bottom - 1;
                }
                break;
            case 2://右上
                cut_current_bound.right += delta_x;
                cut_current_bound.top += delta_y;
                if (!can_outoff_bound) {
                    if (cut_current_bound.right > image_w) cut_current_bound.right = image_w;
                    if (cut_current_bound.right <= cut_current_bound.left) cut_current_bound.right = cut_current_bound.left + 1;
                    if (cut_current_bound.top < 0) cut_current_bound.top = 0;
                    if (cut_current_bound.top >= cut_current_bound.bottom) cut_current_bound.top = cut_current_bound.bottom - 1;
                }
                break;
            case 3://左下
                cut_current_bound.left += delta_x;
                cut_current_bound.bottom += delta_y;
                if (!can_outoff_bound) {
                    if (cut_current_bound.left < 0) cut_current_bound.left = 0;
                    if (cut_current_bound.left >= cut_current_bound.right) cut_current_bound.left = cut_current_bound.right - 1;
                    if (cut_current_bound.bottom > image_h) cut_current_bound.bottom = image_h;
                    if (cut_current_bound.bottom <= cut_current_bound.top) cut_current_bound.bottom = cut_current_bound.top + 1;
                }
                break;
            case 4://右下
                cut_current_bound.right += delta_x;
                cut_current_bound.bottom += delta_y;
                if (!can_outoff_bound) {
                    if (cut_current_bound.right > image_w) cut_current_bound.right = image_w;
                    if (cut_current_bound.right <= cut_current_bound.left) cut_current_bound.right = cut_current_bound.left + 1;
                    if (cut_current_bound.bottom > image_h) cut_current_bound.bottom = image_h;
                    if (cut_current_bound.bottom <= cut_current_bound.top) cut_current_bound.bottom = cut_current_bound.top + 1;
                }
                break;
        }
        target_bound = convert_imageview_rect(cut_current_bound);
        invalidate();
        // Updated after each step so the next event measures only its own movement.
        last_point = current_point;
    }


    /**
     * Returns true for every event so the view keeps receiving the gesture. ACTION_MASK drops the
     * pointer index, and pointer down/up actions match no case and are ignored. A press outside
     * the box leaves state NON, so later moves only redraw.
     */
    private class CutListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    process_single(event);
                    invalidate();
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (state == MOVE) {
                        process_move(event);
                    } else if (state == SCALE) {
                        process_scale(event);
                    }
                    invalidate();
                    break;
                case MotionEvent.ACTION_UP:
                    invalidate();
                    break;
            }
            return true;
        }
    }

    /**
     * Copies the selection into a new ARGB_8888 bitmap the size of the box. For the circle or oval
     * shape it passes that copy to Image_tool with centre and radii in the copy's own coordinates.
     * Bitmap.createBitmap throws on a zero width or height.
     */
    public void select_bound() {
        is_select_bound = true;
        int w = cut_current_bound.width();
        int h = cut_current_bound.height();
        moved_bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(moved_bitmap);
        canvas.drawBitmap(current, cut_current_bound, new Rect(0, 0, w, h), bitmap_paint);
        if (cut_shape_type == 1) {
            float bw = moved_bitmap.getWidth();
            float bh = moved_bitmap.getHeight();
            float cx = moved_bitmap.getWidth() / 2.0f;
            float cy = moved_bitmap.getHeight() / 2.0f;
            float radius = bw > bh ? bh : bw;
            radius /= 2.0f;
            Image_tool.clear_bitmap_pixels_by_circle(moved_bitmap, cx, cy, radius);
        } else if (cut_shape_type == 2) {
            float bw = moved_bitmap.getWidth();
            float bh = moved_bitmap.getHeight();
            float cx = moved_bitmap.getWidth() / 2.0f;
            float cy = moved_bitmap.getHeight() / 2.0f;
            float rx = bw / 2.0f;
            float ry = bh / 2.0f;
            Image_tool.clear_bitmap_pixels_by_oval(moved_bitmap, cx, cy, rx, ry);
        }

        invalidate();
    }

    /**
     * Draws the lifted copy back into current at wherever the box now sits, changing current in
     * place, then frees the copy. It must follow select_bound, since moved_bitmap is used here
     * without a null check.
     */
    public void recover_move() {
        is_select_bound = false;
        Canvas canvas = new Canvas(current);
        canvas.drawBitmap(moved_bitmap, new Rect(0, 0, moved_bitmap.getWidth(), moved_bitmap.getHeight()),
                cut_current_bound, bitmap_paint);
        moved_bitmap.recycle();
        moved_bitmap = null;
    }

    /**
     * Discards the lifted copy without writing it back; a second call finds moved_bitmap null and
     * only clears the flag.
     */
    public void cancel_move() {
        is_select_bound = false;
        if (moved_bitmap != null) {
            moved_bitmap.recycle();
            moved_bitmap = null;
        }
    }

    /**
     * Tests a copy of the box clipped to the image and needs more than 2 px on each side. A box
     * from -10 to 2 clips to 0..2, width 2, so this returns false.
     */
    public boolean can_cut() {
        Rect temp_rect = new Rect(cut_current_bound);
        if (temp_rect.left < 0) temp_rect.left = 0;
        if (temp_rect.right > image_w) temp_rect.right = image_w;
        if (temp_rect.top < 0) temp_rect.top = 0;
        if (temp_rect.bottom > image_h) temp_rect.bottom = image_h;

        int w = temp_rect.width();
        int h = temp_rect.height();
        if (w <= 2 || h <= 2)
            return false;
        return true;
    }

    /**
     * Offsets in view pixels of the box from the image's on-screen rect.
     */
    public float get_cut_offset_x() {
        return target_bound.left - dst.left;
    }

    public float get_cut_offset_y() {
        return target_bound.top - dst.top;
    }

    /**
     * Moves the box by the same view offset as the image, then recomputes its bitmap rect from the
     * shifted view rect.
     */
    @Override
    public void offset_position(float x, float y) {
        super.offset_position(x, y);
        target_bound.left += x;
        target_bound.right += x;
        target_bound.top += y;
        target_bound.bottom += y;
        cut_current_bound = convert_bitmap_rect(target_bound);
    }

    /**
     * Replaces any earlier overlay with a fresh copy of the selection, mosaics the whole copy,
     * then applies the same shape clearing as select_bound. It does not redraw by itself.
     */
    public void temp_process_mosaic() {
        if (temp_mosaic != null) temp_mosaic.recycle();
        temp_mosaic = get_current_cut_bitmap();
        Image_tool.do_mosaic(temp_mosaic, 0, 0, temp_mosaic.getWidth(), temp_mosaic.getHeight());
        if (cut_shape_type == 1) {
            float bw = temp_mosaic.getWidth();
            float bh = temp_mosaic.getHeight();
            float cx = temp_mosaic.getWidth() / 2.0f;
            float cy = temp_mosaic.getHeight() / 2.0f;
            float radius = bw > bh ? bh : bw;
            radius /= 2.0f;
            Image_tool.clear_bitmap_pixels_by_circle(temp_mosaic, cx, cy, radius);
        } else if (cut_shape_type == 2) {
            float bw = temp_mosaic.getWidth();
            float bh = temp_mosaic.getHeight();
            float cx = temp_mosaic.getWidth() / 2.0f;
            float cy = temp_mosaic.getHeight() / 2.0f;
            float rx = bw / 2.0f;
            float ry = bh / 2.0f;
            Image_tool.clear_bitmap_pixels_by_oval(temp_mosaic, cx, cy, rx, ry);
        }
    }

    /**
     * Writes the overlay into current at the box's pixel rect; the overlay stays until
     * clear_temp_mosaic.
     */
    public void paste_mosaic() {
        if (temp_mosaic != null) {
            Canvas canvas = new Canvas(current);
            Rect rect = new Rect(0, 0, temp_mosaic.getWidth(), temp_mosaic.getHeight());
            canvas.drawBitmap(temp_mosaic, rect, cut_current_bound, bitmap_paint);
        }
    }

    /**
     * temp_mosaic is used without a null check, so this must follow temp_process_mosaic.
     */
    public void clear_temp_mosaic() {
        temp_mosaic.recycle();
        temp_mosaic = null;
    }

    /**
     * Returns a new bitmap owned by the caller; a box with zero width or height makes createBitmap
     * throw.
     */
    public Bitmap get_current_cut_bitmap() {
        int w = cut_current_bound.width();
        int h = cut_current_bound.height();
        Bitmap to_cut = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(to_cut);
        canvas.drawBitmap(current, cut_current_bound, new Rect(0, 0, w, h), bitmap_paint);
        return to_cut;
    }

    /**
     * Fills an oval from cut_temp_rectf with a shader of current on a transparent canvas the size
     * of current, so pixels outside the oval stay transparent. It then copies the possibly clipped
     * box out of that canvas and frees the canvas bitmap.
     */
    private void cut_oval() {
        Bitmap bitmap = Bitmap.createBitmap(
                current.getWidth(),
                current.getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        BitmapShader shader = new BitmapShader(current, Shader.TileMode.CLAMP,
                Shader.TileMode.CLAMP);
        Paint paint = new Paint();
        paint.setShader(shader);
        canvas.drawOval(cut_temp_rectf, paint);

        int w = cut_current_bound.width();
        int h = cut_current_bound.height();
        Bitmap to_cut = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas2 = new Canvas(to_cut);
        canvas2.drawBitmap(bitmap, cut_current_bound, new Rect(0, 0, w, h), bitmap_paint);
        bitmap.recycle();


        // The cut bitmap is shown whole at the box's on-screen rect, and bound_rect mirrors that
        // rect so later delta scaling matches the new image.
        src = new Rect(0, 0, to_cut.getWidth(), to_cut.getHeight());
        dst = new Rect(target_bound.left, target_bound.top, target_bound.right, target_bound.bottom);
        bound_rect[0] = dst.left;
        bound_rect[1] = dst.top;
        bound_rect[2] = dst.width();
        bound_rect[3] = dst.height();

        // The override also calls reset_bound, so a fresh default box appears over the cut result.
        setImageBitmap2(to_cut);
    }


    /**
     * Same steps as cut_oval, but fills the circle captured in circle_x, circle_y and circle_r.
     */
    private void cut_circle() {
        Bitmap bitmap = Bitmap.createBitmap(
                current.getWidth(),
                current.getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        BitmapShader shader = new BitmapShader(current, Shader.TileMode.CLAMP,
                Shader.TileMode.CLAMP);
        Paint paint = new Paint();
        paint.setShader(shader);
        canvas.drawCircle(circle_x, circle_y, circle_r, paint);

        int w = cut_current_bound.width();
        int h = cut_current_bound.height();
        Bitmap to_cut = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas2 = new Canvas(to_cut);
        canvas2.drawBitmap(bitmap, cut_current_bound, new Rect(0, 0, w, h), bitmap_paint);
        bitmap.recycle();


        src = new Rect(0, 0, to_cut.getWidth(), to_cut.getHeight());
        dst = new Rect(target_bound.left, target_bound.top, target_bound.right, target_bound.bottom);
        bound_rect[0] = dst.left;
        bound_rect[1] = dst.top;
        bound_rect[2] = dst.width();
        bound_rect[3] = dst.height();

        setImageBitmap2(to_cut);
    }

    /**
     * A plain copy of the box, so it needs none of the shape geometry from pre-processing.
     */
    private void cut_rect() {
        int w = cut_current_bound.width();
        int h = cut_current_bound.height();
        Bitmap to_cut = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(to_cut);
        canvas.drawBitmap(current, cut_current_bound, new Rect(0, 0, w, h), bitmap_paint);

        src = new Rect(0, 0, to_cut.getWidth(), to_cut.getHeight());
        dst = new Rect(target_bound.left, target_bound.top, target_bound.right, target_bound.bottom);
        bound_rect[0] = dst.left;
        bound_rect[1] = dst.top;
        bound_rect[2] = dst.width();
        bound_rect[3] = dst.height();

        setImageBitmap2(to_cut);
    }

    /**
     * Captures the shape geometry from the unclipped box, then clips the box to the image only in
     * out-of-bound mode. For a box at left 100, top 50, 400 × 300, the radius is 150 and the
     * centre (300, 200).
     */
    public void cut_outoff_bound_pre_process() {
        //移动到画面内，预处理
        cut_temp_rectf = new RectF();
        cut_temp_rectf.left = cut_current_bound.left;
        cut_temp_rectf.top = cut_current_bound.top;
        cut_temp_rectf.right = cut_current_bound.right;
        cut_temp_rectf.bottom = cut_current_bound.bottom;

        float r;
        int w = cut_current_bound.width();
        int h = cut_current_bound.height();
        r = w > h ? h : w;
        circle_r = r;
        circle_r /= 2.0f;
        circle_x = (cut_current_bound.left + cut_current_bound.right) / 2.0f;
        circle_y = (cut_current_bound.top + cut_current_bound.bottom) / 2.0f;

        // Without out-of-bound mode the box is already kept inside the image, so no clipping is
        // needed.
        if (!can_outoff_bound) return;

        if (cut_current_bound.left < 0) cut_current_bound.left = 0;
        if (cut_current_bound.right > image_w) cut_current_bound.right = image_w;
        if (cut_current_bound.top < 0) cut_current_bound.top = 0;
        if (cut_current_bound.bottom > image_h) cut_current_bound.bottom = image_h;

        target_bound = convert_imageview_rect(cut_current_bound);
    }

    /**
     * Dispatches on cut_shape_type; the circle and oval paths read geometry that
     * cut_outoff_bound_pre_process must already have set.
     */
    public void cut() {
        if (cut_shape_type == 0)
            cut_rect();
        else if (cut_shape_type == 1)
            cut_circle();
        else if (cut_shape_type == 2)
            cut_oval();
    }
}
