/*
 * Draws a bitmap clipped to an oval that fills the drawable's bounds, with a BitmapShader on an
 * anti-aliased paint supplying the pixels. onBoundsChange keeps the oval equal to the bounds, and
 * draw fills it. The intrinsic size is the bitmap's, so a 100 by 50 bitmap drawn at its natural
 * size gives an ellipse, not a circle.
 */
package com.quanorix.wareminderscheduler.preferences;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

public class CircleDrawable extends Drawable {

  private final Bitmap bitmap;
  private final RectF oval;
  private final Paint paint;
  private final int width;
  private final int height;

  public CircleDrawable(Bitmap bitmap)
  {
    // Must be non-null, since the shader and the size reads below dereference it.
    this.bitmap = bitmap;
    this.oval = new RectF();
    this.paint = new Paint();
    this.paint.setAntiAlias(true);
    this.paint.setDither(true);
    // The shader maps bitmap pixels at their own size from the canvas origin, without scaling;
    // CLAMP repeats the edge pixels wherever the oval reaches past the bitmap.
    this.paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
    this.width = this.bitmap.getWidth();
    this.height = this.bitmap.getHeight();
  }

  public void draw(Canvas canvas)
  {
    canvas.drawOval(this.oval, this.paint);
  }

  public int getIntrinsicHeight()
  {
    return this.height;
  }

  public int getIntrinsicWidth()
  {
    return this.width;
  }

  public int getOpacity()
  {
    // Translucent, since the area outside the oval is left transparent.
    return PixelFormat.TRANSLUCENT;
  }

  protected void onBoundsChange(Rect bounds)
  {
    super.onBoundsChange(bounds);
    this.oval.set(bounds);
  }

  public void setAlpha(int alpha)
  {
    // Skips invalidateSelf when the alpha is unchanged, which avoids a needless redraw.
    if (this.paint.getAlpha() != alpha)
    {
      this.paint.setAlpha(alpha);
      invalidateSelf();
    }
  }

  public void setColorFilter(ColorFilter colorFilter)
  {
    this.paint.setColorFilter(colorFilter);
  }

  @Override
  public void setDither(boolean dither) {
    this.paint.setDither(dither);
    invalidateSelf();
  }

  @Override
  public void setFilterBitmap(boolean filter) {
    this.paint.setFilterBitmap(filter);
    invalidateSelf();
  }
}
