/*
 * Robolectric tests of MainActivity once the app is open: the navigation drawer and back stack,
 * the double back press that closes the app, the shake that shows an about dialog, and the warning
 * shown when automatic time is off. login registers a password user and sets automatic time on, so
 * the warning dialog is not shown. It then enters the password to reach the token screen. Time is
 * moved by idling the main looper through wait. frames draws the window over and over, so drawer
 * slides that advance as the window draws get to finish.
 */
package alrinia.mobileToken;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.provider.Settings;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;

import java.time.Duration;

import alrinia.mobileToken.ui.common.MainActivity;
import alrinia.mobileToken.ui.registration.authenticationdefinition.AuthenticationDefinitionFragment;
import alrinia.mobileToken.ui.setting.basic.SettingFragment;
import alrinia.mobileToken.ui.token.TokenFragment;
import alrinia.mobileToken.ui.tokenlist.TokenListFragment;
import alrinia.mobileToken.util.NavigationDrawerUtil;

/** MainActivity is instrumented so that the time it reads is Robolectric's clock. */
@Config(instrumentedPackages = "alrinia.mobileToken.ui.common")
public class NavigationTest extends AppTest {
    private MainActivity login() {
        register(0, PASSWORD);
        // AUTO_TIME 1 keeps the automatic-time warning from opening over the login, as
        // automaticTimeOnDoesNotWarn shows.
        Settings.Global.putInt(context().getContentResolver(), Settings.Global.AUTO_TIME, 1);
        startMain();
        ((TextView) view(R.id.textinputedittext_authenticationdefinition_password)).setText(PASSWORD);
        view(R.id.btnConfirm).performClick();
        idle();
        assertTrue(shown() instanceof TokenFragment);
        return main.get();
    }

    private static void wait(Duration time) {
        // idleFor advances the main looper's clock by time and runs the tasks falling due within
        // it, so the app's delays pass with no real waiting.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(time);
    }

    /** Lets the drawer's slide run: its steps are taken as the window draws. */
    private void frames() {
        android.view.View decor = main.get().getWindow().getDecorView();
        // An offscreen bitmap of the window's size gives draw a target. The decor must already
        // have a non-zero size, since createBitmap rejects zero width or height.
        android.graphics.Canvas canvas = new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), android.graphics.Bitmap.Config.ARGB_8888));
        // 60 steps of 16 ms, about one second of frames.
        for (int i = 0; i < 60; i++) {
            wait(Duration.ofMillis(16));
            decor.draw(canvas);
        }
    }

    private void back() {
        main.get().onBackPressed();
        // The half-second wait runs delayed work posted by the back press;
        // twoBackPressesWithinThreeSecondsClose counts it in its timing.
        wait(Duration.ofMillis(500));
    }

    @Test
    public void drawerAndBack() {
        MainActivity activity = login();
        // The action bar title starts as the home entry's label.
        assertEquals(activity.getString(R.string.drawer_home), activity.getSupportActionBar().getTitle());
        NavigationDrawerUtil.getInstance().openDrawer();
        frames();
        assertTrue(NavigationDrawerUtil.getInstance().isDrawerOpen());
        RecyclerView items = view(R.id.material_drawer_recycler_view);
        int[] names = {R.string.drawer_home, R.string.drawer_tokenlist, R.string.drawer_importtoken, R.string.drawer_help, R.string.drawer_setting};
        // There are six adapter items, and positions 1 to 5 hold the five entries of names in
        // order. Position 0 is not checked.
        assertEquals(6, items.getAdapter().getItemCount());
        for (int i = 0; i < 5; i++) {
            TextView name = items.findViewHolderForAdapterPosition(i + 1).itemView.findViewById(R.id.material_drawer_name);
            assertEquals(activity.getString(names[i]), name.getText().toString());
        }
        // Back with the drawer open closes the drawer and keeps the token screen.
        back();
        frames();
        assertFalse(NavigationDrawerUtil.getInstance().isDrawerOpen());
        assertTrue(shown() instanceof TokenFragment);

        NavigationDrawerUtil.getInstance().openDrawer();
        frames();
        // Position 2 is the token list entry, names[1]; choosing it closes the drawer.
        items.findViewHolderForAdapterPosition(2).itemView.performClick();
        frames();
        assertFalse(NavigationDrawerUtil.getInstance().isDrawerOpen());
        assertTrue(shown() instanceof TokenListFragment);
        back();
        assertTrue(String.valueOf(shown()), shown() instanceof TokenFragment);

        activity.showSettingFragment();
        idle();
        RecyclerView rows = view(R.id.rvAppSettings);
        // Settings row 1 opens the authentication definition screen, and back returns to settings.
        rows.findViewHolderForAdapterPosition(1).itemView.performClick();
        idle();
        assertTrue(shown() instanceof AuthenticationDefinitionFragment);
        back();
        assertTrue(shown() instanceof SettingFragment);
    }

    @Test
    public void twoBackPressesWithinThreeSecondsClose() {
        MainActivity activity = login();
        // The first press only shows the exit snackbar.
        back();
        assertFalse(activity.isFinishing());
        TextView snack = activity.findViewById(R.id.snackbar_text);
        assertEquals(activity.getString(R.string.sb_exit_message), snack.getText().toString());
        // Each back waits 0.5 s. After 3 s more, the second press comes about 3.5 s after the
        // first and counts as a first press again. Only the third press, 0.5 s after the second,
        // closes the app.
        wait(Duration.ofSeconds(3));
        back();
        assertFalse(activity.isFinishing());
        back();
        assertTrue(activity.isFinishing());
    }

    /**
     * Adds an accelerometer, starts the app, and sends one reading with acceleration on x and 9.8
     * on z. Returns the latest dialog, or null when none was shown.
     */
    private Dialog shake(float acceleration) {
        SensorManager sensors = (SensorManager) context().getSystemService(Context.SENSOR_SERVICE);
        // The sensor is added before startMain so it exists when the activity starts.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        startMain();
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER))
                .setValues(new float[]{acceleration, 0, 9.8f}).build());
        idle();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void shakeShowsAboutForThreeSeconds() {
        // A reading of 100 shows an AlertDialog that has closed within 3.1 seconds.
        Dialog about = shake(100);
        assertTrue(about instanceof androidx.appcompat.app.AlertDialog);
        assertTrue(about.isShowing());
        wait(Duration.ofMillis(3100));
        assertFalse(about.isShowing());
    }

    @Test
    public void weakShakeDoesNothing() {
        // A reading of 80 shows no dialog at all.
        assertNull(shake(80));
    }

    @Test
    public void automaticTimeOffWarns() {
        register(0, PASSWORD);
        // With AUTO_TIME 0, startup shows a material dialog. Its content view, md_content, holds
        // ad_auto_time_off_message.
        Settings.Global.putInt(context().getContentResolver(), Settings.Global.AUTO_TIME, 0);
        startMain();
        Dialog warning = ShadowDialog.getLatestDialog();
        assertTrue(warning.isShowing());
        TextView content = warning.findViewById(com.afollestad.materialdialogs.R.id.md_content);
        assertEquals(context().getString(R.string.ad_auto_time_off_message), content.getText().toString());
    }

    @Test
    public void automaticTimeOnDoesNotWarn() {
        register(0, PASSWORD);
        Settings.Global.putInt(context().getContentResolver(), Settings.Global.AUTO_TIME, 1);
        startMain();
        assertNull(ShadowDialog.getLatestDialog());
    }
}
