/*
 * Hosts one fragment container and switches it between the registration, authentication, lock,
 * token, token list, import, settings and help screens. onCreate sets up the toolbar and shake
 * detector, then checkFirstStart either hands off to the intro activity or loads the saved
 * authentication and user into the static flags locked and registered before decideStartScreen
 * picks the first fragment. The fragments report their results through the listener interfaces
 * implemented here, and these callbacks choose the next screen. Back presses, shakes and user
 * interactions are handled here too, and any interaction outside the authentication and lock
 * screens restarts the screen-lock timeout.
 */
package alrinia.mobileToken.ui.common;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.afollestad.materialdialogs.MaterialDialog;

import alrinia.mobileToken.R;
import alrinia.mobileToken.data.model.ApplicationSettings;
import alrinia.mobileToken.data.model.Authentication;
import alrinia.mobileToken.data.model.User;
import alrinia.mobileToken.ui.authentication.AuthenticationFragment;
import alrinia.mobileToken.ui.base.BaseActivity;
import alrinia.mobileToken.ui.help.HelpFragment;
import alrinia.mobileToken.ui.importtoken.ImportTokenFragment;
import alrinia.mobileToken.ui.intro.IntroActivity;
import alrinia.mobileToken.ui.lock.LockApplicationFragment;
import alrinia.mobileToken.ui.registration.authenticationdefinition.AuthenticationDefinitionFragment;
import alrinia.mobileToken.ui.registration.phoneconfirmation.PhoneConfirmationFragment;
import alrinia.mobileToken.ui.registration.phoneinput.PhoneInputFragment;
import alrinia.mobileToken.ui.setting.basic.SettingFragment;
import alrinia.mobileToken.ui.token.TokenFragment;
import alrinia.mobileToken.ui.tokenlist.TokenListFragment;
import alrinia.mobileToken.ui.util.MaterialAlertDialogHelper;
import alrinia.mobileToken.ui.util.SnackbarUtil;
import alrinia.mobileToken.ui.util.UiHelper;
import alrinia.mobileToken.util.FragmentUtil;
import alrinia.mobileToken.util.NavigationDrawerUtil;
import alrinia.mobileToken.util.ScreenLocker;
import alrinia.mobileToken.util.ShakeDetector;

