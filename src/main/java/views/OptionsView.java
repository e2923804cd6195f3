/*
 * Builds a column with the option's title over either the value alone (kind 1) or the -, value and
 * + buttons. Each press moves index by one within 0..maxIndex, stores it in the matching
 * CameraController field, has the controller apply its parameters and redraws the value through
 * label(). The constructor also calls label(), so the controller's lists must already hold the
 * current value.
 */
package views;

import android.content.Context;
import android.graphics.Color;
import android.hardware.Camera;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import camera.CameraController;

import java.util.List;

/**
 * The menu of one camera option: its title, the current value, and - and + to step the value
 * within 0..maxIndex, which is applied to the camera at once. Kinds: 0 flash, 1 auto focus (shown
 * only, the button has already toggled it), 2 zoom, 3 brightness, 4 resolution.
 */
public class OptionsView extends LinearLayout implements View.OnClickListener {
   public int maxIndex;
   public int index;
   public int kind;
   public TextView valueText;
   public Button minusButton;
   public Button plusButton;

   public OptionsView(Context context, String title, int maxIndex, int currentIndex, int kind, int orientation) {
      super(context);
      this.maxIndex = maxIndex;
      this.index = currentIndex;
      this.kind = kind;
      this.setBackgroundColor(0xA0000000);
      this.addView(this.text(context, title));
      this.valueText = this.text(context, this.label());
      // Kind 1 gets no buttons, so onClick never runs for it.
      if (kind == 1) {
         this.addView(this.valueText);
      } else {
         LinearLayout row = new LinearLayout(context);
         this.minusButton = new Button(context);
         this.minusButton.setText("-");
         this.minusButton.setOnClickListener(this);
         this.plusButton = new Button(context);
         this.plusButton.setText("+");
         this.plusButton.setOnClickListener(this);
         row.addView(this.minusButton);
         row.addView(this.valueText);
         row.addView(this.plusButton);
         this.addView(row);
      }

      // With orientation 2 the menu starts turned by showPortrait; the owner can turn it later
      // with the two show methods.
      if (orientation == 2) {
         this.showPortrait();
      }

   }

   public TextView text(Context context, String text) {
      TextView view = new TextView(context);
      view.setTextColor(Color.WHITE);
      view.setText(text);
      return view;
   }

   public String label() {
      CameraController controller = CameraController.getInstance();
      switch (this.kind) {
         case 0:
            // Takes the camera's supported flash mode at index, finds its place in FLASH_MODES,
            // and shows the text at that place.
            return controller.flashTexts[CameraController.FLASH_MODES.indexOf(controller.flashModes.get(this.index))];
         case 1:
            return controller.autoFocusTexts[this.index];
         case 4:
            return controller.pictureSize.width + "x" + controller.pictureSize.height;
         default:
            // Zoom and brightness show their raw index.
            return String.valueOf(this.index);
      }
   }

   @Override
   public void onClick(View view) {
      // Clamps after stepping. With maxIndex 3, pressing + at 3 stays at 3 and pressing - at 0
      // stays at 0, and the parameters are still applied again.
      this.index = Math.max(0, Math.min(this.maxIndex, view == this.plusButton ? this.index + 1 : this.index - 1));
      CameraController controller = CameraController.getInstance();
      switch (this.kind) {
         case 0:
            controller.flashMode = this.index;
            break;
         case 2:
            controller.zoom = this.index;
            break;
         case 3:
            controller.brightness = this.index;
            break;
         case 4:
            // Picks the size list for the current ratio, then records the choice both in
            // pictureSize and as the remembered size for that ratio.
            List<Camera.Size> sizes = controller.wideRatio ? controller.widePictureSizes : controller.standardPictureSizes;
            controller.resolutionIndex = this.index;
            controller.pictureSize = sizes.get(this.index);
            if (controller.wideRatio) {
               controller.widePictureSize = controller.pictureSize;
            } else {
               controller.standardPictureSize = controller.pictureSize;
            }
      }

      controller.applyParameters();
      this.valueText.setText(this.label());
   }

   /** Turns the menu to be read with the device held upright. */
   public void showPortrait() {
      // Rotates the drawn view about its centre; the space it takes in layout does not change.
      this.setRotation(-90f);
   }

   public void showLandscape() {
      this.setRotation(0f);
   }
}
