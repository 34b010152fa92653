/*
 * Lets the user choose how the app will be unlocked: a password that meets four rules, or a
 * pattern of at least four dots, each entered twice to confirm. A step counter moves from the
 * first entry to the confirmation, and it falls back to zero on a mismatch or when the user
 * switches mode. On a match, saveAuthentication takes one of two paths. Without a user it rekeys
 * secure storage with the secret and saves the chosen type locally. With a user supplied through
 * setUser, it attaches the authentication to that user and asks the presenter to register it, and
 * results come back through the contract's View methods.
 */
package alrinia.mobileToken.ui.registration.authenticationdefinition;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.andrognito.patternlockview.PatternLockView;
import com.andrognito.patternlockview.listener.PatternLockViewListener;
import com.lantefen.helpdroid.ui.Keyboard;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.security.ProviderInstaller;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.util.List;

import alrinia.MyApp;
import alrinia.mobileToken.R;
import alrinia.mobileToken.data.local.SecurePreference;
import alrinia.mobileToken.data.model.Authentication;
import alrinia.mobileToken.data.model.User;
import alrinia.mobileToken.ui.base.BaseActivity;
import alrinia.mobileToken.ui.base.BaseFragment;
import alrinia.mobileToken.ui.common.MainActivity;
import alrinia.mobileToken.ui.util.SnackbarUtil;
import alrinia.mobileToken.ui.util.UiHelper;
import alrinia.mobileToken.util.CustomPasswordValidator;
import alrinia.mobileToken.util.FragmentUtil;
import alrinia.mobileToken.util.Logger;

