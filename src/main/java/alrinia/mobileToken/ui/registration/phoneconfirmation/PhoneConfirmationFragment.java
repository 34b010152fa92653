/*
 * Runs the screen where the user confirms their phone number. It shows the user's number, takes
 * the activation code and hands it to the presenter, which binds the device. A one-minute
 * countdown keeps the resend button hidden until it runs out. The presenter created in onCreate
 * registers itself back through setPresenter. The User must be supplied with setUser before the
 * view is created, because onCreateView reads its phone number. The host Context must implement
 * OnBindListener; it is told when the user wants a different number and when binding completes.
 */
package alrinia.mobileToken.ui.registration.phoneconfirmation;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.telephony.PhoneNumberUtils;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import alrinia.mobileToken.R;
import alrinia.mobileToken.data.model.User;
import alrinia.mobileToken.ui.base.BaseActivity;
import alrinia.mobileToken.ui.base.BaseFragment;
import alrinia.mobileToken.ui.common.MainActivity;
import alrinia.mobileToken.ui.util.SnackbarUtil;
import alrinia.mobileToken.ui.util.UiHelper;
import alrinia.mobileToken.util.FragmentUtil;
import alrinia.mobileToken.util.StringHelper;

public class PhoneConfirmationFragment extends BaseFragment implements TextView.OnEditorActionListener, PhoneConfirmationContract.View {

    private TextInputLayout codeInputLayout;
    private TextInputEditText activationCodeInput;
    private Button doneButton;
    private TextView resendTimerText;
    private Button resendButton;
    private Button wrongNumberButton;
    private View rootView;
    private TextView phoneText;
    private PhoneConfirmationContract.Presenter presenter;
    /**
     * Shared with the presenter: submitCode writes the activation code into it before bindDevice
     * sends it.
     */
    private User user;
    private TextView enterCodeLabel;
    /**
     * The single live countdown. startResendTimer replaces it, and the wrong-number and completion
     * paths cancel it so no ticks reach a fragment that is leaving.
     */
    private CountDownTimer resendTimer;
    /**
     * Host activity captured in onAttach; it drives navigation after number changes and successful
     * binding.
     */
    private OnBindListener listener;

    /**
     * Empty input shows the required-field error on the layout instead of submitting. Any
     * non-empty text goes on to submitCode, which normalizes and sends it.
     */
    private void submitCodeFromInput() {
        String submittedCode = activationCodeInput.getText().toString();
        if (submittedCode.length() == 0) {
            codeInputLayout.setError(getResources().getString(R.string.til_required_message));
        } else {
            submitCode(submittedCode);
        }
    }

    private void requestNewCode() {
        presenter.requestActivationCode(user);
    }

    private void showPhoneNumber() {
        // From Lollipop on, the number is formatted with US conventions; older devices show the
        // stored string unchanged.
        String text = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                ? PhoneNumberUtils.formatNumber(user.getPhoneNumber(), "US")
                : user.getPhoneNumber();
        phoneText.setText(text);
    }

