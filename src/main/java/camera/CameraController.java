/*
 * Manages the back camera through the android.hardware.Camera API as a lazily created singleton.
 * openCamera opens the camera and, only on the first open, reads the supported options into index
 * fields: flash position, zoom, shifted brightness and sizes. applyParameters then writes the
 * current choices back, so later opens keep them. takePicture saves a JPEG to internal storage and
 * reports through a Handler message, and autofocus completion is reported the same way through
 * autoFocusHandler. closeCamera releases the camera.
 */
package camera;

import android.content.Context;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;

import geometry.ScreenSize;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * The one back camera of the device and the option values chosen for it. Each value is an index
 * from 0 to its maximum; applyParameters writes them all to the camera's parameters.
 */
public final class CameraController {
   // The order of the flash option texts.
   public static final List<String> FLASH_MODES = Arrays.asList(Camera.Parameters.FLASH_MODE_OFF, Camera.Parameters.FLASH_MODE_AUTO, Camera.Parameters.FLASH_MODE_ON, Camera.Parameters.FLASH_MODE_TORCH, Camera.Parameters.FLASH_MODE_RED_EYE);
   /**
    * Holds the singleton, so option values read once survive across openCamera calls.
    */
   public static CameraController instance;
   /**
    * Null until openCamera succeeds, and null again after closeCamera.
    */
   public Camera camera;
   public boolean previewing;
   public File pictureDir;
   public ScreenSize screenSize;
   public String[] flashTexts;
   public String[] autoFocusTexts;
   /**
    * readParameters sets this, and isWideRatio unboxes it, so isWideRatio must not be called
    * before the first openCamera.
    */
   public Boolean wideRatio;
   /**
    * Null until readParameters has run; openCamera uses this to read the options only once.
    */
   public Camera.Size previewSize;
   public Camera.Size pictureSize;
   /**
    * Null when the camera offers no 16:9 preview size.
    */
   public Camera.Size widePreviewSize;
   public Camera.Size widePictureSize;
   public Camera.Size standardPreviewSize;
   public Camera.Size standardPictureSize;
   public List<Camera.Size> widePictureSizes;
   public List<Camera.Size> standardPictureSizes;
   /**
    * Position of pictureSize in the ascending standard size list, or -1 when it is not there.
    */
   public int resolutionIndex;
   // the supported ones of FLASH_MODES, in that order
   public List<String> flashModes;
   /**
    * Indexes flashModes, not FLASH_MODES.
    */
   public int flashMode;
   public boolean flashSupported;
   public boolean autoFocusSupported;
   public boolean autoFocusEnabled;
   public boolean zoomSupported;
   public int zoom;
   public int maxZoom;
   public boolean brightnessSupported;
   // exposure compensation minus its minimum
   public int brightness;
   /**
    * Brightness ranges from 0 to this value. For example, minimum -3 and maximum 3 give 0 to 6,
    * where 3 means compensation 0.
    */
   public int maxBrightness;
   public int minExposure;
   public Handler autoFocusHandler;
   /**
    * The what code sent to autoFocusHandler when a focus attempt ends.
    */
   public int autoFocusMessage;
   public final Camera.AutoFocusCallback autoFocusCallback = new Camera.AutoFocusCallback() {
      @Override
      public void onAutoFocus(boolean success, Camera focusedCamera) {
         // The message carries no success flag, so the receiver only learns that focusing ended;
         // autoFocusHandler must be set before autofocus runs.
         CameraController.this.autoFocusHandler.sendEmptyMessage(CameraController.this.autoFocusMessage);
      }
   };

   public static CameraController getInstance() {
      if (instance == null) {
         instance = new CameraController();
      }

      return instance;
   }

