/*
 * Registers an anonymous accelerometer listener at game rate as soon as it is built. Each reading
 * that is kept is compared with the previous kept one through the shared mLastTime and mLastX/Y/Z
 * fields. stop() removes the listener.
 */
package net.zenvotro.component.widget;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.SystemClock;

/**
 * Listens to the accelerometer from construction until stop() and reports a shake: a change of
 * acceleration faster than SPEED_THRESHOLD, measured over at least UPDATE_INTERVAL ms.
 */
public class ShakeListener {

    private static final int SPEED_THRESHOLD = 3000;
    private static final int UPDATE_INTERVAL = 70;

    public interface OnShakeListener {
        void onShake();
    }

    private SensorManager mSensorManager;
    private OnShakeListener mOnShakeListener;
    private long mLastTime;
    private float mLastX;
    private float mLastY;
    private float mLastZ;

    private SensorEventListener mSensorListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            long now = SystemClock.elapsedRealtime();
            long interval = now - mLastTime;
            // A reading that comes less than UPDATE_INTERVAL ms after the last kept one is dropped
            // without updating mLastTime, so the next reading is measured against that same
            // earlier one.
            if (interval < UPDATE_INTERVAL) {
                return;
            }
            mLastTime = now;
            float x = event.values[0];
            float y = event.values[1];
            float z = event.values[2];
            float dx = x - mLastX;
            float dy = y - mLastY;
            float dz = z - mLastZ;
            mLastX = x;
            mLastY = y;
            mLastZ = z;
            // This is the length of the change vector per ms, times 10000: over 70 ms a change of
            // 21 gives 21 / 70 * 10000 = 3000, which is just enough to count as a shake.
            double speed = Math.sqrt(dx * dx + dy * dy + dz * dz) / interval * 10000;
            if (speed >= SPEED_THRESHOLD && mOnShakeListener != null) {
                mOnShakeListener.onShake();
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };

    public ShakeListener(Context context) {
        mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        mSensorManager.registerListener(mSensorListener,
                mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_GAME);
    }

    public void setOnShakeListener(OnShakeListener listener) {
        mOnShakeListener = listener;
    }

    /**
     * The only registration is in the constructor, so once this instance is stopped it reports
     * nothing more.
     */
    public void stop() {
        mSensorManager.unregisterListener(mSensorListener);
    }
}
