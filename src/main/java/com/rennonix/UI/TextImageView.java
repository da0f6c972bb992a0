/*
 * Adds a text mode to the base image view. Texts are kept in text_list with positions in image
 * pixels and scaled onto the screen in draw_fun. When set_mode(3) installs the touch listener, a
 * touch hit-tests each text's rotated box, selects the first match and drags the selection by the
 * finger's delta converted back to image pixels. draw_text_on_bitmap writes the same texts into
 * the current bitmap at unscaled size. The selection, the list and the two text paints are shared
 * by drawing, touch handling and editing; each paint is reset for every item before it is drawn.
 */
package com.rennonix.UI;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.rennonix.API.DP_tool;
import com.rennonix.API.Image_tool;

import java.util.ArrayList;

//文字模式的View

public class TextImageView extends Cut_Imageview
{


    /**
     * Called whenever a touch-down lands inside a text; when it is null, nothing is notified.
     */
    public  TextSelectActionListener select_action=null;
    /**
     * The item that is dragged, outlined in red and removed by delete_select_text, or null.
     */
    public Text_Info select_info;
    private Paint select_paint;//紅色外框
    /**
     * Drawing order is list order, and positions are image-pixel coordinates.
     */
    protected ArrayList<Text_Info> text_list=new ArrayList<Text_Info>();
    private  Paint text_paint;
    private  Paint border_paint;

    /**
     * Draws every text into the current bitmap itself at scale 1, so image-pixel positions and
     * sizes are used as stored.
     */
    public void draw_text_on_bitmap()
    {


        Canvas c = new Canvas(current);
        for (int i = 0; i < text_list.size(); i++) {
            Text_Info t = text_list.get(i);
            text_paint.setTextSize(t.text_size );
            text_paint.setColor(t.text_color);
            border_paint.setTextSize(t.text_size );
            border_paint.setStrokeWidth(t.thickness );
            border_paint.setColor(t.border_color);


            float x = t.x ;
            float y = t.y ;


            // Each further line is drawn one text size lower: with size 64 and y 100, the
            // baselines fall at 100 and 164. The rotation pivot comes from t.x, t.y and the
            // block's bound, so every line turns about the same point.
            for (int j = 0; j < t.texts.length; j++) {

                Rect bound = t.get_text_bound(1, 1);
                c.save();
                c.rotate(t.angle, t.x + bound.centerX() , t.y + bound.centerY() );
                // The stroked outline is drawn first so the filled text drawn over it leaves the
                // border visible only around the glyphs.
                if (t.have_border) {
                    c.drawText(t.texts[j], x, y, border_paint);
                }
                c.drawText(t.texts[j], x, y, text_paint);
                c.restore();
                y+= text_paint.getTextSize();


            }


        }

    }




    public void clear_all_text()
    {



        // The selection is dropped too, so no removed item can still be dragged or outlined.
        select_info =null;
        text_list.clear();
    }


    public void delete_select_text()
    {
//1,判斷是否符合
        if(select_info !=null)
        {
            // Text_Info does not override equals, so this removes this exact object.
            text_list.remove(select_info);
            select_info =null;


        }


    }

    public TextImageView(Context context) {
        super(context);
        init_text();
    }

