/*
 * Reference-counts three kinds of users (accelerometer, high-rate and orientation) and registers
 * this listener with SensorManager on first use, unregistering only once all three counts are
 * zero. onSensorChanged keeps the current and previous accelerometer readings and the latest
 * magnetic reading. When a fresh sample of each has arrived, it computes the azimuth for the
 * listener. Accelerometer samples also drive shake detection and acceleration callbacks, at most
 * once every 100 ms.
 */
package app.sensors;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import java.util.List;

import app.motion.MotionListener;

/**
 *
 * Implementazione sensore accellerometrico
 */

public class MotionSensor implements SensorEventListener {
    MotionListener listener;

    private SensorManager sensorManager;

    int accelUsers = 0;
    /**
     * Counts callers of startHighRate, which switches the rate to SENSOR_DELAY_GAME while the
     * count is above zero.
     */
    int magneticUsers = 0;
    int orientationUsers = 0;

    private int sensorDelay = SensorManager.SENSOR_DELAY_NORMAL; // 0-1-2-3

    private float[] accelValues = {0, 0, 0};
    private float[] prevAccelValues = {0, 0, 0};
    /**
     * Stays at -1 on every axis until the first orientation is computed.
     */
    private float[] orientationAngles = {-1, -1, -1};
    private float[] magneticValues;
    /**
     * All three times are in epoch milliseconds and start at 0, so the first accelerometer sample
     * is always processed.
     */
    private long lastShakeTime;
    private long lastSampleTime;
    private long lastShakeTriggerTime;
    private int shakeCount;
    /**
     * These flags mark samples not yet used for an orientation, and are cleared after each
     * computation.
     */
    private boolean hasAccel;
    private boolean hasMagnetic;


    public MotionSensor(Context context, MotionListener listener) {
        this.listener = listener;
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }

    private void registerAccelerometer()
    {
        // Only the first accelerometer is used; with none present nothing is registered.
        List<Sensor> sensors = sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER);
        if (sensors.size() > 0) {
            sensorManager.registerListener(this, sensors.get(0), sensorDelay);
        }
    }

    private void registerMagnetometer()
    {
        // Orientation needs both sensors; with no magnetometer, the accelerometer is not
        // registered either.
        List<Sensor> sensors = sensorManager.getSensorList(Sensor.TYPE_MAGNETIC_FIELD);
        if (sensors.size() > 0) {
            sensorManager.registerListener(this, sensors.get(0), sensorDelay);
            // orientation also needs accelerometer readings
            registerAccelerometer();

        }
    }


    public void setSensorDelay(int delay)
    {
        this.sensorDelay = delay;
        // Only acts while an accelerometer or high-rate user exists; in that case it asks for the
        // accelerometer again with the new delay.
        if (accelUsers > 0 || magneticUsers > 0) {
            unregisterIfIdle();
            registerAccelerometer();
        }
    }


    public void startOrientation()
    {
        // Only the first user of each kind registers sensors; later callers just raise the count.
        if (orientationUsers == 0) {
            registerMagnetometer();
        }
        orientationUsers++;
    }

    public void startHighRate()
    {
        if (magneticUsers == 0) {
            setSensorDelay(SensorManager.SENSOR_DELAY_GAME);
            registerAccelerometer();
        }
        magneticUsers++;
    }

    public void startAccelerometer()
    {
        if (accelUsers == 0) {
            registerAccelerometer();
        }
        accelUsers++;
    }


    public void unregisterIfIdle()
    {
        // unregisterListener(this) drops every sensor of this listener, so it runs only when no
        // user of any kind remains.
        if (orientationUsers == 0
                && magneticUsers == 0
                && accelUsers == 0) {
            sensorManager.unregisterListener(this);
        }
    }


    public void reset() {
        // Zeroing all counts makes the unregister below always apply; any exception it throws is
        // swallowed.
        accelUsers = 0;
        magneticUsers = 0;
        orientationUsers = 0;

        try {
            unregisterIfIdle();
        } catch (Exception ignored) {}
    }


    public void stopOrientation()
    {
        // A stop with the count already at 0 is ignored, so counts never go negative.
        if (orientationUsers > 0) {
            orientationUsers--;
            if (orientationUsers == 0) {
                unregisterIfIdle();
            }
        }
    }

    public void stopHighRate()
    {
        if (magneticUsers > 0) {
            magneticUsers--;
            if (magneticUsers == 0) {
                // Restores the normal rate; setSensorDelay re-registers the accelerometer if
                // accelerometer users remain.
                setSensorDelay(SensorManager.SENSOR_DELAY_NORMAL);
                unregisterIfIdle();
            }
        }
    }

    public void stopAccelerometer()
    {
        if (accelUsers > 0) {
            accelUsers--;
            if (accelUsers == 0) {
                unregisterIfIdle();
            }
        }
    }


    @Override
    public void onAccuracyChanged(Sensor sensor, int i)
    {

    }


    @Override
    public void onSensorChanged(SensorEvent event)
    {
        switch (event.sensor.getType()) {
            case Sensor.TYPE_ACCELEROMETER:
                // The values are cloned so that the event's array is not kept; the previous
                // reading is the last sensor sample, not the last processed one.
                prevAccelValues = accelValues;
                accelValues = event.values.clone();
                hasAccel = true;
                    break;

            case Sensor.TYPE_MAGNETIC_FIELD:
                magneticValues = event.values.clone();
                hasMagnetic = true;
        }

        if (magneticValues != null
                && accelValues != null
                && hasAccel
                && hasMagnetic) {

            // Clearing both flags means the next azimuth waits for a new sample of each sensor.
            hasAccel = false;
            hasMagnetic = false;

            float[] R = new float[9];
            float[] I = new float[9];
            SensorManager.getRotationMatrix(R, I, accelValues, magneticValues);
            orientationAngles = new float[3];
            SensorManager.getOrientation(R, orientationAngles);

            // Index 0 of getOrientation is the azimuth in radians.
            listener.onOrientationChanged(orientationAngles[0]);
        }

        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            long currentTime = System.currentTimeMillis();
            // The shake count restarts when more than 500 ms have passed since the last strong
            // sample.
            if (currentTime - lastShakeTime > 500L) {
                shakeCount = 0;
            }
            // Samples within 100 ms of the last processed one are skipped entirely, including the
            // acceleration callback.
            if (currentTime - lastSampleTime > 100L) {
                float dt = currentTime - lastSampleTime;
                // The change in the axis sum is scaled by the time since the last processed
                // sample: a change of 8 over 125 ms gives 8 / 125 * 10000 = 640, which is above
                // 500 and counts as strong.
                float accel = (accelValues[0] + accelValues[1] + accelValues[2])
                        - prevAccelValues[0] - prevAccelValues[1] - prevAccelValues[2];
                float speed = Math.abs(accel) / dt * (float)10000;

                if (speed > 500.0f) {
                    shakeCount++;

                    // A shake fires on the second strong sample in a run, and only if more than
                    // 1000 ms have passed since the last shake fired; the count then restarts.
                    if (shakeCount >= 2
                            && currentTime - lastShakeTriggerTime > 1000L) {
                        lastShakeTriggerTime = currentTime;
                        shakeCount = 0;
                        listener.onShake();
                    }

                    lastShakeTime = currentTime;
                }

                lastSampleTime = currentTime;

                listener.onAcceleration(
                    accelValues[0],
                    accelValues[1],
                    accelValues[2]);
            }
        }
    }

}
