/*
 * Draws a rectangle outline whose width follows the camera preview's aspect ratio at the view's
 * full height, centred across the view. The flags only change what the next onDraw paints.
 */
package com.zenlaro.client.android.ui.multimedia.camera;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.View;

import camera.CameraController;

/**
 * The viewfinder frame over the preview, at the current preview ratio. It is drawn in capture
 * mode (no menu open), red while a picture is taken.
 */
public class CameraSurfaceBorder extends View {
   public boolean capturing;
   public boolean captureMode = true;
   public final Paint paint = new Paint();

   public CameraSurfaceBorder(Context context, AttributeSet attrs) {
      super(context, attrs);
      this.paint.setStyle(Paint.Style.STROKE);
      this.paint.setStrokeWidth(4f);
   }

   public void setCapturing(boolean capturing) {
      this.capturing = capturing;
   }

   public void setCaptureMode(boolean captureMode) {
      this.captureMode = captureMode;
   }

   @Override
   protected void onDraw(Canvas canvas) {
      Camera.Size size = CameraController.getInstance().previewSize;
      if (!this.captureMode || size == null) {
         return;
      }

      int height = this.getHeight();
      // Multiplying before dividing keeps precision: a 1280x720 preview in a view 600 px high
      // gives 600*1280/720 = 1066 px, and a view 1200 px wide gives left = (1200-1066)/2 = 67.
      int width = height * size.width / size.height;
      int left = (this.getWidth() - width) / 2;
      this.paint.setColor(this.capturing ? Color.RED : Color.WHITE);
      // The outline is inset by 8 px on every side of that area.
      canvas.drawRect(left + 8, 8, left + width - 8, height - 8, this.paint);
   }
}
