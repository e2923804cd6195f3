/*
 * Receives portrait or landscape from OrientationSensor, with one call per accelerometer reading.
 */
package sensors;

public interface OrientationListener {
   void onPortrait();

   void onLandscape();
}
