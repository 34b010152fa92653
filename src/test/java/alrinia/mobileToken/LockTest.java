/*
 * Covers locking. Five wrong passwords show the lock screen, which survives a restart of the
 * activity. There a pending ScreenLocker timer is cancelled, and neither a touch nor 120 s lets
 * the app leave the lock. After a correct login, 60 s without a touch, or pausing the activity,
 * brings back the login screen.
 */
package alrinia.mobileToken;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import android.os.Looper;

import java.time.Duration;

import alrinia.mobileToken.ui.authentication.AuthenticationFragment;
import alrinia.mobileToken.ui.lock.LockApplicationFragment;
import alrinia.mobileToken.ui.token.TokenFragment;
import alrinia.mobileToken.util.ScreenLocker;

public class LockTest extends AppTest {
    private void touch() {
        long t = SystemClock.uptimeMillis();
        // A single ACTION_DOWN at (10, 10) through dispatchTouchEvent counts as user activity.
        MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0);
        main.get().dispatchTouchEvent(down);
        down.recycle();
        idle();
    }

    private static void wait(int seconds) {
        // Moves the main looper's clock ahead, running every task that falls due meanwhile.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void fifthMissLocksAndLockedAppStaysLocked() {
        register(0, PASSWORD);
        startMain();
        for (int i = 0; i < 5; i++) LoginTest.enter(this, "Wrong1@x");
        assertTrue(String.valueOf(shown()), shown() instanceof LockApplicationFragment);
        TextView text = view(R.id.tvLockApplication);
        assertEquals(View.VISIBLE, text.getVisibility());
        assertFalse(text.getText().toString().isEmpty());
        main.pause().stop().destroy();

        // A lock timer is scheduled before the new activity starts; five seconds later, its
        // callback must not have run.
        boolean[] fired = {false};
        ScreenLocker.getInstance().setup(1000, () -> fired[0] = true);
        ScreenLocker.getInstance().schedule();
        main = Robolectric.buildActivity(alrinia.mobileToken.ui.common.MainActivity.class).setup();
        idle();
        assertTrue(shown() instanceof LockApplicationFragment);
        // The lock screen is not on the back stack, so going back cannot uncover the screens
        // beneath it.
        assertEquals(0, main.get().getSupportFragmentManager().getBackStackEntryCount());
        wait(5);
        assertFalse("the pending lock timer was cancelled", fired[0]);
        touch();
        main.pause().resume();
        wait(120);
        assertTrue(shown() instanceof LockApplicationFragment);
        assertEquals(View.GONE, view(R.id.toolbar).getVisibility());
    }

    @Test
    public void idleTimeOrLeavingTheAppShowsLogin() {
        register(0, PASSWORD);
        startMain();
        LoginTest.enter(this, PASSWORD);
        assertTrue(shown() instanceof TokenFragment);
        // 50 s, a touch, then 50 s more stays on tokens; 11 further seconds make 61 since the
        // touch, past the 60 s limit.
        wait(50);
        touch();
        wait(50);
        assertTrue("a touch restarted the 60 s timer", shown() instanceof TokenFragment);
        wait(11);
        assertTrue(String.valueOf(shown()), shown() instanceof AuthenticationFragment);

        LoginTest.enter(this, PASSWORD);
        assertTrue(shown() instanceof TokenFragment);
        // Pausing alone, with no waiting, brings the login screen, and its password field shows on
        // resume.
        main.pause();
        idle();
        assertTrue(String.valueOf(shown()), shown() instanceof AuthenticationFragment);
        main.resume();
        idle();
        assertEquals(View.VISIBLE, view(R.id.passwordLayout).getVisibility());
    }
}