public class AuthenticationDefinitionFragment extends BaseFragment implements TextView.OnEditorActionListener, PatternLockViewListener,
        AuthenticationDefinitionContract.View {
    private TextInputEditText passwordInput;
    private RadioButton passwordRadio;
    private RadioButton patternRadio;
    private PatternLockView patternView;
    private TextInputLayout passwordLayout;
    private Button confirmButton;
    private View rootView;
    /**
     * Secret from the first entry in password mode, compared with the second entry once step is 1.
     */
    private String firstPassword;
    private String password;
    /**
     * String form of the first pattern drawn, compared with the string form of the confirming
     * pattern.
     */
    private String patternKey;
    /**
     * 0 while waiting for the first entry and 1 while waiting for the confirmation. Both modes
     * share it, and any click on either radio button resets it.
     */
    private int step = 0;
    /**
     * Set to 0 for password and 1 for pattern just before saveAuthentication stores it.
     */
    private int authType;
    private OnClaimListener listener;
    /**
     * When non-null, confirming registers this user through the presenter instead of only saving
     * locally.
     */
    private User user;
    private AuthenticationDefinitionContract.Presenter presenter;

    /**
     * Rebuilt on each requirements check so highlights from earlier input do not carry over.
     */
    private SpannableString requirementsText;

    public interface OnClaimListener {
        void onRegistrationDone();

        void onUserRegistered(User user);
    }

    /**
     * Throws ClassCastException unless the host implements OnClaimListener, so later listener
     * calls need no null check.
     */
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        if (context instanceof OnClaimListener) {
            listener = (OnClaimListener) context;
        } else {
            throw new ClassCastException(context.getClass().getCanonicalName() + " must implement "
                    + getClass().getCanonicalName() + " OnClaimListener");
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter's constructor calls setPresenter on this fragment, so the presenter is
        // kept through that call rather than assigned here.
        new AuthenticationDefinitionPresenter(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle
            savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_authenticationdefinition, container, false);
        passwordRadio =
                rootView.findViewById(R.id.radiobutton_authenticationdefinition_password);
        patternRadio =
                rootView.findViewById(R.id.radiobutton_authenticationdefinition_pattern);
        passwordInput =
                rootView.findViewById(R.id.textinputedittext_authenticationdefinition_password);
        patternView = rootView.findViewById(R.id.patternView);
        passwordLayout = rootView.findViewById(R.id.input_layout_password);
        confirmButton = rootView.findViewById(R.id.btnConfirm);

        return rootView;
    }

    /**
     * Applies the Persian font and error styling, then starts in pattern mode. The pattern view is
     * active, the password field is disabled, and confirm stays off until a valid password is
     * typed.
     */
    @Override
    protected void submitInput() {
        passwordInput.setTypeface(UiHelper.persianFont);
        passwordRadio.setTypeface(UiHelper.persianFont);
        patternRadio.setTypeface(UiHelper.persianFont);
        passwordLayout.setTypeface(UiHelper.persianFont);
        confirmButton.setTypeface(UiHelper.persianFont);
        UiHelper.styleErrorView(passwordLayout);

        patternRadio.setChecked(true);
        patternRadio.setEnabled(true);
        passwordInput.setEnabled(false);
        patternView.setEnabled(true);
        passwordRadio.setChecked(false);
        confirmButton.setEnabled(false);
        ((MainActivity) getActivity()).getSupportActionBar().setTitle("روش احراز هویت");
    }

    @Override
    protected void setupListeners() {
        passwordInput.setOnEditorActionListener(this);
        patternView.addPatternLockListener(this);


        // Switching to password mode restarts the two-step flow and clears any half-drawn pattern.
        // Confirm is enabled only if text already in the field meets all four rules.
        passwordRadio.setOnClickListener(view -> {
            step = 0;
            patternView.clearPattern();
            patternView.setEnabled(false);
            patternRadio.setChecked(false);
            passwordInput.setEnabled(true);
            if (checkPasswordRequirements(passwordInput.getText().toString()))
                confirmButton.setEnabled(true);
            else confirmButton.setEnabled(false);
        });

        // Switching to pattern mode restarts the flow. Confirm stays disabled because patterns are
        // confirmed by drawing them, not by the button.
        patternRadio.setOnClickListener(view -> {
            step = 0;
            passwordInput.setEnabled(false);
            patternView.setEnabled(true);
            passwordRadio.setChecked(false);
            confirmButton.setEnabled(false);
        });
        passwordInput.addTextChangedListener(new TextWatcher() {


            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            // Re-checks the rules on every edit, which also refreshes the highlighted helper text
            // under the field.
            @Override
            public void afterTextChanged(Editable s) {
                String input = s.toString();
                if (checkPasswordRequirements(input))
                    confirmButton.setEnabled(true);
                else confirmButton.setEnabled(false);
            }
        });
        confirmButton.setOnClickListener(view -> onConfirmClicked());

    }


    /**
     * Shared by the confirm button and the keyboard's done or enter action. An empty field shows
     * the required error instead of advancing.
     */
    private void onConfirmClicked() {
        Keyboard.hideKeyboard(passwordInput);
        password = passwordInput.getText().toString();
        if (password.length() == 0) {
            passwordLayout.setErrorEnabled(true);
            passwordLayout.setError(getString(R.string.til_required_message));
        } else {
            handlePassword(password);
        }
    }

    private void updateToolbar() {
        ((MainActivity) getActivity()).showToolbar();
        ((MainActivity) getActivity()).unlockNavigationDrawer();
        ((MainActivity) getActivity()).lockNavigationDrawer();
    }

    private void saveAuthentication() {
        if (user != null) {
            //in case of authentication we should register the user here

            Authentication authentication = Authentication.load();
            // With a user, the secret goes into the authentication's device id, and the presenter
            // stores it through PlainElement only after the server answers 200.
            authentication.setAuthenticationType(authType);
            authentication.setDeviceId(password);
            user.setAuthentication(authentication);

            registerUser();

        } else {
            // Without a user, secure storage is rekeyed with the secret's bytes in the platform
            // default charset. Then only the authentication type is saved, the back stack is
            // cleared and the host is told registration is done.
            SecurePreference.getInstance().rekeyAll(password.getBytes());
            Authentication authentication = Authentication.load();
            authentication.setAuthenticationType(authType);
            authentication.save();
            FragmentUtil.clearBackStack(getFragmentManager());
            listener.onRegistrationDone();
        }
    }

    private void registerUser() {
        presenter.register(user);
    }

    /**
     * Colors and bolds characters from start up to end - 1 of the requirements text.
     */
    private void highlightRange(int start, int end) {
        requirementsText.setSpan(new ForegroundColorSpan(getResources().getColor(R.color
                .colorPrimary)), start, end, 0);
        requirementsText.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), start, end,
                0);
    }

    /**
     * Counts how many of the four rules the password meets, highlighting each met rule's part of
     * the requirements string, and returns true only when all four are met. For example, a long
     * password with digits and an uppercase letter but no special character scores 3 and leaves
     * confirm disabled.
     */
    private boolean checkPasswordRequirements(String password) {
        int metRequirements = 0;

        requirementsText =
                new SpannableString(getString(R.string.
                        authenticatiodefinition_passwordrequirmentstext));

        if (CustomPasswordValidator.hasMinLength(password)) {
            metRequirements++;
            // Fixed character offsets into the requirements string, so they must be kept in step
            // with that string resource if its wording changes.
            highlightRange(14, 29);
        }
        if (CustomPasswordValidator.containsDigit(password)) {
            metRequirements++;
            highlightRange(32, 38);
        }
        if (CustomPasswordValidator.hasUpperCase(password)) {
            metRequirements++;
            highlightRange(40, 51);
        }
        if (CustomPasswordValidator.containsSpecialChar(password)) {
            metRequirements++;
            highlightRange(54, 76);
        }
        passwordLayout.setHelperText(requirementsText);

        return metRequirements == 4;
    }

    /**
     * At step 0 the entry is remembered, and if it meets all four rules the field is cleared and
     * the user is asked to repeat it; otherwise nothing is shown and the step stays at 0. At step
     * 1 a match saves the password, while a mismatch clears the field and restarts at step 0.
     */
    private void handlePassword(String password) {
        if (step == 0) {
            firstPassword = password;
            if (CustomPasswordValidator.hasUpperCase(password)
                    && CustomPasswordValidator.containsDigit(password)
                    && CustomPasswordValidator.hasMinLength(password)
                    && CustomPasswordValidator.containsSpecialChar(password)
            ) {
                step++;
                passwordInput.setText("");
                showSnackbar(getString(R.string.sb_authentication_repeat));
            }
        } else {
            if (firstPassword.equals(password)) {
                showSnackbar(getString(R.string.sb_successful_message));
                authType = 0;
                this.password = password;
                saveAuthentication();
                passwordInput.setText("");

            } else {
                passwordInput.setText("");
                step = 0;
                showSnackbar(getString(R.string.sb_authentication_match_error));
            }
        }
    }

    @Override
    public void onStarted() {

    }

    @Override
    public void onCleared() {

    }

    /**
     * At step 0 any pattern is stored and cleared, but the step advances only for four or more
     * dots. Three dots show the limit message and stay at step 0, while five dots show the repeat
     * prompt and move to step 1. At step 1 the string forms are compared: a match saves the
     * pattern as type 1 and a mismatch restarts.
     */
    @Override
    public void onComplete(List<PatternLockView.Dot> pattern) {
        if (step == 0) {
            patternKey = pattern.toString();
            int msg = R.string.pattern_limit_message;

            if (pattern.size() >= 4) {
                step++;
                msg = R.string.sb_authentication_repeat;
            }

            showSnackbar(getString(msg));
            patternView.clearPattern();
        } else {
            String key = pattern.toString();
            if (patternKey.equals(key)) {
                showSnackbar(getString(R.string.sb_successful_message));
                authType = 1;
                // The secret is taken from the view's current pattern, read before clearPattern
                // runs below.
                this.password = patternView.getPattern().toString();
                saveAuthentication();
                patternView.clearPattern();
            } else {
                patternView.clearPattern();
                step = 0;
                showSnackbar(getString(R.string.sb_authentication_match_error));
            }
        }
    }

    @Override
    public void onProgress(List<PatternLockView.Dot> pattern) {

    }


    /**
     * Enter keys and the IME done action both confirm, and returning false lets the default
     * handling also run.
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

        if (v.getId() == passwordInput.getId()) {
            if (((event != null) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || (actionId == EditorInfo.IME_ACTION_DONE)) {
                onConfirmClicked();
            }
        }

        return false;
    }

    private void showSnackbar(String text) {
        SnackbarUtil.showSnackbarMessage(rootView, text, getContext());
    }

    @Override
    public void onPause() {
        ((BaseActivity) getActivity()).hideKeyboard();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        updateToolbar();
    }

    /**
     * Must be called before confirmation for the registration branch of saveAuthentication to run.
     */
    public void setUser(User user) {
        this.user = user;
    }

    @Override
    public void showNetwork500Error() {
        SnackbarUtil.showSnackbar(rootView, getString(R.string.everywhere_network500), getContext());
    }

    @Override
    public void showNetworkTimeoutError() {
        SnackbarUtil.showSnackbar(rootView, getString(R.string.everywhere_networktimeout),
                getContext());
    }

    @Override
    public void showNetwork502Error() {
        SnackbarUtil.showSnackbar(rootView, getString(R.string.everywhere_network502), getContext());
    }

    /**
     * Tries to bring the security provider up to date through Google Play services. If Play
     * services needs an update or is missing, the matching error dialog is shown. The SSL snackbar
     * is shown in every case.
     */
    @Override
    public void showSslError() {
        try {
            // Ask Google Play services to update the security provider
            ProviderInstaller.installIfNeeded(MyApp.getInstance().getApplicationContext());
        } catch (GooglePlayServicesRepairableException e) {
            Logger.getInstance().logException(e);
            GoogleApiAvailability.getInstance().getErrorDialog(getActivity(),
                    ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED, 0).show();
        } catch (GooglePlayServicesNotAvailableException e) {
            Logger.getInstance().logException(e);
            GoogleApiAvailability.getInstance().getErrorDialog(getActivity(), ConnectionResult.SERVICE_MISSING, 0)
                    .show();
        }
        SnackbarUtil.showSnackbar(rootView, getString(R.string.everywhere_sslexception), getContext());
    }

    @Override
    public void showNetworkDefaultError() {
        SnackbarUtil.showSnackbar(rootView, getString(R.string.everywhere_networkdefault), getContext());
    }

    @Override
    public void showClaim400Error() {

        SnackbarUtil.showSnackbar(rootView, getString(R.string.claim_400), getContext());
    }

    /**
     * The wait dialog methods cast the host to BaseActivity, like onPause does.
     */
    @Override
    public void showWaitDialog() {
        ((BaseActivity) getActivity()).showWaitDialog();
    }

    @Override
    public void hideWaitDialog() {
        ((BaseActivity) getActivity()).hideWaitDialog();
    }

    @Override
    public void setPresenter(AuthenticationDefinitionContract.Presenter presenter) {
        this.presenter = presenter;
    }

    /**
     * Passes the registered user on to the host activity.
     */
    @Override
    public void onUserRegistered(User user) {
        listener.onUserRegistered(user);
    }
}
