/*
 * Checks four editor rules under Robolectric: the undo history cap, the point-in-polygon test, the
 * mosaic block fill, and where an image is saved before Android 10. Each test builds its own
 * ARGB_8888 bitmaps with the helper below. The mosaic test sets the shared static
 * Image_tool.mosaic_grid before calling do_mosaic, so that value stays set for any later code in
 * the same run.
 */
package com.rennonix.image_cut;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.net.Uri;

import com.rennonix.API.CapturePhotoUtils;
import com.rennonix.API.Image_tool;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {
    /**
     * Returns a blank bitmap whose width doubles as a tag, so a test can tell which bitmap an undo
     * entry holds.
     */
    private static Bitmap bitmap(int width, int height) {
        return Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    }

    @Test
    public void undoKeepsAtMostNineAndDropsTheOldestFirst() {
        Undo_Manager undo = new Undo_Manager();
        // Adds ten bitmaps with widths 1 to 10, in that order.
        for (int i = 1; i <= 10; i++)
            undo.add_undo(bitmap(i, 1));
        assertEquals(9, undo.undo_list.size());
        // The width-1 bitmap, the first added, is the one evicted.
        assertEquals(2, undo.undo_list.get(0).img.getWidth());
        assertEquals(10, undo.get_last().img.getWidth());
        // After pop the last entry is width 9, so pop removes the newest entry.
        undo.pop();
        assertEquals(9, undo.get_last().img.getWidth());
    }

    @Test
    public void pointInPolygonCountsEdgeCrossings() {
        List<PointF> square = Arrays.asList(new PointF(0, 0), new PointF(10, 0), new PointF(10, 10), new PointF(0, 10));
        assertTrue(Image_tool.pointInPolygon(square, new PointF(5, 5)));
        // This point lies near the left edge but still inside.
        assertTrue(Image_tool.pointInPolygon(square, new PointF(0.5f, 9)));
        assertFalse(Image_tool.pointInPolygon(square, new PointF(11, 5)));
        assertFalse(Image_tool.pointInPolygon(square, new PointF(5, -1)));
        List<PointF> diamond = Arrays.asList(new PointF(5, 0), new PointF(10, 5), new PointF(5, 10), new PointF(1, 5));
        // This point is inside the diamond's bounding box but outside the edge from (1,5) to
        // (5,0), which at y=1.5 runs through x=3.8.
        assertFalse(Image_tool.pointInPolygon(diamond, new PointF(1.5f, 1.5f)));
        assertTrue(Image_tool.pointInPolygon(diamond, new PointF(5, 8)));
    }

    @Test
    public void mosaicPaintsEachGridBlockWithItsTopLeftPixel() {
        Bitmap b = bitmap(12, 12);
        for (int y = 0; y < 12; y++)
            for (int x = 0; x < 12; x++)
                b.setPixel(x, y, 0xff000000 | (x << 8) | y);
        Image_tool.mosaic_grid = 8;
        Image_tool.do_mosaic(b, 2, 2, 10, 10);
        // With a grid of 8 from (2,2), the first block spans x and y from 2 to 9 and takes (2,2)'s
        // colour; the next block starts at x=10 and takes (10,2)'s colour.
        assertEquals(0xff000202, b.getPixel(9, 9));
        assertEquals(0xff000a02, b.getPixel(11, 9));
        assertEquals(0xff000a0a, b.getPixel(10, 11));
        // (1,1) lies outside the region, so it keeps its own colour.
        assertEquals(0xff000101, b.getPixel(1, 1));
    }

    @Test
    public void beforeAndroid10TheImageIsAFileInThePublicPicturesFolder() throws Exception {
        String uri = CapturePhotoUtils.write_to_picture(bitmap(30, 20), "edit_image_1", RuntimeEnvironment.getApplication(), 0);
        File file = new File(Uri.parse(uri).getPath());
        assertEquals("edit_image_1.png", file.getName());
        assertEquals("image_cut", file.getParentFile().getName());
        // Decoding the file shows a real image was written at the original 30-pixel width.
        assertEquals(30, BitmapFactory.decodeFile(file.getPath()).getWidth());
    }
}
