package com.taltator.addapptr.module;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

/**
 * Detects a shake from accelerometer events: SHAKES_NEEDED strong movements in a row, each within
 * MAX_TIME_BETWEEN_SHAKES of the previous one.
 */
public final class ShakeDetector implements SensorEventListener {

    public interface OnShakeListener {
        void onShake();
    }

    /**
     * Share of the sensor's maximum range that an acceleration must reach to count as a shake.
     */
    private static final float THRESHOLD_OF_MAX_RANGE = 0.8f;
    private static final int SHAKES_NEEDED = 3;
    /**
     * Readings of one movement closer together than this, in nanoseconds, count once.
     */
    private static final long MIN_TIME_BETWEEN_SHAKES = 150000000L;
    private static final long MAX_TIME_BETWEEN_SHAKES = 750000000L;

    private final float threshold;
    private OnShakeListener listener;
    private int shakeCount;
    private long lastShakeTimestamp;

    public ShakeDetector(float maxRange) {
        threshold = maxRange * THRESHOLD_OF_MAX_RANGE;
    }

    public void setOnShakeListener(OnShakeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        final float x = event.values[0];
        final float y = event.values[1];
        final float z = event.values[2];
        if (Math.sqrt(x * x + y * y + z * z) < threshold) {
            return;
        }

        final long sinceLastShake = event.timestamp - lastShakeTimestamp;
        if (sinceLastShake < MIN_TIME_BETWEEN_SHAKES) {
            return;
        }
        shakeCount = sinceLastShake > MAX_TIME_BETWEEN_SHAKES ? 1 : shakeCount + 1;
        lastShakeTimestamp = event.timestamp;

        if (shakeCount >= SHAKES_NEEDED) {
            shakeCount = 0;
            if (listener != null) {
                listener.onShake();
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
