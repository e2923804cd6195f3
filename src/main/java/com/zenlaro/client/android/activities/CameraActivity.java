/*
 * Runs a full-screen camera screen that previews, lets the user change flash, focus, zoom,
 * brightness, resolution and aspect ratio, takes one picture and returns its id to the caller.
 * onCreate sizes a left button bar, a transparent center spacer and a right capture bar around the
 * preview, then registers orientation sensors that call onPortrait and onLandscape to rotate the
 * button icons. A click either opens an OptionsView menu, which a two-second timer closes, or
 * starts a capture that hides all buttons. The picture result comes back as a message to the
 * shared handler, which finishes with RESULT_OK or restores the buttons. Pausing closes the camera
 * and resuming reopens it; any failure to set up or reopen finishes with RESULT_CANCELED and an
 * error extra.
 */
package com.zenlaro.client.android.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;

import camera.CameraController;

import com.movilitas.zenlaro.client.android.planon.mobile.production.app.R;
import com.zenlaro.client.android.ui.multimedia.camera.CameraSurfaceBorder;

import geometry.ScreenSize;
import geometry.SizeUtils;

import images.ImageLoader;

import sensors.OrientationListener;
import sensors.OrientationSensor;

import timing.HandlerTimerTask;

import util.BitUtils;

import views.CameraPreview;
import views.OptionsView;

import java.util.Timer;

/**
 * Acts as its own click, touch and orientation listener, so every button and the sensor callbacks
 * share the fields below.
 */
public final class CameraActivity extends Activity implements View.OnClickListener, View.OnTouchListener, OrientationListener {
   public FrameLayout mainFrame;
   // 1 = landscape, 2 = portrait
   public int orientation = 1;
   public DisplayMetrics displayMetrics;
   /**
    * Width of the flash icon in pixels, read in onCreate; the side bars are never made narrower
    * than this so an icon always fits.
    */
   public int minMargin;
   public int overlayColor;
   public LinearLayout buttonsView;
   /**
    * Screen size from the camera controller; its height sets the bar heights and the options panel
    * size.
    */
   public ScreenSize screenSize;
   public LinearLayout leftButtonBar;
   public ScreenSize leftBarSize;
   public LinearLayout flashButton;
   public LinearLayout autoFocusButton;
   public LinearLayout zoomButton;
   public LinearLayout brightnessButton;
   public LinearLayout resolutionButton;
   public LinearLayout switchRatioButton;
   public LinearLayout rightButtonBar;
   public ScreenSize rightBarSize;
   public LinearLayout captureButton;
   /**
    * Whatever width the two side bars leave over, at full screen height.
    */
   public ScreenSize centerSize;
   public LinearLayout centerSpacer;
   public ImageView flashButtonImage;
   public ImageView autoFocusButtonImage;
   public ImageView zoomButtonImage;
   public ImageView brightnessImage;
   public ImageView resolutionImage;
   public ImageView switchRatioButtonImage;
   public ImageView captureButtonImage;
   public Camera.Size previewSize;
   public CameraPreview cameraPreview;
   /**
    * True from a capture click until the image_data message arrives; a second capture click is
    * ignored while it is set.
    */
   public boolean capturing;
   /**
    * The options menu being shown, or null when none is open; clearOptionsView hides it and sets
    * it back to null.
    */
   public OptionsView optionsMenu;
   /**
    * Container the options menu is placed in; a click on the container itself closes the menu.
    */
   public LinearLayout optionsView;
   public HandlerTimerTask captureTimeoutTask;
   /**
    * A new Timer is made for each options menu, because a cancelled java.util.Timer cannot
    * schedule again.
    */
   public Timer timer;
   /**
    * Set in onPause so onResume reopens the camera only after a real pause and not on the first
    * resume after onCreate.
    */
   public boolean wasPaused;
   public String imageDataId;
   public String imageFileName;
   /**
    * Set from the orientation when the picture arrives and passed to the caller as the rotate
    * extra.
    */
   public boolean rotateImage;
   public int optionsSize;
   public CameraController cameraController;
   public CameraSurfaceBorder viewfinder;
   public String flashText;
   public String autoFocusText;
   public String zoomText;
   public String brightnessText;
   public String resolutionText;
   public String[] flashOptionTexts;
   public String[] autoFocusOptionTexts;
   /**
    * Whether an accelerometer or a magnetic field sensor was found; onDestroy unregisters only
    * when this is true.
    */
   public boolean hasSensors;
   public OrientationSensor orientationSensor;
   public boolean rotationFixed;
   /**
    * Handler created without a Looper argument, so it is bound to the thread that builds the
    * activity and its handleMessage runs there. That lets the timeout task and the camera
    * callbacks reach it and still change views safely. Three message ids are handled:
    * camera_options_timeout closes the menu, auto_focus goes on to take the picture, and
    * image_data delivers the result.
    */
   public final Handler handler = new Handler() {
      @Override
      public void handleMessage(Message message) {
         if (message.what == R.id.camera_options_timeout) {
            CameraActivity.this.clearOptionsView();
         } else if (message.what == R.id.auto_focus) {
            // Autofocus has finished, so the picture is taken now and the camera will answer with
            // image_data on this same handler.
            CameraActivity.this.cameraController.takePicture(CameraActivity.this.handler, R.id.image_data);
         } else if (message.what == R.id.image_data) {
            Bundle data = message.getData();
            CameraActivity.this.imageDataId = data.getString("ImageDataID");
            // The orientation is read when the data arrives, not when the button was pressed, so
            // turning the device during capture changes the rotate flag.
            CameraActivity.this.rotateImage = BitUtils.matches(CameraActivity.this.orientation, 2);
            CameraActivity.this.imageFileName = data.getString("ImageDataFileName");
            CameraActivity.this.capturing = false;
            CameraActivity.this.viewfinder.setCapturing(false);
            CameraActivity.this.viewfinder.setCaptureMode(false);
            CameraActivity.this.viewfinder.invalidate();
            // A result is returned only when no error flag is set and an image id arrived.
            // Otherwise the activity stays open with the capture flags already cleared and the
            // buttons back in their bars.
            if (!data.getBoolean("ImageDataError", false) && CameraActivity.this.imageDataId != null) {
               Intent intent = new Intent();
               intent.putExtra("imageData", CameraActivity.this.imageDataId);
               intent.putExtra("rotate", CameraActivity.this.rotateImage);
               intent.putExtra("imageFileName", CameraActivity.this.imageFileName);
               CameraActivity.this.setResult(RESULT_OK, intent);
               CameraActivity.this.finish();
            } else {
               // onClick removed every button from both bars at capture start, so they are put
               // back here. Unsupported buttons were set to null in onCreate and are skipped,
               // which keeps the original left-bar order without gaps.
               for (View button : new View[]{CameraActivity.this.flashButton, CameraActivity.this.autoFocusButton, CameraActivity.this.zoomButton,
                     CameraActivity.this.brightnessButton, CameraActivity.this.resolutionButton, CameraActivity.this.switchRatioButton}) {
                  if (button != null) {
                     CameraActivity.this.leftButtonBar.addView(button);
                  }
               }
               CameraActivity.this.rightButtonBar.addView(CameraActivity.this.captureButton);
            }
         }

      }
   };

