/*
 * Collects the country and phone number that start registration. Tapping the country field opens a
 * picker, built on first use, that fills in the country name and dial code and swaps in a
 * phone-format watcher for that country. Submitting checks for a network connection and a
 * non-empty number, strips separators and passes both parts to the presenter. The presenter calls
 * showUser back, and that call is forwarded to the host through OnPhoneInputListener. The host
 * must implement that interface and must be a MainActivity.
 */
package alrinia.mobileToken.ui.registration.phoneinput;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.telephony.PhoneNumberUtils;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lantefen.helpdroid.device.DeviceUtil;
import com.lantefen.library.view.CountryPicker;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import alrinia.mobileToken.R;
import alrinia.mobileToken.data.model.User;
import alrinia.mobileToken.ui.base.BaseActivity;
import alrinia.mobileToken.ui.base.BaseFragment;
import alrinia.mobileToken.ui.common.MainActivity;
import alrinia.mobileToken.ui.util.CustomPhoneFormatTextWatcher;
import alrinia.mobileToken.ui.util.UiHelper;

public class PhoneInputFragment extends BaseFragment implements TextView.OnEditorActionListener, PhoneInputContract.View {

    private TextInputLayout phoneInputLayout;
    private CountryPicker countryPicker;
    private TextInputLayout countryInputLayout;
    private PhoneInputContract.Presenter presenter;
    private TextInputEditText phoneNumberInput;
    private EditText phoneCodeInput;
    private TextInputEditText countryNameInput;
    private OnPhoneInputListener listener;
    private MaterialButton registerButton;
    private TextView messageLabel;
    /**
     * At most one formatter is attached at a time: each replacement removes the previous watcher
     * before adding the new one.
     */
    private CustomPhoneFormatTextWatcher phoneFormatWatcher;

