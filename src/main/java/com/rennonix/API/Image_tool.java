/*
 * Static helpers for geometry and pixel editing: a ray-casting point-in-polygon test, point
 * rotation, vertical stacking of bitmaps, clearing pixels outside a circle or ellipse, and a block
 * mosaic. The pixel routines copy every pixel into an int array, edit it at index
 * width*row+column, and write it back with setPixels, which needs a mutable bitmap. The only state
 * is the public mosaic_grid block size.
 */
package com.rennonix.API;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;

import java.util.List;

public class Image_tool {
    /**
     * 提供判断点是否在多边形内的方法，多边形由点构成
     * 运用光线投射算法判断待测点是否在多边形内
     * 沿着x轴正向引一条射线,根据交点个数判断点是否在多边形内
     * 偶数为不在内部，奇数为在内部
     * 判断射线和每条边的位置关系
     * @param polygonPoints 封闭多边形的顶点集合,首尾不闭合；
     * @param pickedPoint   待验证的点
     * @return 返回待验证的点是否在封闭多边形内
     */
    public static boolean pointInPolygon(List<PointF> polygonPoints, PointF pickedPoint) {
        int intersectCount = 0;
        for (int j = 0; j < polygonPoints.size(); j++) {
            PointF p1 = polygonPoints.get(j);
            // The last vertex wraps to index 0, so the closing edge is tested too.
            PointF p2 = polygonPoints.get((j + 1) >= polygonPoints.size() ? 0 : (j + 1));
            // Vertices whose x is exactly 0 are moved to -1 in the caller's own list, so this call
            // changes its input points.
            if (p1.x == 0) {
                p1.x = -1;
            }
            if (p2.x == 0) {
                p2.x = -1;
            }
            if (rayCrossesSegment(pickedPoint, p1, p2)) {
                intersectCount++;
            }
        }
        return (intersectCount % 2 == 1); // odd = inside, even = outside;
    }

    /**
     * 此方法验证待测点是否和两个点组成的直线相交,使用射线往右端发射，可以知道待测点是否在直线左侧
     * @param point    待验证的点
     * @param p2       顶点
     * @param p3       顶点
     * @return 返回是否相交
     */
    private static boolean rayCrossesSegment(PointF point, PointF p2, PointF p3) {
        double px = point.x;
        double py = point.y;
        double p2_x = p2.x;
        double p2_y = p2.y;
        double p3_x = p3.x;
        double p3_y = p3.y;
        //判断过滤某些情况的顶点
        if (p2_y > p3_y) {
            // After the swap, p2 is the lower endpoint and p3 the upper one, which the range test
            // below relies on.
            p2_x = p3.x;
            p2_y = p3.y;
            p3_x = p2.x;
            p3_y = p2.y;
        }
        if (px < 0 || p2_x < 0 || p3_x < 0) {
            // 保证三个点位于同一坐标系
            px += 360;
            // Adding 360 to all three keeps their relative positions, so the comparisons and
            // slopes below are unchanged.
            p2_x += 360;
            p3_x += 360;
        }
        // 经过点或者线段是水平线，则让点坐标微增
        if ((py == p2_y) || (py == p3_y)) {
            py += 0.00000001;
        }
        // 检测点是否在线段的外接矩形框之外，在之外则必不相交
        if ((py > p3_y) || (py < p2_y) || (px > Math.max(p2_x, p3_x))) {
            return false;
        }
        // 检测射线与线段的右端点相交
        if (px < Math.min(p2_x, p3_x)) {
            return true;
        }
        // red is the slope from the lower endpoint to the point and blue the slope of the edge; a
        // vertical line counts as infinite. For example, with edge (1,1)-(3,3) and point (2.5,2),
        // red = 1/1.5 ≈ 0.67 < blue = 1, so the result is false; point (1.5,2) gives red = 2, so
        // true.
        double red = (p2_x != px) ? ((py - p2_y) / (px - p2_x)) : Double.POSITIVE_INFINITY;
        double blue = (p2_x != p3_x) ? ((p3_y - p2_y) / (p3_x - p2_x)) : Double.POSITIVE_INFINITY;
        //线段在从p到p2的水平射线的方向,判断red角是否大于blue角
        return red >= blue;
    }

    /**
     * 点坐标基于p进行旋转
     * p1绕p点旋转alpha角，得出p1目标点
     *
     * @param alpha : 弧度
     * @param p1 : 点
     * @param p  : 旋转基于的中心点
     */
    public static void rotate_point(double alpha, PointF p1, PointF p) {
        // Moves p1 so that p is the origin, applies the rotation matrix, then moves it back,
        // overwriting p1. For example, (1,0) turned about (0,0) by pi/2 becomes about (0,1).
        float x = p1.x - p.x;
        float y = p1.y - p.y;
        //p1绕p点旋转alpha角，得出p1目标点
        double x1 = x * Math.cos(alpha) - y * Math.sin(alpha);
        double y1 = x * Math.sin(alpha) + y * Math.cos(alpha);
        p1.x = (float) (x1 + p.x);
        p1.y = (float) (y1 + p.y);
    }

    public static Bitmap combine_image_h(Bitmap src, Bitmap dst) {
        // The result is as wide as the wider input and as tall as both together; for example,
        // 100x50 over 80x30 gives 100x80, with the strip beside the narrower image left
        // transparent.
        int width = src.getWidth() > dst.getWidth() ? src.getWidth() : dst.getWidth();
        int height = src.getHeight() + dst.getHeight();
        Bitmap newBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas cv = new Canvas(newBitmap);
        Paint paint = new Paint();
        // 在 0，0坐标开始画入src
        cv.drawBitmap(src, 0, 0, paint);
        // 在 0，src高度的位置画入dst
        cv.drawBitmap(dst, 0, src.getHeight(), paint);
        return newBitmap;
    }

