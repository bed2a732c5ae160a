/*
 * Draws one fixed string as a Drawable, sized to the text's measured bounds. The Paint is set up
 * and the bounds are measured once, in the constructor. Alpha and the color filter are stored in
 * fields and applied to the paint on each draw.
 */
package com.galnotra.sdk;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public class TextDrawable extends Drawable {
   public int alpha;
   public ColorFilter colorFilter;
   public Paint paint;
   public String text;
   public Rect textBounds = new Rect();
   public float textSize;
   public int textColor;

   public TextDrawable(String text, float textSize, int textColor) {
      this.text = text;
      this.textSize = textSize;
      this.textColor = textColor;
      this.alpha = 255;
      this.paint = new Paint();
      this.paint.setTextSize(this.textSize);
      this.paint.setColor(this.textColor);
      this.paint.setAntiAlias(true);
      this.paint.setStyle(Paint.Style.FILL);
      this.paint.setTextAlign(Paint.Align.LEFT);
      // The bounds are measured only here, so later changes to the text or textSize fields update
      // neither the bounds nor the paint. A null text throws at length().
      this.paint.getTextBounds(this.text, 0, this.text.length(), this.textBounds);
   }

   @Override
   public void draw(Canvas canvas) {
      if(canvas != null) {
         Rect bounds = this.getBounds();
         int saveCount = canvas.save();
         // Translating to the top-left corner of the drawable's bounds lets the text be drawn at
         // local coordinates.
         canvas.translate(bounds.left, bounds.top);
         this.paint.setAlpha(this.alpha);
         this.paint.setColorFilter(this.colorFilter);
         // The baseline sits at minus the text bounds' top. With bounds top -20 and bottom 5 it
         // is at y 20, so the glyphs span y 0 to 25 below the translated origin.
         canvas.drawText(this.text, 0.0F, -this.textBounds.top, this.paint);
         canvas.restoreToCount(saveCount);
      }

   }

   @Override
   public int getAlpha() {
      return this.alpha;
   }

   @Override
   public int getIntrinsicHeight() {
      Rect bounds = this.textBounds;
      // textBounds is assigned when it is declared, so the fallback to the superclass applies only
      // if the field is later set to null.
      return bounds == null?super.getIntrinsicHeight():bounds.height();
   }

   @Override
   public int getIntrinsicWidth() {
      Rect bounds = this.textBounds;
      return bounds == null?super.getIntrinsicWidth():bounds.width();
   }

   @Override
   public int getOpacity() {
      return 0;
   }

   @Override
   public void setAlpha(int alpha) {
      // The value is stored without clamping and reaches the paint only at the next draw, which
      // invalidateSelf requests.
      this.alpha = alpha;
      this.invalidateSelf();
   }

   @Override
   public void setColorFilter(ColorFilter colorFilter) {
      this.colorFilter = colorFilter;
      this.invalidateSelf();
   }
}
