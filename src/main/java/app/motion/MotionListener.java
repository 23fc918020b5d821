/*
 * Three independent callbacks; an implementer receives all of them and can leave any one empty.
 */
package app.motion;

/**
 * Receives what MotionSensor reads: the azimuth in radians, a shake, and each used acceleration
 * sample.
 */
public interface MotionListener {
    void onOrientationChanged(float azimuth);

    void onShake();

    void onAcceleration(float x, float y, float z);
}