   @Override
   public void onPortrait() {
      // Acts only on a change, so repeated portrait reports from the sensor do not restart the
      // animation; the animation is started before orientation is updated.
      if (!BitUtils.matches(this.orientation, 2)) {
         this.animateRotateButtons(2);
         this.orientation = 2;
         // An open options menu is switched to the new layout as well, so it turns with the
         // buttons.
         if (this.optionsMenu != null) {
            this.optionsMenu.showPortrait();
         }
      }

   }

   @Override
   public void onLandscape() {
      // Mirror of onPortrait for landscape: animates back, then stores orientation 1.
      if (!BitUtils.matches(this.orientation, 1)) {
         this.animateRotateButtons(1);
         this.orientation = 1;
         if (this.optionsMenu != null) {
            this.optionsMenu.showLandscape();
         }
      }

   }

   /**
    * Stops a pending options timeout. onClick calls this first, so an older timer can never close
    * a menu the user has just opened.
    */
   public void cancelTimers() {
      if (this.timer != null) {
         this.timer.cancel();
      }

      if (this.captureTimeoutTask != null) {
         this.captureTimeoutTask.cancel();
      }

   }

   /**
    * Closes the options menu if one is open and empties its container. It also sets the viewfinder
    * back to capture mode, which startOptionsTimeout had turned off while the menu was visible.
    */
   public void clearOptionsView() {
      if (this.optionsMenu != null) {
         this.optionsMenu.setVisibility(View.GONE);
         this.optionsMenu = null;
      }

      this.optionsView.removeAllViews();
      this.viewfinder.setCaptureMode(true);
   }

