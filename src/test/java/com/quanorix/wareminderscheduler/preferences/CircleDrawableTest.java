/*
 * Checks that `CircleDrawable` clips a square bitmap to its inscribed circle. The native graphics
 * mode makes the canvas draw real pixels.
 */
package com.quanorix.wareminderscheduler.preferences;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CircleDrawableTest {

    @Test
    public void drawsTheBitmapAsACircleWithClearCorners() {
        Bitmap photo = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        CircleDrawable circle = new CircleDrawable(photo);
        circle.setBounds(0, 0, 40, 40);
        Bitmap out = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        circle.draw(new Canvas(out));

        assertEquals(Color.RED, out.getPixel(20, 20));
        // (20,2) lies 18 pixels from the centre, inside the radius of 20, so it is red. (0,0) and
        // (39,39) lie about 28 pixels out, so they stay transparent.
        assertEquals(Color.RED, out.getPixel(20, 2));
        assertEquals(Color.TRANSPARENT, out.getPixel(0, 0));
        assertEquals(Color.TRANSPARENT, out.getPixel(39, 39));
    }
}
