/*
 * Drives CameraActivity under Robolectric in a landscape 640x360 dp configuration, with a shadow
 * camera whose takePicture hands the test's JPEG to the callback. Before each test the shared
 * CameraController instance is cleared and one camera registered. The Camera.Parameters held in
 * the field are the ones the activity later reads. A test changes them before start() to shape
 * what the camera supports, and reads them afterwards to see what the activity chose. Tests click
 * buttons and feed keys, sensor events and focus callbacks. They then idle the main looper so that
 * posted work runs before the result code and intent are checked.
 */
package com.zenlaro.client.android.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;

import camera.CameraController;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSurfaceView;

import views.OptionsView;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land", shadows = CameraActivityTest.JpegCamera.class)
public class CameraActivityTest {
    static byte[] jpeg;

    /** Robolectric's camera, delivering the test's JPEG bytes instead of an empty array. */
    @Implements(Camera.class)
    public static class JpegCamera extends ShadowCamera {
        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpegCallback) {
            jpegCallback.onPictureTaken(jpeg, null);
        }
    }

    Camera.Parameters parameters;

    @Before
    public void backCamera() throws Exception {
        // Cleared so each test's activity starts with a new controller instead of one left over
        // from an earlier test.
        CameraController.instance = null;
        // A default CameraInfo at id 0; the failure tests clear it again so that opening the
        // camera fails.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        // Robolectric keeps these per camera id: changed here, they are what the activity finds.
        parameters = Camera.open().getParameters();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // An 8x6 image encoded as JPEG gives real JPEG bytes for the saved file to be compared
        // with.
        ImageIO.write(new BufferedImage(8, 6, BufferedImage.TYPE_INT_RGB), "jpg", out);
        jpeg = out.toByteArray();
    }

    static ActivityController<CameraActivity> build() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CameraActivity.class);
        // Each label extra is set to its own name, e.g. cameraOptionsFlashOnText is "FlashOn", so
        // a test can read which value a menu shows.
        String[] extras = {"FlashOff", "FlashAuto", "FlashOn", "FlashTorch", "FlashRedEye", "AutoFocusOn",
            "AutoFocusOff", "Flash", "AutoFocus", "Zoom", "Brightness", "Resolution"};
        for (String extra : extras) {
            intent.putExtra("cameraOptions" + extra + "Text", extra);
        }
        // No lifecycle step has run yet, so callers can add sensors first or choose create() or
        // setup().
        return Robolectric.buildActivity(CameraActivity.class, intent);
    }

    static CameraActivity start() {
        // setup() runs the activity from create through resume and makes it visible.
        return build().setup().get();
    }

    static void idle() {
        // Results that depend on work posted to the main looper only appear after this runs.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Clicking an option button shows its OptionsView as the first child of optionsView; opening
     * another menu replaces it.
     */
    static OptionsView open(CameraActivity activity, View button) {
        button.performClick();
        return (OptionsView) activity.optionsView.getChildAt(0);
    }

    /**
     * The error extra must equal error; the default of !error makes a missing extra fail the
     * check.
     */
    static void assertCancelled(Activity activity, boolean error) {
        ShadowActivity shadow = shadowOf(activity);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadow.getResultCode());
        assertEquals(error, shadow.getResultIntent().getBooleanExtra("error", !error));
    }

    @Test
    public void opensWithTheButtonsTheCameraSupports() {
        CameraActivity activity = start();
        // Robolectric's camera: flash, auto focus and exposure, no zoom, only 4:3 sizes.
        assertEquals(4, activity.leftButtonBar.getChildCount());
        // Only supported options get a button, so zoom and the ratio switch stay null.
        assertNotNull(activity.flashButton);
        assertNotNull(activity.autoFocusButton);
        assertNotNull(activity.brightnessButton);
        assertNull(activity.zoomButton);
        assertNull(activity.switchRatioButton);
        // The right bar holds the capture button alone.
        assertEquals(1, activity.rightButtonBar.getChildCount());
        // 640x480 preview scaled to the 360 px height: 80 | 480 | 80.
        assertEquals(80, activity.leftBarSize.width);
        assertEquals(480, activity.centerSize.width);
        // The largest 4:3 picture size is chosen: 800x600 over 320x240 and 640x480.
        assertEquals("800x600", parameters.get("picture-size"));
    }

    @Test
    public void captureFocusesThenReturnsTheSavedPicture() throws Exception {
        CameraActivity activity = start();
        // The fake holder doesn't call surfaceCreated on its own, so the test calls every callback
        // to start the preview before capturing.
        ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) Shadow.extract(activity.cameraPreview)).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        Camera camera = activity.cameraController.camera;
        // Capture first asks for auto focus and takes the picture only when the focus callback
        // comes, so the activity must still be open after idling.
        activity.captureButton.performClick();
        assertTrue(shadowOf(camera).hasRequestedAutoFocus());
        idle();
        assertFalse(activity.isFinishing());
        // Reporting success lets the picture be taken; after idling, the saved file is returned.
        shadowOf(camera).invokeAutoFocusCallback(true, camera);
        idle();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        String fileName = result.getStringExtra("imageFileName");
        // imageData holds a part of the saved file's name.
        assertTrue(fileName.contains(result.getStringExtra("imageData")));
        // The default of true means false can only come from the activity writing the extra.
        assertFalse(result.getBooleanExtra("rotate", true));
        // The file holds exactly the bytes the shadow camera delivered.
        assertArrayEquals(jpeg, Files.readAllBytes(Paths.get(fileName)));
    }

    @Test
    public void autoFocusMenuTurnsFocusOffSoSpaceShootsAtOnce() {
        // Only auto and infinity are offered, so turning auto focus off must pick infinity.
        parameters.set("focus-mode-values", "auto,infinity");
        CameraActivity activity = start();
        // One click switches the focus mode at once and opens its menu showing AutoFocusOff.
        activity.autoFocusButton.performClick();
        assertEquals("infinity", parameters.getFocusMode());
        assertEquals("AutoFocusOff", activity.optionsMenu.valueText.getText().toString());
        // A click on the options area closes the open menu.
        activity.optionsView.performClick();
        assertEquals(0, activity.optionsView.getChildCount());
        // With auto focus off, space on key up takes the picture at once, with no focus request.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_SPACE));
        assertFalse(shadowOf(activity.cameraController.camera).hasRequestedAutoFocus());
        idle();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void emptyPictureKeepsTheScreenOpen() {
        // An empty JPEG must count as a failed capture.
        jpeg = new byte[0];
        // Fixed focus has no auto focus step, so capture goes straight to the picture.
        parameters.set("focus-mode-values", "fixed");
        CameraActivity activity = start();
        int buttons = activity.leftButtonBar.getChildCount();
        activity.captureButton.performClick();
        idle();
        // The screen stays open, capturing is reset and the buttons are as before, so the user can
        // try again.
        assertFalse(activity.isFinishing());
        assertFalse(activity.capturing);
        assertEquals(buttons, activity.leftButtonBar.getChildCount());
        assertEquals(activity.rightButtonBar, activity.captureButton.getParent());
    }

    @Test
    public void backCancelsWithoutError() {
        CameraActivity activity = start();
        // Back on key up cancels with error false.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertCancelled(activity, false);
    }

    @Test
    public void cameraThatFailsToOpenCancelsWithError() {
        // With no camera registered, opening fails during onCreate; only create() runs, yet the
        // activity has already finished with error true.
        ShadowCamera.clearCameraInfo();
        CameraActivity activity = build().create().get();
        assertFalse(activity.cameraPreview.ready);
        assertCancelled(activity, true);
    }

    @Test
    public void menusApplyTheChosenValueAndCloseAfterTheTimeout() throws Exception {
        // Zoom support with a maximum of 30 makes the zoom button appear.
        parameters.set("zoom-supported", "true");
        parameters.set("max-zoom", "30");
        CameraActivity activity = start();
        // flash [off, auto, on], now auto
        OptionsView menu = open(activity, activity.flashButton);
        // plus moves one step along the list: auto becomes on.
        menu.plusButton.performClick();
        assertEquals("on", parameters.getFlashMode());
        assertEquals("FlashOn", menu.valueText.getText().toString());
        // Zoom starts at 0 and plus raises it one step to 1.
        open(activity, activity.zoomButton).plusButton.performClick();
        assertEquals(1, parameters.getZoom());
        // exposure -6..6 is 0..12, now 6
        open(activity, activity.brightnessButton).minusButton.performClick();
        assertEquals(-1, parameters.getExposureCompensation());
        // 320x240, 640x480, 800x600, now the last
        open(activity, activity.resolutionButton).minusButton.performClick();
        assertEquals("640x480", parameters.get("picture-size"));
        // Each open replaced the previous menu, so one menu remains.
        assertEquals(1, activity.optionsView.getChildCount());
        // The menu closes itself after a timeout; the loop waits up to 100 * 50 ms = 5 s, idling
        // so that the posted close can run.
        for (int i = 0; i < 100 && activity.optionsView.getChildCount() > 0; i++) {
            Thread.sleep(50);
            idle();
        }
        assertEquals(0, activity.optionsView.getChildCount());
    }

    @Test
    public void ratioSwitchSetsTheWideSizes() {
        // Adding the 16:9 size 1280x720 makes the ratio switch appear.
        parameters.set("preview-size-values", "640x480,1280x720");
        parameters.set("picture-size-values", "1280x960,1280x720");
        CameraActivity activity = start();
        // Switching to wide selects the 16:9 preview and picture sizes and keeps the preview
        // running.
        activity.switchRatioButton.performClick();
        assertTrue(activity.cameraController.isWideRatio());
        assertEquals("1280x720", parameters.get("preview-size"));
        assertEquals("1280x720", parameters.get("picture-size"));
        assertTrue(shadowOf(activity.cameraController.camera).isPreviewing());
        assertEquals(activity.overlayColor, ((ColorDrawable) activity.leftButtonBar.getBackground()).getColor());
    }

    @Test
    public void buttonsTurnWithTheDevice() {
        // The accelerometer must be added before setup so it is there when the activity registers
        // its listener.
        ActivityController<CameraActivity> controller = build();
        SensorManager sensors = (SensorManager) controller.get().getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        CameraActivity activity = controller.setup().get();
        // Gravity on the y axis gives orientation 2 and gravity on x gives 1; each change starts a
        // 250 ms rotation on the button images.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] {0f, 9.8f, 0f}).build());
        assertEquals(2, activity.orientation);
        Animation turn = activity.flashButtonImage.getAnimation();
        assertTrue(turn instanceof RotateAnimation);
        assertEquals(250, turn.getDuration());
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] {9.8f, 0f, 0f}).build());
        assertEquals(1, activity.orientation);
        // A new animation object shows the turn was restarted for the new orientation.
        assertNotSame(turn, activity.flashButtonImage.getAnimation());
    }

    @Test
    public void pauseReleasesTheCameraAndResumeOpensItAgain() {
        ActivityController<CameraActivity> controller = build().setup();
        CameraController camera = controller.get().cameraController;
        Camera first = camera.camera;
        // pause releases the camera and clears the controller's reference to it.
        controller.pause();
        assertTrue(shadowOf(first).isReleased());
        assertNull(camera.camera);
        // resume opens a new camera without finishing the activity.
        controller.resume();
        assertFalse(shadowOf(camera.camera).isReleased());
        assertFalse(controller.get().isFinishing());
    }

    @Test
    public void resumeWithoutCameraCancelsWithError() {
        // The infos are cleared while paused, so the camera can't reopen on resume.
        ActivityController<CameraActivity> controller = build().setup().pause();
        ShadowCamera.clearCameraInfo();
        controller.resume();
        assertCancelled(controller.get(), true);
    }
}