   /**
    * Mode 2 turns the icons with rotate_buttons and mode 1 turns them back with
    * rotate_buttons_back; any other mode does nothing. If the animation resource cannot be loaded,
    * the method returns without touching the icons.
    */
   public void animateRotateButtons(int mode) {
      Animation animation;
      if (BitUtils.matches(mode, 2)) {
         animation = AnimationUtils.loadAnimation(this, R.anim.rotate_buttons);
         if (animation == null) {
            return;
         }

         // One Animation object is shared by all icons, so they turn together at one linear speed
         // over 250 ms.
         animation.setInterpolator(new LinearInterpolator());
         animation.setDuration(250L);
         if (this.captureButtonImage != null) {
            this.captureButtonImage.startAnimation(animation);
         }

         if (this.flashButtonImage != null) {
            this.flashButtonImage.startAnimation(animation);
         }

         if (this.autoFocusButtonImage != null) {
            this.autoFocusButtonImage.startAnimation(animation);
         }

         if (this.zoomButtonImage != null) {
            this.zoomButtonImage.startAnimation(animation);
         }

         if (this.brightnessImage != null) {
            this.brightnessImage.startAnimation(animation);
         }

         if (this.resolutionImage != null) {
            this.resolutionImage.startAnimation(animation);
         }

         if (this.switchRatioButtonImage != null) {
            this.switchRatioButtonImage.startAnimation(animation);
         }
      } else if (BitUtils.matches(mode, 1)) {
         animation = AnimationUtils.loadAnimation(this, R.anim.rotate_buttons_back);
         if (animation == null) {
            return;
         }

         animation.setInterpolator(new LinearInterpolator());
         animation.setDuration(250L);
         if (this.captureButtonImage != null) {
            this.captureButtonImage.startAnimation(animation);
         }

         if (this.flashButtonImage != null) {
            this.flashButtonImage.startAnimation(animation);
         }

         if (this.autoFocusButtonImage != null) {
            this.autoFocusButtonImage.startAnimation(animation);
         }

         if (this.zoomButtonImage != null) {
            this.zoomButtonImage.startAnimation(animation);
         }

         if (this.brightnessImage != null) {
            this.brightnessImage.startAnimation(animation);
         }

         if (this.resolutionImage != null) {
            this.resolutionImage.startAnimation(animation);
         }

         if (this.switchRatioButtonImage != null) {
            this.switchRatioButtonImage.startAnimation(animation);
         }
      }

   }

   /**
    * Decodes the drawable into a new Bitmap on every call; onTouch calls this on each press and
    * release to swap between normal and pressed images.
    */
   public final void setButtonImage(ImageView view, int resId) {
      view.setImageBitmap(BitmapFactory.decodeResource(this.getResources(), resId));
   }

   /**
    * The viewfinder leaves capture mode while a menu is open. The task is built with the handler
    * and camera_options_timeout, the id whose handler branch calls clearOptionsView, and it is
    * scheduled 2000 ms from now. onClick cancels it on the next click and starts a fresh one.
    */
   public void startOptionsTimeout() {
      this.viewfinder.setCaptureMode(false);
      this.captureTimeoutTask = new HandlerTimerTask(this.handler, R.id.camera_options_timeout);
      this.timer = new Timer();
      this.timer.schedule(this.captureTimeoutTask, 2000L);
   }

