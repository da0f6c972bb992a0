/*
 * Draws a round color swatch that also works as a button. It fills a circle in the public `color`
 * field, centred in the view and sized to its shorter side. While a finger is down it tints the
 * background darker, and on release it clears the tint and calls the `Click_action` callback.
 */
package com.rennonix.UI;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class ColorView extends View {

    /**
     * Callback run on ACTION_UP only; while it is null, a release just clears the press tint.
     */
    public Click_action action = null;
    /**
     * Read on every onDraw; assigning it does not redraw the view by itself, so a change shows
     * only after the next invalidate().
     */
    public int color = Color.RED;
    public ColorView(Context context) {
        super(context);
        init();
    }

    public ColorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ColorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init(){
        this.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    // The view needs a background drawable, because every branch calls methods on
                    // getBackground().
                    case MotionEvent.ACTION_DOWN:
                        //这里就可以去设置被点击view的形态，如点击字体变色，点击imageview换个颜色的背景
                        v.getBackground().setColorFilter(0x77000000, PorterDuff.Mode.SRC_ATOP);//设置着色效果，可以调节透明度来看效果
                        v.invalidate();//记得让view重绘
                        break;
                    case MotionEvent.ACTION_UP:
                        v.getBackground().clearColorFilter();
                        v.invalidate();//记得让view重绘
                        if (action != null)
                            action.do_action();
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        // A gesture taken over by a parent ends here: undo the press, run nothing.
                        v.getBackground().clearColorFilter();
                        v.invalidate();
                        break;
                }
                // Returning true consumes ACTION_DOWN, which is what makes the view receive the
                // rest of the gesture, including its UP or CANCEL.
                return true;//不要忘记返回true
            }
        });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Paint myPaint = new Paint();
        myPaint.setColor(color);
        int w = getWidth();
        int h = getHeight();
        int radius = 0;
        // Radius is half the shorter side in integer pixels, e.g. a 200x120 view gives 60, so the
        // circle always fits inside the view.
        if (w > h) radius = h / 2;
        else radius = w / 2;
        canvas.drawCircle(w / 2, h / 2, radius, myPaint);
    }

    public interface Click_action{
        void do_action();
    }
}
