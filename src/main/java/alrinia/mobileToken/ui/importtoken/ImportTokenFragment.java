/*
 * Collects two pieces of a token from the user, an 8-character atm part and a 120-character sms
 * part, and hands their joined text to the presenter for import. The presenter is created in
 * onCreate and registers itself through setPresenter, then onCreateView restores any saved atm
 * part before the text watchers are attached. The atm watcher saves that part as soon as it
 * reaches 8 characters, the sms watcher trims a pasted message to one 120-character word, and the
 * done menu item runs validation. Results come back through the View callbacks, and finishImport
 * tells the host activity through OnImportTokenListener.
 */
package alrinia.mobileToken.ui.importtoken;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.lantefen.helpdroid.ui.Keyboard;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import alrinia.mobileToken.R;
import alrinia.mobileToken.data.model.ApplicationSettings;
import alrinia.mobileToken.ui.base.BaseActivity;
import alrinia.mobileToken.ui.common.MainActivity;
import alrinia.mobileToken.ui.util.SnackbarUtil;
import alrinia.mobileToken.ui.util.UiHelper;
import alrinia.mobileToken.util.NavigationDrawerUtil;
import alrinia.mobileToken.util.ScreenLocker;

public class ImportTokenFragment extends Fragment implements ImportTokenContract.View {
    private ImportTokenContract.Presenter presenter;

    private TextInputEditText atmPartInput;
    private TextInputEditText smsPartInput;
    private TextInputLayout atmPartLayout;
    private TextInputLayout smsPartLayout;

    private View rootView;