   @Override
   public void onClick(View view) {
      // Any click first cancels the pending menu timeout, whichever button it was.
      this.cancelTimers();
      if (view.equals(this.captureButton)) {
         if (this.capturing) {
            return;
         }

         // Capture start: the menu is closed, the viewfinder is shown capturing, and both bars are
         // emptied so no setting can change mid-capture. The image_data branch of the handler puts
         // the buttons back only if the capture fails.
         this.clearOptionsView();
         this.capturing = true;
         this.viewfinder.setCapturing(true);
         this.viewfinder.setCaptureMode(true);
         this.viewfinder.invalidate();
         this.leftButtonBar.removeAllViews();
         this.rightButtonBar.removeAllViews();
         this.leftButtonBar.invalidate();
         this.rightButtonBar.invalidate();
         CameraController controller = this.cameraController;
         if (controller.autoFocusEnabled) {
            // Focus first; the picture is taken once the auto_focus message arrives
            Camera hardwareCamera = controller.camera;
            // The focus request is sent only when a camera exists and is previewing. The handler
            // and the auto_focus id are stored on the controller before autoFocus is called, so
            // the focus callback knows where to report.
            if (hardwareCamera != null && controller.previewing) {
               controller.autoFocusHandler = this.handler;
               controller.autoFocusMessage = R.id.auto_focus;
               hardwareCamera.autoFocus(controller.autoFocusCallback);
            }
         } else {
            // Without autofocus the picture is taken at once and the result comes straight back as
            // image_data.
            controller.takePicture(this.handler, R.id.image_data);
         }
      } else {
         if (view.equals(this.switchRatioButton)) {
            this.clearOptionsView();
            // The preview is stopped before the preview and picture sizes change and restarted
            // further down, once the new parameters are set.
            this.cameraController.stopPreview();
            CameraController controller = this.cameraController;
            // Toggle between the two preview/picture ratios
            if (controller.wideRatio = !controller.wideRatio) {
               controller.previewSize = controller.widePreviewSize;
               controller.pictureSize = controller.widePictureSize;
               controller.resolutionIndex = controller.findResolutionIndex(controller.widePictureSizes);
            } else {
               controller.previewSize = controller.standardPreviewSize;
               controller.pictureSize = controller.standardPictureSize;
               controller.resolutionIndex = controller.findResolutionIndex(controller.standardPictureSizes);
            }

            Camera.Parameters parameters = controller.camera.getParameters();
            Camera.Size newPreviewSize = controller.previewSize;
            parameters.setPreviewSize(newPreviewSize.width, newPreviewSize.height);
            Camera.Size newPictureSize = controller.pictureSize;
            parameters.setPictureSize(newPictureSize.width, newPictureSize.height);
            controller.camera.setParameters(parameters);
            // Wide ratio uses the translucent grey behind both bars and standard ratio uses solid
            // black, the same rule onCreate applies.
            if (this.cameraController.isWideRatio()) {
               this.leftButtonBar.setBackgroundColor(this.overlayColor);
               this.rightButtonBar.setBackgroundColor(this.overlayColor);
            } else {
               this.leftButtonBar.setBackgroundColor(Color.BLACK);
               this.rightButtonBar.setBackgroundColor(Color.BLACK);
            }

            this.viewfinder.invalidate();
            CameraController previewController = this.cameraController;
            SurfaceHolder holder = this.cameraPreview.getHolder();
            Camera hardwareCamera = previewController.camera;
            // The preview is restarted only if it is not already running. previewing is set to
            // true so later capture and autofocus checks see a live preview. An exception from
            // setPreviewDisplay is ignored and startPreview is called anyway.
            if (hardwareCamera != null && !previewController.previewing) {
               try {
                  hardwareCamera.setPreviewDisplay(holder);
               } catch (Exception e) {
               }

               previewController.camera.startPreview();
               previewController.previewing = true;
            }

            this.cameraPreview.forceLayout();
         } else if (view.equals(this.optionsView)) {
            this.clearOptionsView();
         } else if (view.equals(this.flashButton)) {
            // Each option menu is built the same way. The third OptionsView argument is the
            // highest index, count - 1 for list options, and the fourth is the current value. The
            // fifth is a distinct number from 0 to 4 for each button: flash 0, focus 1, zoom 2,
            // brightness 3, resolution 4.
            this.clearOptionsView();
            int flashMode = this.cameraController.flashMode;
            int flashModeCount = this.cameraController.flashModes.size();
            this.optionsMenu = new OptionsView(this, this.flashText, flashModeCount - 1, flashMode, 0, this.orientation);
            this.optionsMenu.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            this.optionsMenu.setOrientation(LinearLayout.VERTICAL);
            this.optionsMenu.setGravity(Gravity.CENTER);
            this.optionsView.removeAllViews();
            this.optionsView.addView(this.optionsMenu);
            this.optionsView.invalidate();
            this.startOptionsTimeout();
         } else if (view.equals(this.autoFocusButton)) {
            this.clearOptionsView();
            // The focus button flips autofocus at once, then shows a menu with the new state
            // selected. Enabled is index 0, which matches autoFocusOptionTexts[0], the On text,
            // and disabled is 1.
            this.cameraController.setAutoFocusEnabled(!this.cameraController.autoFocusEnabled);
            int selected = this.cameraController.autoFocusEnabled ? 0 : 1;
            this.optionsMenu = new OptionsView(this, this.autoFocusText, this.autoFocusOptionTexts.length - 1, selected, 1, this.orientation);
            this.optionsMenu.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            this.optionsMenu.setOrientation(LinearLayout.VERTICAL);
            this.optionsMenu.setGravity(Gravity.CENTER);
            this.optionsView.removeAllViews();
            this.optionsView.addView(this.optionsMenu);
            this.optionsView.invalidate();
            this.startOptionsTimeout();
         } else if (view.equals(this.zoomButton)) {
            this.clearOptionsView();
            int zoom = this.cameraController.zoom;
            int maxZoom = this.cameraController.maxZoom;
            // Zoom and brightness pass the controller's maximum itself as the top index, not a
            // count minus one, since they are ranges rather than lists.
            this.optionsMenu = new OptionsView(this, this.zoomText, maxZoom, zoom, 2, this.orientation);
            this.optionsMenu.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            this.optionsMenu.setOrientation(LinearLayout.VERTICAL);
            this.optionsMenu.setGravity(Gravity.CENTER);
            this.optionsView.removeAllViews();
            this.optionsView.addView(this.optionsMenu);
            this.optionsView.invalidate();
            this.startOptionsTimeout();
         } else if (view.equals(this.brightnessButton)) {
            this.clearOptionsView();
            int brightness = this.cameraController.brightness;
            int maxBrightness = this.cameraController.maxBrightness;
            this.optionsMenu = new OptionsView(this, this.brightnessText, maxBrightness, brightness, 3, this.orientation);
            this.optionsMenu.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            this.optionsMenu.setOrientation(LinearLayout.VERTICAL);
            this.optionsMenu.setGravity(Gravity.CENTER);
            this.optionsView.removeAllViews();
            this.optionsView.addView(this.optionsMenu);
            this.optionsView.invalidate();
            this.startOptionsTimeout();
         } else if (view.equals(this.resolutionButton)) {
            this.clearOptionsView();
            CameraController controller = this.cameraController;
            int resolutionIndex = controller.resolutionIndex;
            // The count comes from the size list for the current ratio, the same list the ratio
            // switch uses to find resolutionIndex. For example, 6 wide sizes give indices 0 to 5.
            int resolutionCount = (controller.wideRatio.booleanValue() ? controller.widePictureSizes : controller.standardPictureSizes).size();
            this.optionsMenu = new OptionsView(this, this.resolutionText, resolutionCount - 1, resolutionIndex, 4, this.orientation);
            this.optionsMenu.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            this.optionsMenu.setOrientation(LinearLayout.VERTICAL);
            this.optionsMenu.setGravity(Gravity.CENTER);
            this.optionsView.removeAllViews();
            this.optionsView.addView(this.optionsMenu);
            this.optionsView.invalidate();
            this.startOptionsTimeout();
         }
      }

   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      Window window = this.getWindow();
      // It must be requested before setContentView.
      this.requestWindowFeature(Window.FEATURE_NO_TITLE);
      // Keeps the screen on and hides the status bar while the camera is open.
      window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
      window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
      this.setContentView(R.layout.camera_activity);
      this.displayMetrics = new DisplayMetrics();
      Display display = this.getWindowManager().getDefaultDisplay();
      display.getMetrics(this.displayMetrics);
      int rotation = display.getRotation();
      // With the drawable width as minimum bar width, a bar can always hold its icons even when
      // the preview nearly fills the screen.
      this.minMargin = ImageLoader.getDrawableSize(this.getBaseContext(), R.drawable.co_flash).width;
      // Light grey with alpha 64 of 255, about 25 percent opaque. Used behind the bars in the wide
      // ratio.
      this.overlayColor = Color.argb(64, Color.red(Color.LTGRAY), Color.green(Color.LTGRAY), Color.blue(Color.LTGRAY));
      // rotationFixed is set when the device's natural orientation is landscape
      switch (rotation) {
         // Worked cases: a tablet at ROTATION_0 reporting 1280x800 is natural landscape, so
         // orientation 1 and rotationFixed. The same tablet at ROTATION_90 reports 800x1280,
         // taller than wide, so orientation 2 and also rotationFixed. A phone at ROTATION_0
         // reporting 720x1280 is simply portrait. Other rotation values leave orientation at its
         // default 1.
         case Surface.ROTATION_0:
         case Surface.ROTATION_180:
            if (this.displayMetrics.widthPixels > this.displayMetrics.heightPixels) {
               this.orientation = 1;
               this.rotationFixed = true;
            } else {
               this.orientation = 2;
            }
            break;
         case Surface.ROTATION_90:
         case Surface.ROTATION_270:
            if (this.displayMetrics.heightPixels > this.displayMetrics.widthPixels) {
               this.orientation = 2;
               this.rotationFixed = true;
            } else {
               this.orientation = 1;
            }
            break;
         default:
            break;
      }

      this.mainFrame = this.findViewById(R.id.CameraActivityMainFrameLayout);
      // The frame drops touches while another visible window covers this one, so a covering window
      // cannot pass clicks through to the camera buttons.
      this.mainFrame.setFilterTouchesWhenObscured(true);
      this.viewfinder = this.findViewById(R.id.CameraActivityViewfinderView);
      // Flash labels are stored by index in the order off, auto, on, torch, red-eye, and focus
      // labels as on then off. Each comes from an intent extra and is null if the caller did not
      // send it.
      this.flashOptionTexts = new String[5];
      this.flashOptionTexts[0] = this.getIntent().getStringExtra("cameraOptionsFlashOffText");
      this.flashOptionTexts[1] = this.getIntent().getStringExtra("cameraOptionsFlashAutoText");
      this.flashOptionTexts[2] = this.getIntent().getStringExtra("cameraOptionsFlashOnText");
      this.flashOptionTexts[3] = this.getIntent().getStringExtra("cameraOptionsFlashTorchText");
      this.flashOptionTexts[4] = this.getIntent().getStringExtra("cameraOptionsFlashRedEyeText");
      this.autoFocusOptionTexts = new String[2];
      this.autoFocusOptionTexts[0] = this.getIntent().getStringExtra("cameraOptionsAutoFocusOnText");
      this.autoFocusOptionTexts[1] = this.getIntent().getStringExtra("cameraOptionsAutoFocusOffText");
      this.cameraPreview = new CameraPreview(this, this.flashOptionTexts, this.autoFocusOptionTexts);
      // When the preview could not be prepared, the activity finishes with error true. The else
      // branch keeps the rest of setup from running, and the fields it would set stay null.
      if (!this.cameraPreview.ready) {
         Intent intent = new Intent();
         intent.putExtra("error", true);
         this.setResult(RESULT_CANCELED, intent);
         this.finish();
      } else {
         this.cameraController = CameraController.getInstance();
         this.mainFrame.addView(this.cameraPreview, 0);
         this.screenSize = this.cameraController.getScreenSize();
         this.previewSize = this.cameraController.previewSize;
         int previewWidth = this.previewSize.width;
         this.buttonsView = this.findViewById(R.id.CameraActivityButtonsView);
         // The side bars take the space left beside the preview scaled to the screen height
         Camera.Size standardSize = this.cameraController.standardPreviewSize;
         // screenHeight is a float so the scale factor is not cut by integer division. A 480-high
         // standard preview on a 720-high screen gives 1.5, where int division would give 1.
         float screenHeight = this.screenSize.height;
         int standardHeight = standardSize.height;
         ScreenSize scaledSize = SizeUtils.scale(standardSize.width, standardHeight, screenHeight / standardHeight);
         int screenWidth = this.screenSize.width;
         // Each bar gets half the width the scaled preview leaves free. If the scaled width is 960
         // on a 1280-wide screen, each bar is 160 and the center 960. If it were 1200, the bars
         // would be 40; with a 48-pixel flash icon they grow to 48 and the center shrinks to 1280
         // - 96 = 1184.
         int barWidth = (screenWidth - scaledSize.width) / 2;
         if (barWidth < this.minMargin) {
            barWidth = this.minMargin;
         }

         this.leftBarSize = new ScreenSize(barWidth, this.screenSize.height);
         this.rightBarSize = new ScreenSize(barWidth, this.screenSize.height);
         this.centerSize = new ScreenSize(screenWidth - barWidth * 2, this.screenSize.height);
         LayoutInflater inflater = LayoutInflater.from(this);
         this.leftButtonBar = (LinearLayout)inflater.inflate(R.layout.camera_view_left_button_bar, null);
         this.leftButtonBar.setLayoutParams(new LayoutParams(this.leftBarSize.width, this.leftBarSize.height));
         this.leftButtonBar.setGravity(Gravity.LEFT);
         this.leftButtonBar.setHorizontalGravity(Gravity.FILL_HORIZONTAL);
         if (this.cameraController.isWideRatio()) {
            this.leftButtonBar.setBackgroundColor(this.overlayColor);
         } else {
            this.leftButtonBar.setBackgroundColor(Color.BLACK);
         }

         this.flashButton = this.leftButtonBar.findViewById(R.id.flashButton);
         this.flashButtonImage = this.leftButtonBar.findViewById(R.id.flashButtonImage);
         // Buttons for features the controller does not support are removed from the bar and set
         // to null. That null is what later click, touch and restore code tests, so it must stay
         // set for a removed button.
         if (this.cameraController.flashSupported) {
            this.flashButton.setOnClickListener(this);
            this.flashButton.setOnTouchListener(this);
         } else {
            this.leftButtonBar.removeView(this.flashButton);
            this.flashButton = null;
         }

         this.autoFocusButton = this.leftButtonBar.findViewById(R.id.autoFocusButton);
         this.autoFocusButtonImage = this.leftButtonBar.findViewById(R.id.autoFocusButtonImage);
         if (this.cameraController.autoFocusSupported) {
            this.autoFocusButton.setOnClickListener(this);
            this.autoFocusButton.setOnTouchListener(this);
         } else {
            this.leftButtonBar.removeView(this.autoFocusButton);
            this.autoFocusButton = null;
         }

         this.zoomButton = this.leftButtonBar.findViewById(R.id.zoomButton);
         this.zoomButtonImage = this.leftButtonBar.findViewById(R.id.zoomButtonImage);
         if (this.cameraController.zoomSupported) {
            this.zoomButton.setOnClickListener(this);
            this.zoomButton.setOnTouchListener(this);
         } else {
            this.leftButtonBar.removeView(this.zoomButton);
            this.zoomButton = null;
         }

         this.brightnessButton = this.leftButtonBar.findViewById(R.id.brightnessButton);
         this.brightnessImage = this.leftButtonBar.findViewById(R.id.brightnessButtonImage);
         if (this.cameraController.brightnessSupported) {
            this.brightnessButton.setOnClickListener(this);
            this.brightnessButton.setOnTouchListener(this);
         } else {
            this.leftButtonBar.removeView(this.brightnessButton);
            this.brightnessButton = null;
         }

         this.resolutionButton = this.leftButtonBar.findViewById(R.id.resolutionButton);
         this.resolutionImage = this.leftButtonBar.findViewById(R.id.resolutionButtonImage);
         // The resolution button is always kept, since every camera has at least one picture size
         // list.
         this.resolutionButton.setOnClickListener(this);
         this.resolutionButton.setOnTouchListener(this);
         this.switchRatioButton = this.leftButtonBar.findViewById(R.id.switchRatioButton);
         this.switchRatioButtonImage = this.leftButtonBar.findViewById(R.id.switchRatioButtonImage);
         if (this.cameraController.canSwitchRatio()) {
            this.switchRatioButton.setOnClickListener(this);
            this.switchRatioButton.setOnTouchListener(this);
         } else {
            this.leftButtonBar.removeView(this.switchRatioButton);
            this.switchRatioButton = null;
         }

         this.buttonsView.addView(this.leftButtonBar);
         this.centerSpacer = new LinearLayout(this);
         this.centerSpacer.setLayoutParams(new LayoutParams(this.centerSize.width, this.centerSize.height));
         this.centerSpacer.setBackgroundResource(R.color.transparent);
         this.buttonsView.addView(this.centerSpacer);
         this.rightButtonBar = (LinearLayout)inflater.inflate(R.layout.camera_view_right_button_bar, null);
         this.rightButtonBar.setLayoutParams(new LayoutParams(this.rightBarSize.width, this.rightBarSize.height));
         this.rightButtonBar.setGravity(Gravity.RIGHT);
         this.rightButtonBar.setHorizontalGravity(Gravity.FILL_HORIZONTAL);
         if (this.cameraController.isWideRatio()) {
            this.rightButtonBar.setBackgroundColor(this.overlayColor);
         } else {
            this.rightButtonBar.setBackgroundColor(Color.BLACK);
         }

         this.captureButton = this.rightButtonBar.findViewById(R.id.captureButton);
         this.captureButtonImage = this.rightButtonBar.findViewById(R.id.captureButtonImage);
         this.captureButton.setOnClickListener(this);
         this.captureButton.setOnTouchListener(this);
         this.buttonsView.addView(this.rightButtonBar);
         this.timer = new Timer();
         this.optionsView = this.findViewById(R.id.CameraActivityOptionsViewContent);
         this.optionsView.setOnClickListener(this);
         // The options panel is a square 4/5 of the screen height. The multiplication comes first,
         // so 720 gives 2880 / 5 = 576 with no early truncation.
         this.optionsSize = this.screenSize.height * 4 / 5;
         this.optionsView.setLayoutParams(new LayoutParams(this.optionsSize, this.optionsSize));
         this.orientationSensor = new OrientationSensor(this);
         boolean sensorsPresent = false;
         Boolean knownAvailability = this.orientationSensor.sensorsAvailable;
         // A null sensorsAvailable means not yet known; then the sensor service is probed for an
         // accelerometer or a magnetic field sensor.
         if (knownAvailability == null) {
            this.orientationSensor.sensorManager = (SensorManager)this.getSystemService(Context.SENSOR_SERVICE);
            // The sensor is counted as present if either sensor type exists; both are not needed.
            if (this.orientationSensor.sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) != null || this.orientationSensor.sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD) != null) {
               sensorsPresent = true;
            }
         } else {
            sensorsPresent = knownAvailability;
         }

