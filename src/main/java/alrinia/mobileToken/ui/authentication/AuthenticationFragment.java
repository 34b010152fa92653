/*
 * Authentication screen that takes either a password or a drawn pattern, chosen by the stored
 * authentication type. It hands the entered secret to AuthenticationPresenter. The presenter is
 * created in onCreate and registers itself through setPresenter; it then calls back into this
 * fragment to show errors, send the SMS warning, start the screen locker or report lock and
 * success. The host activity must implement OnAuthenticationListener. Because of the casts in the
 * lifecycle methods, it must also be a BaseActivity and a MainActivity.
 */
package alrinia.mobileToken.ui.authentication;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.andrognito.patternlockview.PatternLockView;
import com.andrognito.patternlockview.listener.PatternLockViewListener;
import com.lantefen.helpdroid.ui.Keyboard;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.util.List;

import alrinia.mobileToken.R;
import alrinia.mobileToken.data.model.Authentication;
import alrinia.mobileToken.ui.base.BaseActivity;
import alrinia.mobileToken.ui.common.MainActivity;
import alrinia.mobileToken.ui.util.SnackbarUtil;
import alrinia.mobileToken.ui.util.UiHelper;
import alrinia.mobileToken.util.SmsUtil;

public class AuthenticationFragment extends Fragment implements TextView.OnEditorActionListener, PatternLockViewListener, AuthenticationContract.View {
    /**
     * Assigned only through setPresenter, which the AuthenticationPresenter constructor calls
     * during onCreate, before any input can be submitted.
     */
    private AuthenticationContract.Presenter presenter;
    /**
     * The host activity, captured in onAttach. Success and lock are forwarded to it.
     */
    private OnAuthenticationListener listener;
    private android.view.View rootView;
    private PatternLockView patternLockView;
    private LinearLayout passwordLayout,patternLayout;
    private TextView enterPasswordText,drawPatternText;
    private Button confirmButton;

    private TextInputEditText passwordEditText;
    private TextInputLayout passwordInputLayout;

    /**
     * Hides the soft keyboard before the pause proceeds, so it does not stay open over the next
     * screen.
     */
    @Override
    public void onPause() {
        ((BaseActivity) getActivity()).hideKeyboard();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        ((MainActivity) getActivity()).hideToolbar();
        ((MainActivity) getActivity()).lockNavigationDrawer();
    }

    /**
     * Shared by the confirm button and the keyboard action. An empty entry only flags the field
     * and records no attempt. A non-empty entry is verified, then the field is cleared so the next
     * try starts blank.
     */
    private void submitInput() {
        String password = passwordEditText.getText().toString();
        Keyboard.hideKeyboard(passwordEditText);
        if (password.length() == 0) {
            // A single-space error puts the field into its error state without showing any message
            // text.
            passwordInputLayout.setError(" ");
        } else {
            verifyPassword(passwordEditText.getText().toString());
            // Verification runs synchronously in the presenter, so the field is cleared only after
            // the result has been handled.
            passwordEditText.setText("");
        }
    }

    /**
     * Must run after onCreateView has found the views. Both the IME action and the confirm button
     * end in submitInput.
     */
    private void setupListeners() {
        passwordEditText.setOnEditorActionListener(this);
        patternLockView.addPatternLockListener(this);
        confirmButton.setOnClickListener(v->submitInput());
    }

    /**
     * Only one of the two input layouts is made visible, so a user sees either the password field
     * or the pattern grid, never both.
     */
    private void setupViews() {
        confirmButton.setTypeface(UiHelper.persianFont);
        // Type 0 is password authentication, anything else is a pattern
        if (Authentication.load().getAuthenticationType() == 0) {
            passwordEditText.setTypeface(UiHelper.persianFont);
            enterPasswordText.setTypeface(UiHelper.persianFont);
            passwordInputLayout.setTypeface(UiHelper.persianFont);
            passwordLayout.setVisibility(android.view.View.VISIBLE);
        } else {
            drawPatternText.setTypeface(UiHelper.persianFont);
            patternLayout.setVisibility(android.view.View.VISIBLE);
        }
    }

