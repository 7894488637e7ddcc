package com.mukesh.countrypicker;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.google.i18n.phonenumbers.PhoneNumberUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Stand-in for the country picker's Country: ISO code, name in the current locale (from
 * {@link Locale}) and dial code such as "+44" (from libphonenumber).
 */
public class Country {
    final String code, name, dialCode;

    private Country(String code, int dialCode) {
        this.code = code;
        this.name = new Locale("", code).getDisplayCountry();
        this.dialCode = "+" + dialCode;
    }

    /**
     * The country for an ISO code, or null when it has no dial code.
     */
    static Country of(String code) {
        PhoneNumberUtil util = PhoneNumberUtil.getInstance();
        code = code.toUpperCase(Locale.US);
        return util.getSupportedRegions().contains(code) ? new Country(code, util.getCountryCodeForRegion(code)) : null;
    }

    /**
     * Every country with a dial code, sorted by name.
     */
    static List<Country> all() {
        List<Country> countries = new ArrayList<>();
        for (String code : Locale.getISOCountries()) {
            Country country = of(code);
            if (country != null) {
                countries.add(country);
            }
        }
        Collections.sort(countries, (a, b) -> a.name.compareToIgnoreCase(b.name));
        return countries;
    }

    /**
     * The SIM card's country, or null without a SIM.
     */
    public static Country getCountryFromSIM(Context context) {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String code = manager == null ? null : manager.getSimCountryIso();
        return code == null || code.isEmpty() ? null : of(code);
    }

    public String getDialCode() {
        return dialCode;
    }
}
