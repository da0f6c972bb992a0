/*
 * Draws a horizontal line across the middle half of the view with the public paint, which starts
 * as a 1-pixel anti-aliased stroke with rounded joins and caps. A caller can change that paint's
 * width or colour to preview the brush stroke.
 */
package com.rennonix.UI;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

//调整筆刷笔划的View
public class Stroke_View extends View
{
    public Paint paint=new Paint();
    public Stroke_View(Context context) {
        super(context);
        init();
    }
    public Stroke_View(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public Stroke_View(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        paint.setStrokeWidth(1);
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND); // set the join splines
        paint.setStrokeCap(Paint.Cap.ROUND); // set the end rounded splines

    }
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // getWidth() is an int, so both divisions truncate before the float conversion. For a
        // width of 201 the halves give 100 and 50, so the line runs from x=50 to x=150.
        float start_x=getWidth()/2-getWidth()/4;
        float end_x=getWidth()/2+getWidth()/4;
        canvas.drawLine(start_x,getHeight()/2,end_x,getHeight()/2,paint);

    }
}
