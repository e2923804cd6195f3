/*
 * Compares the accelerometer's x and y components on each reading and calls the listener with
 * portrait or landscape. The owner sets listener and rotationFixed and registers the sensor.
 * Readings that arrive while no listener is set, and readings from other sensors, are dropped.
 */
package sensors;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Tells its listener whether the device is held upright (portrait) or sideways (landscape), from
 * the direction of gravity in the accelerometer readings. The owner registers it with the sensor
 * manager.
 */
public class OrientationSensor implements SensorEventListener {
   public Context context;
   public SensorManager sensorManager;
   public Sensor accelerometer;
   public Sensor magnetometer;
   public OrientationListener listener;
   // null while not yet known
   public Boolean sensorsAvailable;
   // set when the device's natural orientation is landscape, which swaps the axes
   public boolean rotationFixed;

   public OrientationSensor(Context context) {
      this.context = context;
   }

   @Override
   public void onSensorChanged(SensorEvent event) {
      if (event.sensor.getType() != Sensor.TYPE_ACCELEROMETER || this.listener == null) {
         return;
      }

      // Gravity mostly along the device's y axis means upright in its natural orientation.
      boolean alongY = Math.abs(event.values[1]) > Math.abs(event.values[0]);
      // rotationFixed flips the answer. With it false, a reading of x 0.5 and y 9.5 gives
      // portrait; with it true, the same reading gives landscape. Equal x and y count as not along
      // y.
      if (alongY != this.rotationFixed) {
         this.listener.onPortrait();
      } else {
         this.listener.onLandscape();
      }
   }

   @Override
   public void onAccuracyChanged(Sensor sensor, int accuracy) {
   }
}