    /**
     * Starts a one-minute countdown that ticks every second, and the resend button returns only
     * when it finishes. Each call cancels the timer it replaces, so only one runs, and the
     * wrong-number and completion handlers cancel that one.
     */
    private void startResendTimer() {
        if (resendTimer != null) {
            resendTimer.cancel();
        }
        resendTimer = new CountDownTimer(60 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // The timer keeps running after the fragment detaches, so each callback checks for
                // an activity before touching views.
                if (getActivity() != null) {
                    // Whole seconds left, truncated. For example, 42300 ms gives 42 and 999 ms
                    // gives 0, so the label counts down to 0 before onFinish replaces it.
                    int seconds = (int) (millisUntilFinished / 1000) % 60;
                    resendTimerText.setText(seconds + " ثانیه تا ارسال مجدد کد");
                }
            }

            @Override
            public void onFinish() {
                if (getActivity() != null) {
                    resendTimerText.setText(R.string.tv_resend_sms_code);
                    resendButton.setEnabled(true);
                    resendButton.setVisibility(View.VISIBLE);
                }
            }
        }.start();
    }

    private void submitCode(String activationCode) {
        if (activationCode.length() == 0) {
            requestFocusAndShowKeyboard(activationCodeInput);
            return;
        }
        // The code passes through StringHelper.normalizeDigits before it is stored on the user, so
        // the presenter sends the normalized form.
        activationCode = StringHelper.normalizeDigits(activationCode);
        user.setActivationCode(activationCode);
        presenter.bindDevice(user);
    }

    private void requestFocusAndShowKeyboard(View view) {
        // The soft keyboard is forced visible only if the view actually took focus.
        if (view.requestFocus())
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    @Override
    protected void submitInput() {
        // Attaches all click, editor and text listeners. The code can be submitted three ways: the
        // done button, the IME action, or typing the sixth character.
        doneButton.setOnClickListener((View v) -> submitCodeFromInput());
        activationCodeInput.setOnEditorActionListener(this);
        resendButton.setOnClickListener((View v) -> {
            // The button is disabled and hidden before the request goes out. The presenter brings
            // it back through enableResend on some failures, or through restartResendTimer on
            // success, where onFinish shows it again.
            resendButton.setEnabled(false);
            resendButton.setVisibility(View.GONE);
            requestNewCode();
        });
        wrongNumberButton.setOnClickListener((View v) -> {
            // Cancelling first stops the countdown from updating views after the host swaps
            // screens.
            resendTimer.cancel();
            listener.onChangeNumber(); });

        // Submit automatically once the full 6-digit code has been entered
        activationCodeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Fires only when the text length becomes exactly 6. Typing past six does not
                // submit again, and shorter codes need the button or IME action.
                if (s.toString().length() == 6) {
                    submitCodeFromInput();
                }
            }
        });
    }

    @Override
    protected void setupListeners() {
        // Sets UiHelper.persianFont on every text view and error style, then blanks the action bar
        // title. This requires the host to be a MainActivity.
        codeInputLayout.setTypeface(UiHelper.persianFont);
        codeInputLayout.setErrorEnabled(true);
        UiHelper.styleErrorView(codeInputLayout);
        enterCodeLabel.setTypeface(UiHelper.persianFont);
        activationCodeInput.setTypeface(UiHelper.persianFont);
        resendTimerText.setTypeface(UiHelper.persianFont);
        resendButton.setTypeface(UiHelper.persianFont);
        wrongNumberButton.setTypeface(UiHelper.persianFont);
        doneButton.setTypeface(UiHelper.persianFont);
        phoneText.setTypeface(UiHelper.persianFont);
        ((MainActivity) getActivity()).getSupportActionBar().setTitle("");
    }

    @Override
    public void hideProgress() {
        ((BaseActivity) getActivity()).hideWaitDialog();
    }

    @Override
    public void setPresenter(PhoneConfirmationContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void showProgress() {
        ((BaseActivity) getActivity()).showWaitDialog();
    }

    @Override
    public void onRegistrationComplete() {
        ((BaseActivity) getActivity()).startScreenLocker();
        resendTimer.cancel();
        FragmentUtil.clearBackStack(getFragmentManager());
        listener.onBindComplete();
    }

    public void setUser(User user) {
        this.user = user;
    }

    @Override
    public void showServerError() {
        // Every error display uses a snackbar anchored on rootView, which exists only after
        // onCreateView.
        SnackbarUtil.showSnackbar(rootView, getString(R.string.everywhere_network500), getContext());
    }

    @Override
    public void showTimeoutError() {
        SnackbarUtil.showSnackbar(rootView, getString(R.string.everywhere_networktimeout), getContext());

    }

    @Override
    public void showBadGatewayError() {
        SnackbarUtil.showSnackbar(rootView, getString(R.string.everywhere_network502), getContext());
    }

    @Override
    public void showSslError() {
        SnackbarUtil.showSnackbar(rootView, getString(R.string.everywhere_sslexception), getContext());
    }

    @Override
    public void showNetworkError() {
        SnackbarUtil.showSnackbar(rootView, getString(R.string.everywhere_networkdefault), getContext());
    }


    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // A host that does not implement OnBindListener fails immediately with ClassCastException,
        // rather than later when a callback runs.
        if (context instanceof OnBindListener) {
            listener = (OnBindListener) context;
        } else {
            throw new ClassCastException(context.getClass().getCanonicalName() + " must implement "
                    + getClass().getCanonicalName() + " OnBindListener");
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The constructor stores itself into this fragment through setPresenter, so the new
        // instance is kept by the presenter field without an assignment here.
        new PhoneConfirmationPresenter(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_phoneconfirmation, container, false);
        activationCodeInput = rootView.findViewById(R.id.textinputedittext_phoneconfirmation_activationcode);
        enterCodeLabel =  rootView.findViewById(R.id.tvEnterCode);
        resendTimerText =  rootView.findViewById(R.id.tvCodeTimer);
        resendButton =  rootView.findViewById(R.id.btCodeResend);
        codeInputLayout = rootView.findViewById(R.id.tilVerifyCode);
        wrongNumberButton =  rootView.findViewById(R.id.btWrongNumber);
        doneButton = rootView.findViewById(R.id.btDone);
        phoneText = rootView.findViewById(R.id.textView_phoneconfirmation_phone);
        // Each view creation restarts the countdown; startResendTimer cancels any earlier one
        // first.
        startResendTimer();
        showPhoneNumber();
        return rootView;
    }

    /**
     * Submits on the Enter key or on EditorInfo.IME_ACTION_DONE. It returns false, so
     * the default editor handling still runs.
     */
    @Override
    public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        if (textView.getId() == activationCodeInput.getId())
            if ((keyEvent != null && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER) || actionId == EditorInfo.IME_ACTION_DONE)
                submitCodeFromInput();
        return false;
    }

    @Override
    public void onPause() {
        ((BaseActivity) getActivity()).hideKeyboard();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
    @Override
    public void enableResend() {
        // Called by the presenter after a failed code request, so the user can retry without
        // waiting for the countdown.
        resendButton.setEnabled(true);
        resendButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void showBadRequestError() {
        SnackbarUtil.showSnackbar(rootView, getString(R.string.bind_400), getContext());
    }

    @Override
    public void restartResendTimer() {
        // Called by the presenter when a new code was sent: the full minute starts again and the
        // resend button stays hidden.
        startResendTimer();
    }


    /**
     * Implemented by the hosting activity and checked in onAttach.
     */
    public interface OnBindListener {
        void onChangeNumber();
        void onBindComplete();
    }
}
