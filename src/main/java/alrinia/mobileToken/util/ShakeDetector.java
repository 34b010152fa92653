/*
 * Turns accelerometer readings into shake callbacks. Each reading is converted to g-force, and a
 * reading above 9 g that clears the cooldown and reset windows updates a counter passed to the
 * listener. Nothing is computed until a listener is set.
 */
package alrinia.mobileToken.util;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

public class ShakeDetector implements SensorEventListener {
    private static final double G_FORCE_TO_DETECT = 9.0;
    private static final float GRAVITY_ACCELERATION = 9.80665F;
    private static final int MINIMUM_TIME_INTERVAL_BETWEEN_MULTIPLE_SHAKES_MS = 120000;
    private static final int TIME_TO_RESET_SHAKE_COUNT_MS = 3000;

    private OnShakeListener listener;
    private int shakeCount;
    private long lastShakeTime;

    public void setOnShakeListener(OnShakeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {

    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (listener != null) {
            float x = event.values[0];
            float y = event.values[1];
            float z = event.values[2];
            float gX = x / GRAVITY_ACCELERATION;
            float gY = y / GRAVITY_ACCELERATION;
            float gZ = z / GRAVITY_ACCELERATION;
            // Dividing each axis by standard gravity gives the magnitude in g; for example (90, 0,
            // 0) m/s² is about 9.18 g and counts, while (88, 0, 0) is about 8.97 g and does not.
            double gForce = Math.sqrt(gX * gX + gY * gY + gZ * gZ);
            if (gForce > G_FORCE_TO_DETECT) {
                long now = System.currentTimeMillis();
                // lastShakeTime starts at 0, so the first strong reading always passes this 120000
                // ms cooldown.
                if (lastShakeTime + MINIMUM_TIME_INTERVAL_BETWEEN_MULTIPLE_SHAKES_MS > now) {
                    return;
                }
                if (lastShakeTime + TIME_TO_RESET_SHAKE_COUNT_MS < now) {
                    shakeCount = 0;
                }

                lastShakeTime = now;
                shakeCount++;
                listener.onShake(shakeCount);
            }
        }
    }

    public interface OnShakeListener {
        void onShake(int count);
    }
}