   /**
    * Opens the camera and applies the option values, read from the camera at the first open and
    * kept for the later ones. Null texts keep the earlier ones. Throws when there is no camera.
    */
   public void openCamera(Context context, String[] flashTexts, String[] autoFocusTexts) {
      if (flashTexts != null) {
         this.flashTexts = flashTexts;
      }

      if (autoFocusTexts != null) {
         this.autoFocusTexts = autoFocusTexts;
      }

      // Pictures go to the app's internal files directory, taken afresh on each open.
      this.pictureDir = context.getFilesDir();
      DisplayMetrics metrics = context.getResources().getDisplayMetrics();
      // Pixel size in the current orientation, captured on each open.
      this.screenSize = new ScreenSize(metrics.widthPixels, metrics.heightPixels);
      // Camera.open() gives null on a device without a back-facing camera.
      this.camera = Camera.getNumberOfCameras() > 0 ? Camera.open() : null;
      if (this.camera == null) {
         // Thrown before any option is read, so values from an earlier open remain.
         throw new RuntimeException("No camera");
      }

      // previewSize doubles as the "options read" flag. After the first open it is set, so the
      // user's choices survive later opens instead of being reset to the camera's defaults.
      if (this.previewSize == null) {
         this.readParameters(this.camera.getParameters());
      }

      // A freshly opened Camera starts with its own defaults, so the kept choices are written back
      // here.
      this.applyParameters();
   }