    /**
     * Host activity, set in onAttach; finishImport calls it after the presenter reports a
     * successful import.
     */
    private OnImportTokenListener listener;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The host must implement OnImportTokenListener; attaching to any other context fails at
        // once with a ClassCastException.
        if (context instanceof OnImportTokenListener) {
            listener = (OnImportTokenListener) context;
        } else {
            throw new ClassCastException(context.getClass().getCanonicalName() + " must implement "
                    + getClass().getCanonicalName() + " OnImportTokenListener");
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // The presenter's constructor calls setPresenter on this view, so the presenter field is
        // set here, before initScreen in onCreateView uses it.
        new ImportTokenPresenter(this);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_import_token_fragment, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_importtoken, container, false);
        atmPartInput = rootView.findViewById(R.id.textinputedittext_importtoken_atmpart);
        smsPartInput = rootView.findViewById(R.id.textinputedittext_importtoken_smspart);
        atmPartLayout = rootView.findViewById(R.id.textinputlayout_tokenimport_atmpart);
        smsPartLayout = rootView.findViewById(R.id.textinputlayout_importtoken_smspart);
        // initScreen runs before setupTextWatchers, so restoring the saved atm part with setText
        // fires no watcher and neither saves it again nor shows the first-part snackbar.
        initScreen();
        setupTextWatchers();
        return rootView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_done) {
            // Dismiss keyboard
            View view = getActivity().getCurrentFocus();
            if (view != null) {
                InputMethodManager inputManager = (InputMethodManager) getContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }

            // Validation runs after the keyboard is hidden; if the sms part has the wrong length,
            // validation shows the keyboard again on that field.
            validateAndImport();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        // Leaving the screen switches the window back to pan mode, undoing the resize mode set in
        // onResume.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        ((BaseActivity) getActivity()).hideKeyboard();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        ((MainActivity) getActivity()).showNavigationDrawerToggle();
        ((MainActivity) getActivity()).showToolbar();
        // Resize mode lets the layout shrink above the soft keyboard while this screen is visible.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    /**
     * Checks the atm part first and the sms part only after it passes, so each press flags at most
     * one field. For example, an 8-character atm part and a 120-character sms part give a
     * 128-character message with the sms part first, and that message goes to importToken.
     */
    private void validateAndImport() {
        String atmPart = atmPartInput.getText().toString();
        String smsPart = smsPartInput.getText().toString();
        if (atmPart.length() == 8) {
            atmPartLayout.setError(null);
            if (smsPart.length() == 120) {
                smsPartLayout.setError(null);
                importToken(smsPart + atmPart);
            } else {
                smsPartLayout.setHelperText("");
                smsPartLayout.setErrorEnabled(true);
                // Focus and the keyboard move to the sms field so the user can correct it straight
                // away.
                smsPartLayout.requestFocus();
                smsPartLayout.setError(getResources().getString(R.string.til_length_sms_part));
                Keyboard.showKeyboard(smsPartInput);
            }
        } else {
            // A wrong atm length stops here, and the sms field and its error are left unchanged.
            atmPartLayout.setError(getResources().getString(R.string.til_length_receipt_part));
        }
    }

    private void setupTextWatchers() {
        atmPartInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Saves each time the text becomes exactly 8 characters, so deleting and retyping
                // the last character saves again and shows the snackbar again.
                if (charSequence.length() == 8) {
                    presenter.saveTokenPart(charSequence.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Any edit restarts the screen lock countdown, using the lock timer setting
                // multiplied by 1000, so 30 becomes 30000.
                ScreenLocker.getInstance().resetTimeout(ApplicationSettings.loadSettings().getLockScreenTimer() * 1000);
            }
        });
        smsPartInput.onTextContextMenuItem(1);
        smsPartInput.addTextChangedListener(new TextWatcher() {
            String previousText;

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                previousText = charSequence.toString();
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Copy paste message should be trimmed
                if (editable.toString().length() > 120) {
                    // Once more than 120 characters arrive, this length filter caps every later
                    // edit at 120 characters.
                    smsPartInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(120)});
                    // A pasted message is split on runs of whitespace, and the first word of
                    // exactly 120 characters replaces the field's text. If no word has that
                    // length, the long text stays as it is.
                    String splitMessage[] = editable.toString().split("\\s+"); // split by whitespace
                    for (String fragment : splitMessage) {
                        if (fragment.length() == 120) {
                            // setText re-enters this watcher with 120 characters, so the trimming
                            // branch is not taken a second time.
                            smsPartInput.setText(fragment);
                            break;
                        }
                    }
                }
                ScreenLocker.getInstance().resetTimeout(ApplicationSettings.loadSettings().getLockScreenTimer() * 1000);
            }
        });
    }

    private void initScreen() {
        atmPartLayout.setTypeface(UiHelper.persianFont);
        smsPartLayout.setTypeface(UiHelper.persianFont);
        // The presenter reads the stored part and calls showAtmPart back before this call returns.
        presenter.loadSavedTokenPart();
        ((MainActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.drawer_importtoken));
        NavigationDrawerUtil.getInstance().setSelection(3);
    }

    private void importToken(String message) {
        presenter.importToken(message);
    }

    @Override
    public void setPresenter(ImportTokenContract.Presenter presenter) {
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
    public void showAtmPart(String tokenPart) {
        // On null the field keeps its current text.
        if (tokenPart != null)
            atmPartInput.setText(tokenPart);
    }

    @Override
    public void onTokenPartSaveFailed() {
    }

    @Override
    public void finishImport() {
        listener.onImportFinished();
    }

    @Override
    public void showFirstPartMessage() {
        SnackbarUtil.showSnackbarMessage(rootView, getString(R.string.sb_token_first_part_message), getContext());
    }

    @Override
    public void showSuccess() {
        SnackbarUtil.showSnackbarMessage(rootView, getString(R.string.sb_token_successful), getContext());
    }

    @Override
    public void showFailure() {
        SnackbarUtil.showSnackbar(rootView, getString(R.string.sb_token_unsuccessful), getContext());
    }

    /**
     * Implemented by the host activity so it learns that the import finished.
     */
    public interface OnImportTokenListener {
        void onImportFinished();
    }

}
