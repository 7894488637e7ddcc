package com.mukesh.countrypicker;

/**
 * Stand-in for the country picker's listener. The flag id is always 0: the stand-in has no flags.
 */
public interface CountryPickerListener {
    void onSelectCountry(String name, String code, String dialCode, int flagDrawableResID);
}