         this.hasSensors = sensorsPresent;
         if (this.hasSensors) {
            // rotationFixed is handed to the sensor so it can read its values for a device whose
            // natural orientation is landscape.
            this.orientationSensor.rotationFixed = this.rotationFixed;
            OrientationSensor sensor = this.orientationSensor;
            OrientationListener listener = this;
            // The sensor manager is fetched again from the sensor's own context before
            // registration, so this path does not depend on the probe above having run.
            sensor.sensorManager = (SensorManager)sensor.context.getSystemService(Context.SENSOR_SERVICE);
            if (sensor.sensorManager != null) {
               sensor.accelerometer = sensor.sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
               sensor.magnetometer = sensor.sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
               // The listener is set if either sensor registers, so one working sensor is enough.
               if (sensor.accelerometer != null && sensor.sensorManager.registerListener(sensor, sensor.accelerometer, SensorManager.SENSOR_DELAY_NORMAL)) {
                  sensor.listener = listener;
               }

               if (sensor.magnetometer != null && sensor.sensorManager.registerListener(sensor, sensor.magnetometer, SensorManager.SENSOR_DELAY_NORMAL)) {
                  sensor.listener = listener;
               }
            }
         }

         this.flashText = this.getIntent().getStringExtra("cameraOptionsFlashText");
         this.autoFocusText = this.getIntent().getStringExtra("cameraOptionsAutoFocusText");
         this.zoomText = this.getIntent().getStringExtra("cameraOptionsZoomText");
         this.brightnessText = this.getIntent().getStringExtra("cameraOptionsBrightnessText");
         this.resolutionText = this.getIntent().getStringExtra("cameraOptionsResolutionText");
         // The ratio button shows the ratio it would switch to: the standard icon while wide is
         // active, and the wide icon otherwise.
         if (this.cameraController.isWideRatio()) {
            this.setButtonImage(this.switchRatioButtonImage, R.drawable.co_ratio_standard);
         } else {
            this.setButtonImage(this.switchRatioButtonImage, R.drawable.co_ratio_wide);
         }

      }
   }

   @Override
   public void onDestroy() {
      super.onDestroy();
      // Timers are cancelled first so no timeout message reaches the handler after destruction.
      // The sensor listener is cleared before unregistering, and an error while unregistering is
      // ignored so destruction goes on.
      this.cancelTimers();
      if (this.hasSensors) {
         OrientationSensor sensor = this.orientationSensor;
         sensor.listener = null;

         try {
            if (sensor.sensorManager != null) {
               sensor.sensorManager.unregisterListener(sensor);
            }
         } catch (Exception e) {
         }
      }

   }

   @Override
   public boolean onKeyUp(int keyCode, KeyEvent event) {
      // The caller gets RESULT_CANCELED with error false, which tells a user cancel apart from a
      // camera failure.
      if (keyCode == KeyEvent.KEYCODE_BACK) {
         Log.i("Screeen", "onKeyUp KEYCODE_BACK called");
         Intent intent = new Intent();
         intent.putExtra("error", false);
         this.setResult(RESULT_CANCELED, intent);
         this.finish();
         return true;
      } else {
         // Space takes a picture through the same path as the capture button.
         if (keyCode == KeyEvent.KEYCODE_SPACE) {
            this.onClick(this.captureButton);
            return true;
         }

         return false;
      }
   }

   @Override
   public void onPause() {
      super.onPause();
      // The preview is stopped before the camera is closed. wasPaused marks that onResume must
      // reopen it.
      this.cameraController.stopPreview();
      this.cameraController.closeCamera();
      this.wasPaused = true;
   }

   @Override
   public void onResume() {
      super.onResume();
      if (this.wasPaused) {
         try {
            // The camera is reopened with null for the last two arguments. If opening throws, the
            // activity finishes with error true instead of staying on a dead preview, and
            // wasPaused stays set.
            this.cameraPreview.getHolder();
            this.cameraController.openCamera(this.getBaseContext(), null, null);
         } catch (Exception e) {
            Intent intent = new Intent();
            intent.putExtra("error", true);
            this.setResult(RESULT_CANCELED, intent);
            this.finish();
            return;
         }

         this.wasPaused = false;
      }

   }

   @Override
   public boolean onTouch(View view, MotionEvent event) {
      int action;
      // Each button shows its _neg image on ACTION_DOWN and its normal image on ACTION_UP; other
      // actions such as MOVE leave the current image. Every branch returns false, so the view
      // still gets the event and onClick still fires.
      if (view.equals(this.captureButton)) {
         action = event.getAction();
         switch (action) {
            case MotionEvent.ACTION_DOWN:
               this.setButtonImage(this.captureButtonImage, R.drawable.co_capture_neg);
               break;
            case MotionEvent.ACTION_UP:
               this.setButtonImage(this.captureButtonImage, R.drawable.co_capture);
         }

         this.captureButtonImage.invalidate();
         return false;
      } else if (view.equals(this.flashButton)) {
         action = event.getAction();
         switch (action) {
            case MotionEvent.ACTION_DOWN:
               this.setButtonImage(this.flashButtonImage, R.drawable.co_flash_neg);
               break;
            case MotionEvent.ACTION_UP:
               this.setButtonImage(this.flashButtonImage, R.drawable.co_flash);
         }

         this.flashButtonImage.invalidate();
         return false;
      } else if (view.equals(this.autoFocusButton)) {
         action = event.getAction();
         switch (action) {
            case MotionEvent.ACTION_DOWN:
               this.setButtonImage(this.autoFocusButtonImage, R.drawable.co_focus_neg);
               break;
            case MotionEvent.ACTION_UP:
               this.setButtonImage(this.autoFocusButtonImage, R.drawable.co_focus);
         }

         this.autoFocusButtonImage.invalidate();
         return false;
      } else if (view.equals(this.resolutionButton)) {
         action = event.getAction();
         switch (action) {
            case MotionEvent.ACTION_DOWN:
               this.setButtonImage(this.resolutionImage, R.drawable.co_resolution_neg);
               break;
            case MotionEvent.ACTION_UP:
               this.setButtonImage(this.resolutionImage, R.drawable.co_resolution);
         }

         this.resolutionImage.invalidate();
         return false;
      } else if (view.equals(this.zoomButton)) {
         action = event.getAction();
         switch (action) {
            case MotionEvent.ACTION_DOWN:
               this.setButtonImage(this.zoomButtonImage, R.drawable.co_zoom_neg);
               break;
            case MotionEvent.ACTION_UP:
               this.setButtonImage(this.zoomButtonImage, R.drawable.co_zoom);
         }

         this.zoomButtonImage.invalidate();
         return false;
      } else if (view.equals(this.brightnessButton)) {
         action = event.getAction();
         switch (action) {
            case MotionEvent.ACTION_DOWN:
               this.setButtonImage(this.brightnessImage, R.drawable.co_brightness_neg);
               break;
            case MotionEvent.ACTION_UP:
               this.setButtonImage(this.brightnessImage, R.drawable.co_brightness);
         }

         this.brightnessImage.invalidate();
         return false;
      } else if (view.equals(this.switchRatioButton)) {
         // The pressed image depends on the current ratio, read at the moment of the touch. On
         // ACTION_UP onClick has not yet flipped wideRatio, so the released image is chosen from
         // the ratio still in effect.
         action = event.getAction();
         switch (action) {
            case MotionEvent.ACTION_DOWN:
               Log.i("mytag", "onTouch called");
               if (this.cameraController.isWideRatio()) {
                  this.setButtonImage(this.switchRatioButtonImage, R.drawable.co_ratio_standard_neg);
               } else {
                  this.setButtonImage(this.switchRatioButtonImage, R.drawable.co_ratio_wide_neg);
               }
               break;
            case MotionEvent.ACTION_UP:
               if (this.cameraController.isWideRatio()) {
                  this.setButtonImage(this.switchRatioButtonImage, R.drawable.co_ratio_wide);
               } else {
                  this.setButtonImage(this.switchRatioButtonImage, R.drawable.co_ratio_standard);
               }
         }

         this.switchRatioButtonImage.invalidate();
         return false;
      } else {
         return false;
      }
   }
}
