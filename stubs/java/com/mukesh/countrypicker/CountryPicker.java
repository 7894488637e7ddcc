package com.mukesh.countrypicker;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import java.util.List;

/**
 * Stand-in for the country picker dialog: a titled list of "name (dial code)" rows; a tap hands the
 * country to the listener (or to the hosting activity when it is a listener, after recreation).
 */
public class CountryPicker extends DialogFragment {
    private CountryPickerListener listener;

    public static CountryPicker newInstance(String title) {
        CountryPicker picker = new CountryPicker();
        Bundle args = new Bundle();
        args.putString("title", title);
        picker.setArguments(args);
        return picker;
    }

    public void setListener(CountryPickerListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final List<Country> countries = Country.all();
        String[] rows = new String[countries.size()];
        for (int i = 0; i < rows.length; i++) {
            rows[i] = countries.get(i).name + " (" + countries.get(i).dialCode + ")";
        }
        if (listener == null && getActivity() instanceof CountryPickerListener) {
            listener = (CountryPickerListener) getActivity();
        }
        return new AlertDialog.Builder(getActivity()).setTitle(getArguments().getString("title"))
                .setItems(rows, (dialog, which) -> {
                    Country country = countries.get(which);
                    if (listener != null) {
                        listener.onSelectCountry(country.name, country.code, country.dialCode, 0);
                    }
                }).create();
    }
}