    @Override
    public void hideWaitDialog() {
        ((BaseActivity)getActivity()).hideWaitDialog();
    }

    /**
     * The message is the error string, the count and the remaining-time string, joined by spaces.
     * For example, with 2 attempts left it reads "<error> 2 <remain>".
     */
    @Override
    public void showAuthenticationError(int remainingAttempts) {
        SnackbarUtil.showSnackbar(rootView, (getString(R.string.sb_authentication_error) + " " + remainingAttempts + " " + getString(R.string.sb_authentication_remain_time)), getContext());
    }

    @Override
    public void sendAuthenticationSms(String text, String phoneNumber) {
        // The presenter's text begins with a newline, so the details start on a new line after the
        // tv_enter_message prefix.
        String messageBody = getString(R.string.tv_enter_message)+text;
        SmsUtil.sendSms(getContext(),messageBody,phoneNumber);
    }

    @Override
    public void onStarted() {

    }

    @Override
    public void onCleared() {

    }

    @Override
    public void setPresenter(AuthenticationContract.Presenter presenter) {
        this.presenter = presenter;
    }

    /**
     * Both passwords and patterns reach the presenter through this single entry point.
     */
    private void verifyPassword(@NonNull String password) {
        presenter.verifyAuthentication(password);
    }

    @Override
    public void showWaitDialog() {
        ((BaseActivity)getActivity()).showWaitDialog();
    }

    @Override
    public void onAuthenticationSuccess() {
        listener.onAuthenticationSuccess();
    }

    @Override
    public void onComplete(List<PatternLockView.Dot> pattern) {
        if (pattern.size()>=4) {
            // The string form of the dot list is what gets verified as the password.
            verifyPassword(patternLockView.getPattern().toString());
            patternLockView.clearPattern();
        }else {
            patternLockView.clearPattern();
            SnackbarUtil.showSnackbarMessage(rootView,getString(R.string.pattern_limit_message), getContext());
        }
    }

    @Override
    public void onProgress(List<PatternLockView.Dot> pattern) {

    }

    @Override
    public void startScreenLocker() {
        ((BaseActivity) getActivity()).startScreenLocker();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof OnAuthenticationListener) listener = (OnAuthenticationListener) context;
        else throw new ClassCastException(context.getClass().getCanonicalName() + " must implement "
                    + getClass().getCanonicalName() + " OnAuthenticationListener");
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter keeps a reference to this view and hands itself back through setPresenter.
        // No other reference to it is held here.
        new AuthenticationPresenter(this);
    }

    @Nullable
    @Override
    public android.view.View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView=inflater.inflate(R.layout.fragment_authentication,container,false);

        passwordEditText = rootView.findViewById(R.id.textinputedittext_authenticationdefinition_password);
        patternLockView =rootView.findViewById(R.id.patternView);
        passwordLayout=rootView.findViewById(R.id.passwordLayout);
        patternLayout=rootView.findViewById(R.id.patternLayout);
        enterPasswordText =rootView.findViewById(R.id.tvEnterPass);
        drawPatternText=rootView.findViewById(R.id.tvDrawPattern);
        passwordInputLayout=rootView.findViewById(R.id.tilPassword);
        confirmButton=rootView.findViewById(R.id.btnConfirm);

        setupViews();
        setupListeners();
        return rootView;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (v.getId()==passwordEditText.getId()) {
            if ((event != null && (event.getKeyCode() == android.view.KeyEvent.KEYCODE_ENTER)) || actionId == EditorInfo.IME_ACTION_DONE) {
                submitInput();
            }
        }
        return false;
    }


    @Override
    public void showLockScreen() {
        // Lock handling is delegated to the host activity through the listener.
        listener.onAuthenticationLocked();
    }

    public interface OnAuthenticationListener {
        void onAuthenticationLocked();
        void onAuthenticationSuccess();
    }

    @Override
    public void resetInputs() {
    }
}
