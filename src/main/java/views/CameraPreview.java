/*
 * Opens the shared camera when built, then starts and stops its preview as the surface comes and
 * goes. All camera state lives in the CameraController singleton. The view's width follows the
 * preview's aspect ratio at the height it is given, and it sits centred in a FrameLayout parent
 * that it fills.
 */
package views;

import android.content.Context;
import android.hardware.Camera;
import android.util.Log;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import camera.CameraController;

import java.io.IOException;

/**
 * Shows the camera's preview, centred at the preview's ratio. Creating it opens the camera; ready
 * tells whether that worked. The preview runs while the surface exists.
 */
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {
   public boolean ready;

   public CameraPreview(Context context, String[] flashTexts, String[] autoFocusTexts) {
      super(context);
      try {
         CameraController.getInstance().openCamera(context, flashTexts, autoFocusTexts);
         this.ready = true;
      } catch (Exception e) {
         Log.w("CameraPreview", "The camera cannot be opened", e);
      }

      this.setLayoutParams(new FrameLayout.LayoutParams(-1, -1, Gravity.CENTER));
      this.getHolder().addCallback(this);
   }

   @Override
   protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
      Camera.Size size = CameraController.getInstance().previewSize;
      int height = MeasureSpec.getSize(heightMeasureSpec);
      // Keeps the preview's ratio at the offered height; for example, height 1080 with a 1920x1080
      // preview gives width 1920. Multiplying before dividing keeps the integer result exact.
      this.setMeasuredDimension(height * size.width / size.height, height);
   }

   @Override
   public void surfaceCreated(SurfaceHolder holder) {
      CameraController controller = CameraController.getInstance();
      // Starts only when the camera opened and no preview runs yet. Setting previewing stops a
      // later surfaceCreated from starting it again.
      if (controller.camera != null && !controller.previewing) {
         try {
            controller.camera.setPreviewDisplay(holder);
         } catch (IOException e) {
            Log.w("CameraPreview", "No preview display", e);
         }

         controller.camera.startPreview();
         controller.previewing = true;
      }

   }

   @Override
   public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
   }

   @Override
   public void surfaceDestroyed(SurfaceHolder holder) {
      // Stopping is left to the controller, which owns the camera and the previewing flag.
      CameraController.getInstance().stopPreview();
   }
}