    private void applyPhoneFormatter() {
        // The default formatter uses "IR" with "+98"; below Lollipop the number is left
        // unformatted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (phoneFormatWatcher != null) {
                phoneNumberInput.removeTextChangedListener(phoneFormatWatcher);
            }
            phoneFormatWatcher = new CustomPhoneFormatTextWatcher("IR", "+98");
            phoneNumberInput.addTextChangedListener(phoneFormatWatcher);
        }
    }

    private void submitForm() {
        // The network check comes first, so with no connection the dialog appears even when the
        // number field is empty.
        if (!DeviceUtil.isNetworkAvailable(getContext())) {
            ((BaseActivity)getActivity()).showNoInternetDialog();
            return;
        }
        if (phoneNumberInput.getText().length() == 0) {
            phoneInputLayout.setError(getString(R.string.til_required_message));
            return;
        }
        // Clears an earlier required-field error once the input passes.
        phoneInputLayout.setError(null);
        String countryCode = phoneCodeInput.getText().toString();
        // stripSeparators removes the characters the format watcher inserts, so "912 345 6789"
        // becomes "9123456789". The dial code is read from its field exactly as shown.
        String phoneNumber = PhoneNumberUtils.stripSeparators(phoneNumberInput.getText().toString());
        presenter.submitPhoneNumber(countryCode, phoneNumber);

    }

    @Override
    protected void submitInput() {
        registerButton.setOnClickListener((v -> submitForm()));
        countryNameInput.setOnClickListener(view -> {
            // The picker is built once and reused on later taps, which keeps its listener's
            // formatter handling tied to this fragment.
            if (countryPicker == null) {
                // Name list passed to the picker's filter, along with a Persian locale, search,
                // dial codes, sorting by country and a default country.
                List<String> nameFltr = new ArrayList<String>();
                nameFltr.add("فلسطین");
                nameFltr.add("اسرائیل");
                countryPicker = new CountryPicker.Builder(getContext())
                        .locale(new Locale("FA"))
                        .viewType(CountryPicker.ViewType.BOTTOMSHEET)
                        .canSearch(true)
                        .showDialCode(true)
                        .showCountryCode(true)
                        .sortBy(CountryPicker.Sort.COUNTRY)
                        .filter(nameFltr)
                        .defaultCountry("ایران")
                        .listener(country -> {
                            countryNameInput.setText(country.getName());
                            phoneCodeInput.setText(country.getDialCode());
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                if (phoneFormatWatcher != null) {
                                    phoneNumberInput.removeTextChangedListener(phoneFormatWatcher);
                                }
                                // The new watcher follows the chosen country's code and dial code,
                                // so formatting changes with the selection.
                                phoneFormatWatcher = new CustomPhoneFormatTextWatcher(country.getCode(), country.getDialCode());
                                phoneNumberInput.addTextChangedListener(phoneFormatWatcher);
                            }
                        }).build();
            }
            countryPicker.show((MainActivity) getActivity());
        });
        phoneNumberInput.setOnEditorActionListener(this);
    }

    @Override
    protected void setupListeners() {
        // Shows the default country name and sets TYPE_NULL so the field cannot be typed into;
        // countries are changed only through the picker opened on tap.
        countryNameInput.setText(R.string.et_county_name_default);
        countryNameInput.setInputType(InputType.TYPE_NULL);
        countryNameInput.setTypeface(UiHelper.persianFont);
        phoneNumberInput.setTypeface(UiHelper.persianFont);
        registerButton.setTypeface(UiHelper.persianFont);
        messageLabel.setTypeface(UiHelper.persianFont);
        phoneCodeInput.setTypeface(UiHelper.persianFont);
        phoneNumberInput.setTypeface(UiHelper.persianFont);
        phoneInputLayout.setTypeface(UiHelper.persianFont);
        UiHelper.styleErrorView(phoneInputLayout);
        UiHelper.styleErrorView(countryInputLayout);
    }

    @Override
    public void showUser(User user) {
        // The presenter's result goes straight to the host, which decides what happens next.
        listener.onPhoneSubmitted(user);
    }

    @Override
    public void setPresenter(PhoneInputContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void showWaitDialog() {
        ((BaseActivity) getActivity()).showWaitDialog();
    }

    @Override
    public void hideWaitDialog() {
        ((BaseActivity) getActivity()).hideWaitDialog();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // A host that does not implement OnPhoneInputListener fails immediately with
        // ClassCastException.
        if (context instanceof OnPhoneInputListener) {
            listener = (OnPhoneInputListener) context;
        } else {
            throw new ClassCastException(context.getClass().getCanonicalName() + " must implement "
                    + getClass().getCanonicalName() + " OnPhoneInputListener");
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter registers itself on this fragment through setPresenter inside its
        // constructor.
        new PhoneInputPresenter(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_phoneinput, container, false);
        phoneNumberInput = v.findViewById(R.id.textinputedittext_phoneinput_phonenumber);
        countryNameInput = v.findViewById(R.id.etCountyName);
        registerButton = v.findViewById(R.id.btnRegister);
        messageLabel = v.findViewById(R.id.lblMessage);
        phoneInputLayout = v.findViewById(R.id.input_layout_phone);
        phoneCodeInput = v.findViewById(R.id.etPhoneNoCode);
        countryInputLayout = v.findViewById(R.id.input_layout_country);
        // The default formatter is applied each time the view is created, so it starts as IR until
        // a country is picked.
        applyPhoneFormatter();
        return v;
    }

    /**
     * Submits only on Enter key-down or IME_ACTION_DONE and then consumes the event.
     * All other actions fall through with false.
     */
    @Override
    public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        if (textView.getId() == phoneNumberInput.getId()) {
            if ((keyEvent != null && keyEvent.getAction() == KeyEvent.ACTION_DOWN && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER) || actionId == EditorInfo.IME_ACTION_DONE) {
                submitForm();
                return true;
            }
        }
        return false;
    }

    @Override
    public void onPause() {
        ((BaseActivity)getActivity()).hideKeyboard();
        super.onPause();
    }

    @Override
    public void onResume() {
        // On every resume the toolbar is hidden and the navigation drawer locked, which requires
        // the host to be a MainActivity.
        super.onResume();
        ((MainActivity)getActivity()).hideToolbar();
        ((MainActivity)getActivity()).lockNavigationDrawer();
    }


    public interface OnPhoneInputListener {
        void onPhoneSubmitted(User user);
    }
}