   public void readParameters(Camera.Parameters parameters) {
      // Rebuilt on each read, so no modes from a previous read remain.
      this.flashModes = new ArrayList<String>();
      List<String> supportedFlashModes = parameters.getSupportedFlashModes();
      for (String mode : FLASH_MODES) {
         // getSupportedFlashModes returns null on cameras without flash, which leaves the list
         // empty.
         if (supportedFlashModes != null && supportedFlashModes.contains(mode)) {
            this.flashModes.add(mode);
         }
      }

      // A real choice needs more than one mode, so a camera that offers only off counts as having
      // no flash.
      this.flashSupported = this.flashModes.size() > 1;
      // indexOf gives -1 when the current mode is not listed, and max turns that into 0. Supported
      // off, auto and torch with current auto give flashModes [off, auto, torch] and flashMode 1.
      this.flashMode = Math.max(0, this.flashModes.indexOf(parameters.getFlashMode()));
      this.autoFocusSupported = parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_AUTO);
      this.autoFocusEnabled = this.autoFocusSupported;
      this.zoomSupported = parameters.isZoomSupported();
      this.zoom = parameters.getZoom();
      this.maxZoom = parameters.getMaxZoom();
      this.minExposure = parameters.getMinExposureCompensation();
      // Brightness is shifted to start at 0: minimum -2, maximum 2 and current 0 give
      // maxBrightness 4 and brightness 2.
      this.maxBrightness = parameters.getMaxExposureCompensation() - this.minExposure;
      this.brightness = parameters.getExposureCompensation() - this.minExposure;
      // A range of 0, where minimum equals maximum, means the camera has no exposure compensation.
      this.brightnessSupported = this.maxBrightness > 0;
      // Standard is 4:3 and wide 16:9; the largest size of each is taken.
      this.standardPictureSizes = sizes(parameters.getSupportedPictureSizes(), 4, 3);
      this.widePictureSizes = sizes(parameters.getSupportedPictureSizes(), 16, 9);
      this.standardPictureSize = largest(this.standardPictureSizes);
      this.widePictureSize = largest(this.widePictureSizes);
      this.standardPreviewSize = largest(sizes(parameters.getSupportedPreviewSizes(), 4, 3));
      this.widePreviewSize = largest(sizes(parameters.getSupportedPreviewSizes(), 16, 9));
      // Each first read starts in 4:3 at the largest sizes.
      this.wideRatio = false;
      this.previewSize = this.standardPreviewSize;
      this.pictureSize = this.standardPictureSize;
      // pictureSize is the last standard size, so with four 4:3 sizes the index is 3; with none,
      // indexOf(null) gives -1.
      this.resolutionIndex = this.findResolutionIndex(this.standardPictureSizes);
   }

   /** The sizes of the ratio width:height, smallest first. */
   public static List<Camera.Size> sizes(List<Camera.Size> all, int width, int height) {
      List<Camera.Size> sizes = new ArrayList<Camera.Size>();
      for (Camera.Size size : all) {
         // Cross-multiplying avoids rounding. 1920x1080 matches 16:9 because 1920*9 and 1080*16
         // are both 17280, while 1920x1088 gives 17408 and does not match.
         if (size.width * height == size.height * width) {
            sizes.add(size);
         }
      }

      // Sorted by pixel count, so largest can take the last element.
      Collections.sort(sizes, (a, b) -> a.width * a.height - b.width * b.height);
      return sizes;
   }

   public static Camera.Size largest(List<Camera.Size> sizes) {
      // Null when no size has the ratio.
      return sizes.isEmpty() ? null : sizes.get(sizes.size() - 1);
   }

   public void applyParameters() {
      // Starts from the camera's current parameters, so settings not handled here are kept.
      Camera.Parameters parameters = this.camera.getParameters();
      // previewSize and pictureSize must be non-null, so the camera needs a size of the chosen
      // ratio.
      parameters.setPreviewSize(this.previewSize.width, this.previewSize.height);
      parameters.setPictureSize(this.pictureSize.width, this.pictureSize.height);
      if (this.flashSupported) {
         // flashMode indexes flashModes, which holds only modes the camera reported.
         parameters.setFlashMode(this.flashModes.get(this.flashMode));
      }

      // Without autofocus, infinity focus is requested. The mode is set only if the camera lists
      // it; otherwise the current mode stays.
      String focusMode = this.autoFocusEnabled ? Camera.Parameters.FOCUS_MODE_AUTO : Camera.Parameters.FOCUS_MODE_INFINITY;
      if (parameters.getSupportedFocusModes().contains(focusMode)) {
         parameters.setFocusMode(focusMode);
      }

      if (this.zoomSupported) {
         parameters.setZoom(this.zoom);
      }

      if (this.brightnessSupported) {
         // Shifts the 0-based brightness back to the camera's signed range: brightness 2 with
         // minimum -2 gives 0.
         parameters.setExposureCompensation(this.brightness + this.minExposure);
      }

      // The changes take effect only when written back; setParameters throws RuntimeException if
      // the camera rejects a value.
      this.camera.setParameters(parameters);
   }

   public void closeCamera() {
      if (this.camera != null) {
         // Releasing lets other apps open the camera, and clearing the field makes a second call
         // do nothing.
         this.camera.release();
         this.camera = null;
      }

   }

   public void stopPreview() {
      // Skips the call when no camera is open or no preview runs; the flag is cleared either way.
      if (this.camera != null && this.previewing) {
         this.camera.stopPreview();
      }

      this.previewing = false;
   }

   /**
    * Takes the picture and saves the JPEG in the app's files directory, then sends handler the
    * message what with the image id and file name, or with the error flag when no picture came or
    * it could not be saved.
    */
   public void takePicture(final Handler handler, final int what) {
      // The camera must be open. Only the JPEG callback is given, with no shutter or raw callback,
      // and it runs asynchronously after this returns.
      this.camera.takePicture(null, null, new Camera.PictureCallback() {
         @Override
         public void onPictureTaken(byte[] data, Camera pictureCamera) {
            Bundle bundle = new Bundle();
            // A random UUID names the file, so each picture gets a new file.
            String id = UUID.randomUUID().toString();
            File file = new File(CameraController.this.pictureDir, id + ".jpg");
            try {
               // Empty data counts as a failure and takes the same error path as a failed write.
               if (data == null || data.length == 0) {
                  throw new IOException("No picture data");
               }

               FileOutputStream out = new FileOutputStream(file);
               try {
                  out.write(data);
               } finally {
                  out.close();
               }

               bundle.putString("ImageDataID", id);
               bundle.putString("ImageDataFileName", file.getAbsolutePath());
            } catch (IOException e) {
               // On failure the bundle holds only the error flag, with no id and no file name.
               bundle.putBoolean("ImageDataError", true);
            }

            Message message = handler.obtainMessage(what);
            message.setData(bundle);
            // Exactly one message is sent per picture, whether it succeeded or failed.
            handler.sendMessage(message);
         }
      });
   }

   public int findResolutionIndex(List<Camera.Size> sizes) {
      // Camera.Size.equals compares width and height, so an equal size found in the list counts;
      // otherwise the result is -1.
      return sizes.indexOf(this.pictureSize);
   }

   public boolean isWideRatio() {
      return this.wideRatio;
   }

   public void setAutoFocusEnabled(boolean enabled) {
      // Takes effect immediately, so the camera must be open.
      this.autoFocusEnabled = enabled;
      this.applyParameters();
   }

   public boolean canSwitchRatio() {
      // False when the camera has no 16:9 preview size or no 16:9 picture size.
      return this.widePreviewSize != null && this.widePictureSize != null;
   }

   public ScreenSize getScreenSize() {
      return this.screenSize;
   }
}