    public TextImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_text();
    }

    public TextImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_text();
    }






    public void add_text(String t)
    {
        // Empty input, or line breaks alone (which leave no lines), adds nothing. Other text
        // becomes the selection and starts at the image centre.
        if(t.replace("\n", "").equals(""))
            return;
        Text_Info info=new Text_Info(t);
        // The start is in image pixels; draw_fun later multiplies it by the view scale.
        info.x =image_w /2;
        info.y =image_h /2;
        // The new text becomes the selection, so an immediate drag moves it.
        select_info =info;
        text_list.add(info);
    }























    //文字
    public class Text_Info
    {
         /**
          * The lines come from splitting on line breaks. add_text's guard keeps this array
          * non-empty, which get_text_bound needs for texts[0].
          */
         public String[] texts;
        /**
         * x and y are passed to drawText as the origin, so y is the baseline of the first line.
         */
        public float x;//左上方
        public float y;//左上方
        public int text_color;
        public float text_size;

        /**
         * Stored in degrees. canvas.rotate takes it as is, while the corner rotation converts it
         * to radians.
         */
        public int angle;//角度
        public float thickness;//外框厚度
        public boolean have_border;//有無畫外框
        public int border_color;//外框顏色



        public Text_Info(String text) {

            texts =text.split("\n");
            x=0;
            y=0;
            text_color= Color.BLACK;
            // The default size is 32 dp converted to pixels for this context's display.
            text_size= DP_tool.convertDpToPixel(32,getContext());
            angle=0;
            thickness=8;
            have_border=false;
            border_color=Color.WHITE;
        }
 //取得文字bound,注意換行bound修正（不是按照0.0順客定位.....)
        public Rect get_text_bound(float scale_x, float scale_y) {
            // The bound starts as the first line's box relative to its baseline origin, so top is
            // negative. Its right edge then widens to the widest line, and the bottom grows by one
            // text size per extra line: two lines at size 40 add 40. Only scale_x is applied.
            Rect bound = new Rect();
            Rect b2 = new Rect();
            Paint temp_paint = new Paint();
            temp_paint.setStrokeWidth(thickness  * scale_x);
            temp_paint.setTextSize(text_size  * scale_x);
            temp_paint.setColor(text_color);
            temp_paint.getTextBounds(texts[0], 0, texts[0].length(), bound);
                    temp_paint.setTextAlign(Paint.Align.CENTER);

            for (int i = 1; i < texts.length; i++) {
                temp_paint.getTextBounds(texts[i], 0, texts[i].length(), b2);
                if(b2.right>bound.right) bound.right=b2.right;
                bound.bottom += temp_paint.getTextSize();

            }
            return bound;


        }


    }

    private void init_text() {
        select_info =null;
        select_paint=new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        select_paint.setColor(Color.RED);
        select_paint.setStyle(Paint.Style.STROKE);

        text_paint=new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
         border_paint=new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        // These white, width-8 defaults are overwritten by each item's border settings before
        // drawing.
        border_paint.setColor(Color.WHITE);
        border_paint.setStyle(Paint.Style.STROKE);
        border_paint.setStrokeWidth(8);
    }


    @Override
    protected void draw_fun(Canvas canvas)
    {


        //畫文字
        float scale_x=(float)dst.width()/image_w;
        float scale_y=(float)dst.height()/image_h;
        // Scale is the drawn width over the image width. With image_w 1000 and a dst width of 500
        // the scale is 0.5, so t.x 400 lands at 200 plus bound_rect[0].
        for(int i=0;i<text_list.size();i++)
        {

            Text_Info t=   text_list.get(i);
            float x=t.x*scale_x+bound_rect[0];
            float y = t.y * scale_y + bound_rect[1];


            // The size uses scale_x only, matching get_text_bound, so the hit box and the drawn
            // text agree.
            text_paint.setTextSize(t.text_size * scale_x);
            text_paint.setColor(t.text_color);

            border_paint.setTextSize(t.text_size * scale_x);
            border_paint.setStrokeWidth(t.thickness * scale_x);
            border_paint.setColor(t.border_color);

            for (int j = 0; j < t.texts.length; j++) {

                Rect bound = t.get_text_bound(scale_x, scale_y);
                canvas.save();
                


                // Here the pivot uses the running y, which advances by one line each pass.
                canvas.rotate(t.angle,x+bound.centerX(),y+bound.centerY());
                if (t.have_border) {
                    canvas.drawText(t.texts[j], x, y, border_paint);
                }
                canvas.drawText(t.texts[j], x, y, text_paint);
                canvas.restore();
                y+= text_paint.getTextSize();


            }
        }



        //選取選轉文字框
        if(select_info !=null)
        {
            // The bound is shifted to view coordinates, and its four corners are turned about the
            // box centre by the text's angle. They are joined with four lines because a rotated
            // box is not axis-aligned.
            Rect bound =select_info.get_text_bound(scale_x,scale_y);


            float x=select_info.x*scale_x+bound_rect[0];
            float y=select_info.y*scale_y+bound_rect[1];

            bound.left+=x;
            bound.right+=x;
            bound.top+=y;
            bound.bottom+=y;

            double angle= Math.toRadians( select_info.angle);


            PointF center=new PointF(bound.centerX(),bound.centerY());

            PointF left=new PointF(bound.left,bound.top);
            PointF right=new PointF(bound.left+bound.width(),bound.top);
            PointF right2=new PointF(bound.left+bound.width(),bound.top+bound.height());
            PointF left2=new PointF(bound.left,bound.top+bound.height());



            Image_tool.rotate_point(angle,left,center);
            Image_tool.rotate_point(angle, right, center);
            Image_tool.rotate_point(angle,right2,center);
            Image_tool.rotate_point(angle,left2,center);





            // The outline width follows the view scale, for example 0.5 px at scale 0.5.
            select_paint.setStrokeWidth(1* scale_x);
            canvas.drawLine(left.x,left.y,right.x,right.y,select_paint);
            canvas.drawLine(right.x,right.y,right2.x,right2.y,select_paint);
            canvas.drawLine(right2.x,right2.y,left2.x,left2.y,select_paint);
            canvas.drawLine(left2.x,left2.y,left.x,left.y,select_paint);




        }
    }


    /**
     * originalX and originalY hold the previous touch point, so each move applies only the delta
     * since the last event.
     */
    private  class TextListener implements View.OnTouchListener {




        private float originalX=0;
        private float originalY=0;

       /**
        * Builds the same rotated box as the selection outline and tests the point against that
        * polygon. The first match in list order wins. A miss returns false and leaves the current
        * selection unchanged.
        */
       private boolean check_click_text(float x,float y)
        {
            float scale_x=(float)dst.width()/image_w;
            float scale_y=(float)dst.height()/image_h;
            for(int i=0;i<text_list.size();i++)
            {

                Text_Info t=   text_list.get(i);
                Rect bound=t.get_text_bound(scale_x,scale_y);//文字大小


                // bound.left and bound.top are relative to the baseline origin, and the negative
                // top puts the box above the baseline.
                float bound_x1=t.x*scale_x+bound_rect[0]+bound.left;
                float bound_x2=bound_x1+bound.width();


                float bound_y1=t.y*scale_y+bound_rect[1]+bound.top;
                float bound_y2=bound_y1+bound.height();

                double angle=Math.toRadians(t.angle);//改成將點轉
                PointF center=new PointF((bound_x1+bound_x2)/2,(bound_y1+bound_y2)/2);
                PointF left=new PointF(bound_x1,bound_y1);
                PointF right=new PointF(bound_x2,bound_y1);
                PointF right2=new PointF(bound_x2,bound_y2);
                PointF left2=new PointF(bound_x1,bound_y2);



                Image_tool.rotate_point(angle,left,center);
                Image_tool.rotate_point(angle,right,center);
                Image_tool.rotate_point(angle,right2,center);
                Image_tool.rotate_point(angle, left2, center);

                ArrayList<PointF> polyPoints=new ArrayList<PointF>();
                polyPoints.add(left);
                polyPoints.add(right);
                polyPoints.add(right2);
                polyPoints.add(left2);

                if (Image_tool.pointInPolygon(polyPoints,new PointF(x,y))){
                    select_info =t;


                    //觸發選取文字事件
                    if(select_action!=null) select_action.select();


                    return true;
                }

            }

            return false;
        }


        /**
         * The view delta is divided by the scale to get image pixels: at scale 0.5, a 10-pixel
         * drag moves the text 20 image pixels.
         */
        private void move_text(float x,float y)
        {


         
            if( select_info !=null)
            {
                float offset_x=x-originalX;
                float offset_y=y-originalY;

                float scale_x=(float)dst.width()/image_w;
                float scale_y=(float)dst.height()/image_h;


                select_info.x+=offset_x/scale_x;
                select_info.y+=offset_y/scale_y;




                originalX=x;
                originalY=y;

            }

        }



        @Override
        public boolean onTouch(View v, MotionEvent event) {


            float x=event.getX();
            float y=event.getY();
            // Masking strips the pointer-index bits. Only down and move change state; every other
            // action just redraws.
            switch (event.getAction()&MotionEvent.ACTION_MASK){
                case MotionEvent.ACTION_DOWN: {

                    originalX=x;
                    originalY=y;

                    // The result is ignored, so a touch-down on empty space keeps the old
                    // selection and a following move still drags it.
                    check_click_text(x, y);


                    break;
                }
                case MotionEvent.ACTION_MOVE: {
                    move_text(x, y);
                    break;
                }



                default:
                    break;
            }
            



            // Every event redraws. Returning true consumes the touch, so Android keeps sending the
            // move events after the down.
            invalidate();



            return true;
        }

    }



    public  void draw_text_mode(Canvas canvas)//文字模式
    {

        if(current!=null)
        {


            // Clipping to dst hides any text that extends past the drawn image; when there is no
            // bitmap, nothing is drawn.
            canvas.clipRect(dst);
            canvas.drawBitmap(current, src, dst, bitmap_paint);
            draw_fun(canvas);
        }

    }
    @Override
    public void set_mode(int mode)
    {
        super.set_mode(mode);
        // Only mode 3 installs a listener here, and each call replaces the previous one with a
        // fresh instance whose drag state is reset.
        if(mode==3) setOnTouchListener(new TextListener());

    }




    @Override
    protected void onDraw(Canvas canvas) {

        // Mode 1 draws the cut view, mode 3 the text view, and any other value the move view.
        switch (current_mode)
        {
            case 1:
                draw_cut_mode(canvas);
                break;

            case 3:
                draw_text_mode(canvas);
                break;

            default:
                draw_move_mode(canvas);
                break;


        }

    }

    /**
     * Its select() is called after a touch selects a text.
     */
    public interface TextSelectActionListener
    {
        public  void select();
    }
}
