package alrinia.mobileToken.ui.util;

import android.telephony.PhoneNumberUtils;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.util.Log;

import com.google.i18n.phonenumbers.AsYouTypeFormatter;
import com.google.i18n.phonenumbers.PhoneNumberUtil;

import java.util.Locale;

/**
 * Formats a phone number as the user types and keeps a fixed prefix in front of the number being
 * formatted.
 */
public class CustomPhoneFormatTextWatcher implements TextWatcher {

    private AsYouTypeFormatter formatter;
    private boolean isFormatting = false;
    private boolean pendingInput;
    private String prefix;

    public CustomPhoneFormatTextWatcher() {
        this(Locale.getDefault().getCountry(), "");
    }

    /**
     * Creates a formatting text watcher for the specified country.
     *
     * @param country the ISO 3166-1 two-letter country code that indicates the country/region
     *                where the phone number is being entered.
     */
    public CustomPhoneFormatTextWatcher(String country, String prefix) {
        if (country == null) {
            throw new IllegalArgumentException();
        }
        PhoneNumberUtil phoneNumberUtil = PhoneNumberUtil.getInstance();
        formatter = phoneNumberUtil.getAsYouTypeFormatter(country);
        this.prefix = prefix;
    }

    /**
     * The cursor-aware call is used only for the digit typed at the cursor, so the formatter can
     * track the caret position.
     */
    private String formatDigit(char lastNonSeparator, boolean hasCursorPos) {
        return (hasCursorPos) ? formatter.inputDigitAndRememberPosition(lastNonSeparator) :
                formatter.inputDigit(lastNonSeparator);
    }

    /**
     * The formatter is reset and the whole text is fed in again on each call. Returns null when
     * there are no non-separator characters.
     */
    private String formatText(CharSequence s, int selectionEnd) {
        String formattedText = null;
        // This becomes the index of the character just before the cursor.
        selectionEnd--;

        formatter.clear();

        // The text view may be prefixed with a string (which is not part of the number to be
        // formatted) - account for that in the cursor position.
        // Prefixing shifts every index by the prefix length, but selectionEnd is not shifted.
        s = prefix + s;

        char lastNonSeparator = 0;
        boolean hasCursorPos = false;

        int len = s.length();
        for (int i = 0; i < len; i++) {
            char c = s.charAt(i);
            if (PhoneNumberUtils.isNonSeparator(c)) {
                if (lastNonSeparator != 0) {
                    // Each character is fed one step late, so the final character can be sent
                    // after the loop with its cursor flag.
                    formattedText = formatDigit(lastNonSeparator, hasCursorPos);
                    hasCursorPos = false;
                }
                lastNonSeparator = c;
            }
            if (i == selectionEnd) {
                hasCursorPos = true;
            }
        }
        if (lastNonSeparator != 0) {
            Log.v("lastNonSeparator", lastNonSeparator + "");
            formattedText = formatDigit(lastNonSeparator, hasCursorPos);
        }

        if (formattedText == null) {
            return null;
        }

        // Remove the prefix from the formatted string
        return formattedText.substring(formattedText.length() > prefix.length() ? formattedText.charAt(prefix.length()) == ' ' ? prefix.length() + 1 : prefix.length() : formattedText.length());
    }

    private void onUserEdit() {
        pendingInput = true;
        formatter.clear();
    }

    /**
     * This returns true when the range contains a separator. A separator edit suspends
     * formatting.
     */
    private boolean hasSeparator(CharSequence s, int start, int count) {
        for (int i = start; i < start + count; i++) {
            if (!PhoneNumberUtils.isNonSeparator(s.charAt(i))) {
                return true;
            }
        }
        return false;
    }


    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // If the user removes text containing a separator, formatting is suspended until the
        // field is cleared.
        if (isFormatting || pendingInput) {
            return;
        }
        if (count > 0 && hasSeparator(s, start, count)) {
            onUserEdit();
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // If the user inserts text containing a separator, formatting is suspended until the
        // field is cleared.
        if (isFormatting || pendingInput) {
            return;
        }
        if (count > 0 && hasSeparator(s, start, count)) {
            onUserEdit();
        }
    }

    @Override
    public synchronized void afterTextChanged(Editable s) {
        if (pendingInput) {
            // Formatting stays off until the field is emptied. Then it resumes on the next edit.
            pendingInput = s.length() != 0;
            return;
        }
        if (isFormatting) {
            return;
        }

        // Format the number.
        String formatted = formatText(s, Selection.getSelectionEnd(s));

        if (formatted != null) {
            int rememberedPos = formatted.length();
            Log.v("rememberedPos", rememberedPos + "");

            // The flag stops the replace below from calling back into this watcher recursively.
            isFormatting = true;
            s.replace(0, s.length(), formatted, 0, formatted.length());

            // The cursor is moved to the end only if the replacement was accepted unchanged, for
            // example when no input filter altered it.
            if (formatted.equals(s.toString())) {
                Selection.setSelection(s, rememberedPos);
            }

            isFormatting = false;
        }
    }

}
