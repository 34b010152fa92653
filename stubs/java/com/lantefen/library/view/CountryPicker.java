// Stand-in for the lantefen CountryPicker library: a searchable country list with dialling codes.
package com.lantefen.library.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDialog;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.i18n.phonenumbers.PhoneNumberUtil;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class CountryPicker {

    public enum ViewType { DIALOG, BOTTOMSHEET }

    /** COUNTRY orders by name in the picker's locale, CODE by dialling code. */
    public enum Sort { COUNTRY, CODE }

    public interface OnCountryPickListener {
        void onSelectCountry(Country country);
    }

    public static class Country {
        private final String code;
        private final String dialCode;
        private final String name;

        Country(String code, String dialCode, String name) {
            this.code = code;
            this.dialCode = dialCode;
            this.name = name;
        }

        /** ISO 3166 region code, e.g. "IR". */
        public String getCode() {
            return code;
        }

        /** Dialling code with its plus sign, e.g. "+98". */
        public String getDialCode() {
            return dialCode;
        }

        public String getName() {
            return name;
        }
    }

    private final Builder builder;
    private final List<Country> countries = new ArrayList<>();

    private CountryPicker(Builder builder) {
        this.builder = builder;
        PhoneNumberUtil util = PhoneNumberUtil.getInstance();
        Country first = null;
        for (String region : util.getSupportedRegions()) {
            String name = new Locale("", region).getDisplayCountry(builder.locale);
            if (isFiltered(name)) {
                continue;
            }
            Country country = new Country(region, "+" + util.getCountryCodeForRegion(region), name);
            if (name.equals(builder.defaultCountry)) {
                first = country;
            } else {
                countries.add(country);
            }
        }
        Collator collator = Collator.getInstance(builder.locale);
        Collections.sort(countries, builder.sort == Sort.CODE
                ? Comparator.comparingInt(c -> Integer.parseInt(c.dialCode.substring(1)))
                : (a, b) -> collator.compare(a.name, b.name));
        if (first != null) {
            countries.add(0, first);
        }
    }

    private boolean isFiltered(String name) {
        for (String filtered : builder.filter) {
            if (name.contains(filtered)) {
                return true;
            }
        }
        return false;
    }

    private String label(Country country) {
        return country.name + (builder.showDialCode ? "  " + country.dialCode : "")
                + (builder.showCountryCode ? "  (" + country.code + ")" : "");
    }

    /** Shows the list; picking a row closes it and reports the country to the listener. */
    public void show(AppCompatActivity activity) {
        List<Country> shown = new ArrayList<>(countries);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1);
        for (Country country : shown) {
            adapter.add(label(country));
        }
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        ListView list = new ListView(activity);
        list.setAdapter(adapter);
        if (builder.canSearch) {
            EditText search = new EditText(activity);
            search.setSingleLine(true);
            search.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    String query = s.toString().trim().toLowerCase(builder.locale);
                    shown.clear();
                    adapter.clear();
                    for (Country country : countries) {
                        if (label(country).toLowerCase(builder.locale).contains(query)) {
                            shown.add(country);
                            adapter.add(label(country));
                        }
                    }
                }
            });
            layout.addView(search);
        }
        layout.addView(list);
        AppCompatDialog dialog = builder.viewType == ViewType.BOTTOMSHEET
                ? new BottomSheetDialog(activity) : new AlertDialog.Builder(activity).create();
        if (dialog instanceof AlertDialog) {
            ((AlertDialog) dialog).setView(layout);
        } else {
            dialog.setContentView(layout);
        }
        list.setOnItemClickListener((parent, view, position, id) -> {
            dialog.dismiss();
            if (builder.listener != null) {
                builder.listener.onSelectCountry(shown.get(position));
            }
        });
        dialog.show();
    }

    public static class Builder {
        private final Context context;
        private Locale locale = Locale.getDefault();
        private ViewType viewType = ViewType.DIALOG;
        private boolean canSearch;
        private boolean showDialCode;
        private boolean showCountryCode;
        private Sort sort = Sort.COUNTRY;
        private List<String> filter = new ArrayList<>();
        private String defaultCountry;
        private OnCountryPickListener listener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder locale(Locale locale) {
            this.locale = locale;
            return this;
        }

        public Builder viewType(ViewType viewType) {
            this.viewType = viewType;
            return this;
        }

        public Builder canSearch(boolean canSearch) {
            this.canSearch = canSearch;
            return this;
        }

        public Builder showDialCode(boolean showDialCode) {
            this.showDialCode = showDialCode;
            return this;
        }

        public Builder showCountryCode(boolean showCountryCode) {
            this.showCountryCode = showCountryCode;
            return this;
        }

        public Builder sortBy(Sort sort) {
            this.sort = sort;
            return this;
        }

        /** Country names to leave out of the list. */
        public Builder filter(List<String> names) {
            this.filter = names;
            return this;
        }

        /** The country, by name, listed first. */
        public Builder defaultCountry(String name) {
            this.defaultCountry = name;
            return this;
        }

        public Builder listener(OnCountryPickListener listener) {
            this.listener = listener;
            return this;
        }

        public CountryPicker build() {
            return new CountryPicker(this);
        }
    }
}