    /**
     * 椭圆之外的像素设置为透明
     *
     * @param bmp
     * @param x0       圆心x
     * @param y0       圆心y
     * @param radiusX  x轴 长度
     * @param radiusY  y轴 长度
     */
    public static void clear_bitmap_pixels_by_oval(Bitmap bmp, float x0, float y0,
                                     float radiusX,float radiusY) {

        // Pixel (i,j) sits at index width*j+i, and 0 is a fully transparent black.
        int[] mpixels = new int[bmp.getWidth() * bmp.getHeight()];
        int width = bmp.getWidth();
        int height = bmp.getHeight();
        bmp.getPixels(mpixels, 0, bmp.getWidth(), 0, 0,
                bmp.getWidth(), bmp.getHeight());
        //此区域之外的像素设置为透明
        for (int i = 0; i < width; i++) {
            for (int j = 0; j < height; j++) {
                if (!point_in_oval(i, j, x0, y0, radiusX,radiusY))
                    mpixels[width * j + i] = 0;
            }
        }
        bmp.setPixels(mpixels, 0, bmp.getWidth(), 0, 0,
                bmp.getWidth(), bmp.getHeight());
    }

    /**
     * 圆之外的像素设置为透明
     *
     * @param bmp
     * @param x0       圆心x
     * @param y0       圆心y
     * @param radius   半径
     */
    public static void clear_bitmap_pixels_by_circle(Bitmap bmp, float x0, float y0,
                                                     float radius) {

        int[] mpixels = new int[bmp.getWidth() * bmp.getHeight()];
        int width = bmp.getWidth();
        int height = bmp.getHeight();
        bmp.getPixels(mpixels, 0, bmp.getWidth(), 0, 0,
                bmp.getWidth(), bmp.getHeight());
        //此区域之外的像素设置为透明
        for (int i = 0; i < width; i++) {
            for (int j = 0; j < height; j++) {
                if (!point_in_circle(i, j, x0, y0, radius))
                    mpixels[width * j + i] = 0;
            }
        }

        bmp.setPixels(mpixels, 0, bmp.getWidth(), 0, 0,
                bmp.getWidth(), bmp.getHeight());
    }

    /**
     * Edge length in pixels of each mosaic block; it is read on every do_mosaic call, so a change
     * affects later calls.
     */
    public static int mosaic_grid = 8;

    /**
     * 选取起始点作为马赛克的参考点
     *
     * @param bmp
     * @param x
     * @param y
     * @param width
     * @param height
     */
    public static Bitmap do_mosaic(Bitmap bmp, int x, int y,
                                   int width, int height) {
        // Each mgrid-sized block inside the rectangle at (x,y) takes the colour of its top-left
        // pixel, and writes outside the bitmap are skipped. For example, with mgrid 8, pixel (x,y)
        // paints x..x+7 by y..y+7. The bitmap is edited in place and also returned.
        int mgrid = mosaic_grid;
        int new_mWidth = bmp.getWidth();
        int[] mpixels = new int[bmp.getWidth() * bmp.getHeight()];
        bmp.getPixels(mpixels, 0, bmp.getWidth(), 0, 0,
                bmp.getWidth(), bmp.getHeight());
        //源bmp
        for (int i = 0; i < width; i = i + mgrid) {
            for (int j = 0; j < height; j = j + mgrid) {
                // This read has no bounds check, so each block start (x+i, y+j) must lie inside
                // the bitmap.
                int pix = mpixels[(j + y) * new_mWidth + i + x];
                //对bmp像素进一步处理
                for (int m = 0; m < mgrid; m++) {
                    for (int n = 0; n < mgrid; n++) {
                        int mi = i + m + x;
                        int mj = j + n + y;
                        if (mi < bmp.getWidth()
                                && mj < bmp.getHeight() && mi >= 0 && mj >= 0) {
                            mpixels[mj * new_mWidth + mi] = pix;
                        }
                    }
                }
            }
        }
        bmp.setPixels(mpixels, 0, bmp.getWidth(), 0, 0,
                bmp.getWidth(), bmp.getHeight());
        return bmp;
    }

    /**
     * 判断给定的坐标点是否在圆内
     *
     * @param x1
     * @param y1
     * @param x0
     * @param y0
     * @param radius
     * @return true or false
     */
    public static boolean point_in_circle(float x1, float y1,
                                          float x0, float y0,
                                          float radius) {
        // Compares squared distance with squared radius, so no square root is needed; points on
        // the edge count as inside.
        float tmp1 = (x1 - x0) * (x1 - x0);
        float tmp2 = (y1 - y0) * (y1 - y0);
        tmp1 = tmp1 + tmp2;
        tmp2 = radius * radius;
        if (tmp1 <= tmp2) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean point_in_oval(float x1, float y1,
                                        float x0, float y0,
                                        float radiusX,float radiusY){
        // With centre (0,0) and radii 4 and 2, point (2,1) gives 0.25+0.25 = 0.5, which is inside.
        return ((x1 - x0) * (x1 - x0)/(radiusX * radiusX) +
                (y1 - y0) * (y1 - y0)/(radiusY * radiusY)) <= 1;
    }

}
