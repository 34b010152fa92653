/*
 * Singleton that calls a lock callback once a timeout passes without a reset, using a Handler on
 * the main looper. schedule and resetTimeout do nothing until setup has run. resetTimeout clears
 * pending work and restarts the countdown with a new duration, and the lock runnable cancels
 * before calling lock.
 */
package alrinia.mobileToken.util;

import android.os.Handler;
import android.os.Looper;

public class ScreenLocker {
    private Handler handler;
    private Runnable lockRunnable;
    private int timeoutMillis;

    private static ScreenLocker instance;

    private ScreenLocker() {

    }

    public static ScreenLocker getInstance() {
        if(instance == null) {
            instance = new ScreenLocker();
        }
        return instance;
    }

    public synchronized void resetTimeout(int durationMillis) {
        cancel();
        timeoutMillis = durationMillis;
        schedule();
    }

    public synchronized void setup(int durationMillis, LockScreenInterface lockScreenInterface) {
        handler = new Handler(Looper.getMainLooper());
        timeoutMillis = durationMillis;
        lockRunnable = () -> {
            cancel();
            lockScreenInterface.lock();
        };
    }

    public synchronized boolean isScheduled() {
        // True once setup has created the handler, whether or not a lock is pending.
        return handler != null;
    }

    public synchronized void schedule() {
        if(lockRunnable != null) {
            handler.postDelayed(lockRunnable, timeoutMillis);
        }
    }

    public synchronized void cancel() {
        if(handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    public interface LockScreenInterface {
        void lock();
    }
}