public class MainActivity extends BaseActivity
    implements PhoneInputFragment.OnPhoneInputListener,
    AuthenticationDefinitionFragment.OnClaimListener,
    PhoneConfirmationFragment.OnBindListener,
    AuthenticationFragment.OnAuthenticationListener,
    ImportTokenFragment.OnImportTokenListener,
    TokenFragment.OnTokenListener {

    /**
     * Set in checkFirstStart to whether the stored user has a token; decideStartScreen uses it to
     * choose phone input, and onUserInteraction restarts the lock timer only while it is true.
     */
    public static boolean registered;
    /**
     * Assigned here in checkFirstStart from the stored authentication state; while it is true,
     * onUserInteraction does not restart the lock timer.
     */
    public static boolean locked;
    private Toolbar toolbar;
    private View mainLayout;
    private Sensor accelerometer;
    private SensorManager sensorManager;
    private ShakeDetector shakeDetector;
    /**
     * Together with lastBackPressTime, this drives the press-back-twice-to-exit rule in
     * onBackPressed: the first press sets the flag and records the time in milliseconds.
     */
    private boolean backPressedOnce;
    private double lastBackPressTime;

    /**
     * Runs on every shake. It shows a snackbar and a dialog as wide as the screen and three
     * quarters as tall, e.g. 1080 px wide gives 1080 x 810, and a timer dismisses the dialog after
     * 3 seconds.
     */
    private void showAboutDialog() {

        SnackbarUtil.showSnackbarMessage(mainLayout, "Who Are We???", this);
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        LayoutInflater inflater = LayoutInflater.from(this);
        View dialogView = inflater.inflate(R.layout.dialog_shake, null);
        dialogBuilder.setView(dialogView);

        final AlertDialog alertDialog = dialogBuilder.create();
        alertDialog.show();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int width = displayMetrics.widthPixels;
        float height = (float) width * 0.75f;
        alertDialog.getWindow().setLayout(width, ((int) height));

        // Only onFinish matters here; the 1000 ms ticks do nothing, so the dialog closes 3000 ms
        // after start.
        CountDownTimer countDownTimerShake = new CountDownTimer(3000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {

                alertDialog.dismiss();
            }
        };
        countDownTimerShake.start();

    }

    /**
     * The first_start key defaults to true when it is absent, so a fresh install goes to
     * IntroActivity, and nothing in this class sets it to false. Otherwise the flags must be
     * loaded before decideStartScreen, because it reads registered.
     */
    private void checkFirstStart() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        boolean firstStart = preferences.getBoolean("first_start", true);
        if (firstStart) {
            Intent intent = new Intent(this, IntroActivity.class);
            // Clearing the task removes this activity, so pressing back in the intro does not
            // return here.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        } else {
            setupNavigationDrawer();
            Authentication authentication = Authentication.load();
            locked = authentication.isLocked();
            registered = User.load().getToken() != null;
            decideStartScreen();
        }
    }

    private void setupNavigationDrawer() {
        NavigationDrawerUtil navigationDrawerUtil = NavigationDrawerUtil.getInstance();
        navigationDrawerUtil.setup(this, toolbar);
    }

    private void initShakeDetector() {

        // The listener is created here, but it is registered in onResume and unregistered in
        // onPause, so shakes are only seen while the activity is in the foreground. This must run
        // before onResume, or sensorManager is still null there.
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        shakeDetector = new ShakeDetector();
        shakeDetector.setOnShakeListener(count -> showAboutDialog());
    }

    private void showAuthenticationFragment() {
        AuthenticationFragment authenticationFragment = new AuthenticationFragment();
        FragmentUtil.replaceFragment(getSupportFragmentManager(), authenticationFragment, R.id.fragment_container);
    }

    private void showPhoneInputFragment() {
        FragmentUtil.replaceFragment(getSupportFragmentManager(),
            new PhoneInputFragment(), R.id.fragment_container);
    }


    /*
     *   this method decides to run PhoneInputFragment, LockApplicationFragment or AuthenticationFragment
     * */
    private void decideStartScreen() {

        // Unregistered users go straight to phone input and skip the auto-time check and the lock
        // check.
        if (!registered) {
            showPhoneInputFragment();
        } else {
            //Check if system's autotime is selected or not
            boolean status = Settings.Global.getInt(this.getContentResolver(), Settings.Global.AUTO_TIME, 0) == 1;

            if (!status) {
                MaterialDialog.Builder autoTimeDialog = new MaterialDialog.Builder(MainActivity.this)
                    .typeface(UiHelper.persianFont, UiHelper.persianFont)
                    .negativeText(getString(R.string.ad_auto_time_warning_button))
                    .content(getString(R.string.ad_auto_time_off_message))
                    .contentColor(getResources().getColor(R.color.textColor))
                    .negativeColor(getResources().getColor(R.color.delete_token_list));

                MaterialAlertDialogHelper autoTimeDialogHelper = new MaterialAlertDialogHelper(autoTimeDialog);
                autoTimeDialogHelper.show();
            }

            // The authentication state is read again here rather than taken from the locked field.
            Authentication authentication = Authentication.load();

            if (authentication.isLocked()) {

                // The back stack is cleared in both branches, so back cannot return to a screen
                // from before this decision. When locked, any pending lock timer is cancelled
                // before the lock screen is shown.
                FragmentUtil.clearBackStack(getSupportFragmentManager());
                ScreenLocker.getInstance().cancel();
                showLockFragment();

            } else {
                FragmentUtil.clearBackStack(getSupportFragmentManager());
                showAuthenticationFragment();
            }
        }
    }


    /**
     * Pushed onto the back stack, so back returns to phone input.
     */
    private void showAuthenticationDefinition(User user) {

        AuthenticationDefinitionFragment authenticationDefinitionFragment = new AuthenticationDefinitionFragment();
        authenticationDefinitionFragment.setUser(user);
        FragmentUtil.replaceFragmentWithBackStack(getSupportFragmentManager(), authenticationDefinitionFragment, R.id.fragment_container);

    }

    public void openNavigationDrawer() {
        NavigationDrawerUtil navigationDrawerUtil = NavigationDrawerUtil.getInstance();
        navigationDrawerUtil.openDrawer();
    }

    @Override
    public void onAuthenticationSuccess() {
        this.showTokenFragment();
    }

    @Override
    public void onPhoneSubmitted(User user) {
        showAuthenticationDefinition(user);
    }

    @Override
    public void onRegistrationDone() {
        FragmentUtil.replaceFragment(getSupportFragmentManager(), new AuthenticationFragment(), R.id.fragment_container);
    }

    public void selectDrawerItem(int index) {

        NavigationDrawerUtil navigationDrawerUtil = NavigationDrawerUtil.getInstance();
        navigationDrawerUtil.setSelection(index);
    }

    @Override
    public void onUserRegistered(User user) {
        showPhoneConfirmation(user);
    }

    @Override
    public void onAddCardRequested() {
        showImportTokenFragment();
    }

    /**
     * This is the second back-stack entry after phone input (definition, then confirmation), which
     * is why onChangeNumber pops twice.
     */
    public void showPhoneConfirmation(User user) {

        PhoneConfirmationFragment phoneConfirmationFragment = new PhoneConfirmationFragment();
        phoneConfirmationFragment.setUser(user);
        FragmentUtil.replaceFragmentWithBackStack(getSupportFragmentManager(), phoneConfirmationFragment, R.id.fragment_container);
    }

    @Override
    public void onChangeNumber() {
        // Each popBackStack call queues one pop. After phone input, then definition, then
        // confirmation, two pops return to phone input so a new number can be entered.
        getSupportFragmentManager().popBackStack();
        getSupportFragmentManager().popBackStack();
    }

    @Override
    public void onBindComplete() {
        showTokenFragment();
    }

    @Override
    public void onHelpClick() {
        showHelpFragment();
    }

    @Override
    public void onImportFinished() {
        showTokenFragment();
    }

    @Override
    public void onAuthenticationLocked() {
        showLockFragment();
    }

    /**
     * Checks run in order: close the open drawer, pop the back stack, send the token list, import,
     * help and settings screens back to the token screen, and otherwise apply the double press to
     * exit. For example, a first press at t=0 arms it, and a second at t=2500 ms finishes the
     * activity. A second press at t=4000 ms resets the flag and recurses once, which counts as a
     * fresh first press with a new timestamp.
     */
    public void onBackPressed() {
        Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        if (NavigationDrawerUtil.getInstance().isDrawerOpen()) {

            NavigationDrawerUtil.getInstance().closeDrawer();

        } else if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            super.onBackPressed();


        } else if (currentFragment instanceof TokenListFragment
            || currentFragment instanceof ImportTokenFragment
            || currentFragment instanceof HelpFragment
            || currentFragment instanceof SettingFragment) {

            showTokenFragment();

        } else {

            if (!backPressedOnce) {

                backPressedOnce = true;
                SnackbarUtil.showSnackbarMessage(mainLayout, getString(R.string.sb_exit_message), this);
                lastBackPressTime = System.currentTimeMillis();

            } else {

                double now = System.currentTimeMillis() ;
                if (now - lastBackPressTime < 3000) {

                    finish();

                } else {

                    backPressedOnce = false;
                    // The flag is now false, so this recursive call takes the first-press branch
                    // and recurses no further.
                    onBackPressed();
                }
            }
        }
    }

    /**
     * The views must be looked up before checkFirstStart, because setupNavigationDrawer uses
     * toolbar.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        mainLayout = findViewById(R.id.main_linear_layout);
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitleTextAppearance(MainActivity.this, R.style.TextAppearanceSubtitle1);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {

            actionBar.setHomeAsUpIndicator(R.drawable.toolbar_back);
        }


        initShakeDetector();
        checkFirstStart();
    }


    /**
     * The toolbar's home or up button behaves exactly like the system back button.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * If a lock timeout is still pending when the activity pauses, it is cancelled and the
     * inherited authentication screen is shown at once, so leaving the app forces authentication
     * on return.
     */
    @Override
    protected void onPause() {

        if (ScreenLocker.getInstance().isScheduled()) {
            ScreenLocker.getInstance().cancel();
            super.showAuthenticationScreen();
        }

        sensorManager.unregisterListener(shakeDetector);
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, @NonNull final String[] permissions, @NonNull final int[] grantResults) {

        // Only request code 201 is handled. If the first permission was granted, smsWarning is
        // turned on and saved; an empty or denied result leaves the settings as they are.
        if (requestCode == 201) {

            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                ApplicationSettings settings = ApplicationSettings.loadSettings();
                settings.setSmsWarning(true);
                settings.saveSettings();
            }

        }
    }

    @Override
    protected void onResume() {

        super.onResume();
        sensorManager.registerListener(shakeDetector, accelerometer, SensorManager.SENSOR_DELAY_UI);
    }

    /**
     * Each touch or key event restarts the lock timer, unless the current screen is authentication
     * or lock, the user is unregistered, or locked is true. Settings are reloaded every time, and
     * the stored seconds become milliseconds, e.g. 60 becomes 60000.
     */
    @Override
    public void onUserInteraction() {
        super.onUserInteraction();

        Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);

        if (!(currentFragment instanceof AuthenticationFragment)
            && !(currentFragment instanceof LockApplicationFragment)) {
            if (registered) {
                if (!locked) {
                    ApplicationSettings applicationSettings = ApplicationSettings.loadSettings();
                    ScreenLocker.getInstance().resetTimeout(applicationSettings.getLockScreenTimer() * 1000);
                }
            }
        }
    }

    public void hideToolbar() {
        toolbar.setVisibility(View.GONE);
    }

    public void lockNavigationDrawer() {
        NavigationDrawerUtil navigationDrawerUtil = NavigationDrawerUtil.getInstance();
        navigationDrawerUtil.lockDrawer();
    }

    public void showHelpFragment() {

        HelpFragment helpFragment = new HelpFragment();
        FragmentUtil.replaceFragment(getSupportFragmentManager(), helpFragment, R.id.fragment_container);
    }

    public void showImportTokenFragment() {

        ImportTokenFragment importTokenFragment = new ImportTokenFragment();
        FragmentUtil.replaceFragment(getSupportFragmentManager(), importTokenFragment, R.id.fragment_container);
    }

    public void showLockFragment() {

        LockApplicationFragment lockApplicationFragment = new LockApplicationFragment();
        FragmentUtil.replaceFragment(getSupportFragmentManager(), lockApplicationFragment, R.id.fragment_container);

    }

    public void showSettingFragment() {
        SettingFragment settingFragment = new SettingFragment();
        FragmentUtil.replaceFragment(getSupportFragmentManager(), settingFragment, R.id.fragment_container);
    }

    public void showTokenFragment() {

        TokenFragment tokenFragment = new TokenFragment();
        FragmentUtil.replaceFragment(getSupportFragmentManager(), tokenFragment, R.id.fragment_container);
    }

    public void showTokenListFragment() {

        TokenListFragment tokenListFragment = new TokenListFragment();
        FragmentUtil.replaceFragment(getSupportFragmentManager(), tokenListFragment, R.id.fragment_container);
    }

    public void unlockNavigationDrawer() {
        NavigationDrawerUtil navigationDrawerUtil = NavigationDrawerUtil.getInstance();
        navigationDrawerUtil.unlockDrawer();
    }

    /**
     * Despite its name, this delegates to the drawer helper's disableBackNavigation.
     */
    public void showNavigationDrawerToggle() {
        NavigationDrawerUtil navigationDrawerUtil = NavigationDrawerUtil.getInstance();
        navigationDrawerUtil.disableBackNavigation();
    }
    public void showToolbar(){
        toolbar.setVisibility(View.VISIBLE);

    }
}
