/*
 * Static helpers shared by the app's screens. They cover null-tolerant text conversion and checks,
 * form validation that marks empty or invalid fields and focuses them, keyboard, view and snackbar
 * handling, and file naming and copying into the app's private storage. They also launch other
 * apps through intents. The methods keep no state; getDirectory reads the current activity from
 * AppManager, so one must be set before it runs. Intent launches go through startOrTell, which
 * turns a missing handler into a red snackbar, except openEmailApp, which lets the exception
 * through.
 */
package com.obvalin.utility;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.Spanned;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.location.places.ui.PlaceAutocomplete;
import com.google.android.gms.maps.model.LatLng;
import com.obvalin.R;
import com.obvalin.appdata.AppManager;
import com.obvalin.appdata.Constants;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.regex.Pattern;

/**
 * Static helpers used all over the app: text, views, keyboard, messages, files and other apps.
 */
public class Utils {

    /**
     * Null becomes "".
     */
    public static String assign(String value) {
        return value == null ? "" : value;
    }

    /**
     * The fallback is used when the value is null or empty.
     */
    public static String assign(String value, String fallback) {
        return value == null || value.isEmpty() ? fallback : value;
    }

    /**
     * The text as typed, not trimmed.
     */
    public static String get(TextView textView) {
        return textView.getText().toString();
    }

    /**
     * 0 when the text is not a whole number.
     */
    public static int toInt(String value) {
        try {
            // trim lets " 42 " give 42. A null value throws inside the try and is caught, so null
            // also gives 0, as does a number beyond the int range.
            return Integer.parseInt(value.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * 0 when the text is not a whole number.
     */
    public static long toLong(String value) {
        try {
            // Same rules as toInt, with the wider long range before an overflow falls back to 0.
            return Long.parseLong(value.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Upper-cases the first letter of every word, e.g. "samsung galaxy" gives "Samsung Galaxy".
     */
    public static String capitaliseWords(String text) {
        // assign turns null into "", so a null text gives an empty string rather than throwing.
        char[] chars = assign(text).toCharArray();
        for (int i = 0; i < chars.length; i++) {
            // A character is raised only when it starts the text or follows any whitespace, and
            // the rest are left as they are, so "mIXED case" gives "MIXED Case".
            if (i == 0 || Character.isWhitespace(chars[i - 1])) {
                chars[i] = Character.toUpperCase(chars[i]);
            }
        }
        return new String(chars);
    }

    /**
     * Splits at the first occurrence of the separator into at most two parts.
     */
    public static String[] splitViaFirstCharacter(String text, char separator) {
        // Pattern.quote makes the separator literal, so '.' or '|' is not read as regex. Limit 2
        // keeps the rest intact, e.g. "a:b:c" with ':' gives ["a", "b:c"] and "a:" gives ["a",
        // ""]. Without the separator the whole text is the only element, and a null text throws.
        return text.split(Pattern.quote(String.valueOf(separator)), 2);
    }

    public static Spanned fromHtml(String html) {
        // From API 24 the flagged overload is used, because older versions only have the
        // one-argument form. FROM_HTML_MODE_LEGACY keeps the block spacing those versions gave,
        // and null html renders as empty.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                ? Html.fromHtml(assign(html), Html.FROM_HTML_MODE_LEGACY) : Html.fromHtml(assign(html));
    }

    public static boolean isEmailValid(String email) {
        // Surrounding spaces are trimmed before matching Android's EMAIL_ADDRESS pattern; null is
        // false.
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches();
    }

    /**
     * Phone characters only (digits, spaces, + ( ) - .), with 6 to 15 digits.
     */
    public static boolean isValidPhoneNumber(String number) {
        // The + quantifier needs at least one character, so null, "" and any letter fail here.
        if (number == null || !number.matches("[+\\d\\s().\\-]+")) {
            return false;
        }
        // Only digits count toward the length. For example, "+49 (555) 0104" has 2+3+4 = 9 digits
        // and passes, while "12-34" has 4 and fails.
        int digits = number.replaceAll("\\D", "").length();
        return digits >= 6 && digits <= 15;
    }

    /**
     * True, with the error set on the field, when it holds nothing but spaces.
     */
    public static boolean isEmpty(EditText editText, String errorText) {
        // A field holding only spaces counts as empty; its text itself is left untouched.
        if (get(editText).trim().isEmpty()) {
            setErrorOn(editText, errorText);
            return true;
        }
        return false;
    }

    /**
     * True when any field is empty; each empty field is marked as required.
     */
    public static boolean areEmpty(EditText... editTexts) {
        boolean empty = false;
        for (EditText editText : editTexts) {
            // |= rather than || so every field is checked and marked, not just the first empty
            // one. Because setErrorOn focuses each field in turn, the last empty field ends up
            // with focus.
            empty |= isEmpty(editText, editText.getContext().getString(R.string.required));
        }
        return empty;
    }

    public static void setErrorOn(EditText editText, String error) {
        editText.setError(error);
        editText.requestFocus();
    }

    /**
     * Moves the cursor to the end of the text.
     */
    public static void adjustCursor(EditText editText) {
        // A selection at the text's length puts the cursor after the last character.
        editText.setSelection(editText.getText().length());
    }

    /**
     * A field that gains focus gets its cursor at the end of its text.
     */
    public static void bindFocusChangeListener(EditText... editTexts) {
        for (final EditText editText : editTexts) {
            // setOnFocusChangeListener replaces any focus listener the field already had.
            editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean hasFocus) {
                    if (hasFocus) {
                        adjustCursor(editText);
                    }
                }
            });
        }
    }

    public static void setOnClickListener(View.OnClickListener listener, View... views) {
        for (View view : views) {
            // Null views are skipped, so callers can pass views that a layout may not contain; the
            // same holds in setVisibility.
            if (view != null) {
                view.setOnClickListener(listener);
            }
        }
    }

    public static void setVisibility(int visibility, View... views) {
        for (View view : views) {
            if (view != null) {
                view.setVisibility(visibility);
            }
        }
    }

    public static int convertDpToPixels(Context context, int dp) {
        // Rounded to the nearest pixel, e.g. 16 dp at density 2.75 gives 44 px and 5 dp at density
        // 1.5 gives 7.5, rounded to 8.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * Hides the keyboard of the focused view, or of the window when nothing has focus.
     */
    public static void hideSoftKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        // The decor view's token belongs to the same window, so the keyboard can still be hidden
        // when no view has focus.
        hideSoftKeyboard(activity, view == null ? activity.getWindow().getDecorView() : view);
    }

    public static void hideSoftKeyboard(Activity activity, View view) {
        InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void showSoftKeyboard(Activity activity, View view) {
        // Focus comes first because the input method attaches to the focused view.
        view.requestFocus();
        InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Shows the message at the bottom of the activity's content.
     */
    public static void snackBar(Activity activity, String message, int type) {
        snackBar(activity, message, null, type);
    }

    /**
     * Shows the message in a snackbar found from the anchor (the content view when null). Type 0
     * is an error and gets a red background; any other type (2: info, please wait) is plain.
     */
    public static void snackBar(Activity activity, String message, View anchor, int type) {
        // A null or finishing activity gets no snackbar, so replies arriving after a screen closes
        // are dropped.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // android.R.id.content is the root of the activity's own layout, and Snackbar.make walks
        // up from the given view to find its parent.
        Snackbar snackbar = Snackbar.make(anchor == null ? activity.findViewById(android.R.id.content) : anchor,
                assign(message), Snackbar.LENGTH_LONG);
        if (type == 0) {
            snackbar.getView().setBackgroundColor(ContextCompat.getColor(activity, R.color.snackbar_bg_color_error));
        }
        snackbar.show();
    }

    /**
     * Lower-case extension without the dot, "" when there is none.
     */
    public static String fileExt(String path) {
        // Only the last path segment is examined, so a dot in a folder name does not count. For
        // example, "a.b/photo.JPG" gives "jpg", "a.b/readme" gives "" and "photo." gives "".
        String name = new File(assign(path)).getName();
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1).toLowerCase();
    }

    /**
     * MIME type from the extension, null when unknown.
     */
    public static String getMimeType(String path) {
        // The dot-free, lower-case extension from fileExt is what is looked up.
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExt(path));
    }

    public static long getFileSizeinKB(File file) {
        // Integer division rounds down, so a 1023-byte file reports 0 KB.
        return file.length() / 1024;
    }

    public static void deleteFile(File file) {
        if (file != null && file.exists()) {
            file.delete();
        }
    }

    /**
     * The folder of this kind of file under the app's own files, created when missing.
     */
    public static File getDirectory(Constants.FileType fileType) {
        // Only the activity's files folder is used from AppManager. mkdirs does nothing when the
        // folder exists, so repeated calls return the same folder.
        File directory = new File(AppManager.getInstance().getActivity().getFilesDir(), fileType.folder);
        directory.mkdirs();
        return directory;
    }

    /**
     * Battery charge in percent, -1 when unknown.
     */
    public static int getBatteryLevel(Context context) {
        // A null receiver with the sticky ACTION_BATTERY_CHANGED broadcast returns its last intent
        // without subscribing to later ones.
        Intent battery = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        int level = battery == null ? -1 : battery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = battery == null ? -1 : battery.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        // The level is scaled to percent with integer division, e.g. level 37 of scale 50 gives
        // 74. Missing extras or a zero scale give -1 instead of dividing by zero.
        return level < 0 || scale <= 0 ? -1 : level * 100 / scale;
    }

    /**
     * Opens the address in a browser (or the app that handles it).
     */
    public static void redirectUserToUrl(Activity activity, String url) {
        // Uri.parse does no checking, so an address with no handler ends in the error snackbar.
        startOrTell(activity, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    public static void openCallDialer(Activity activity, String number) {
        // The number is appended as is. ACTION_DIAL only fills in the dialer and does not place
        // the call.
        startOrTell(activity, new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number)));
    }

    /**
     * Hands the destination to whichever map or navigation app the device has.
     */
    public static void openNavigationApp(Activity activity, LatLng latLng) {
        // The point serves as both the map position and the query, e.g. 52.5,13.4 gives
        // geo:52.5,13.4?q=52.5,13.4.
        String point = latLng.latitude + "," + latLng.longitude;
        startOrTell(activity, new Intent(Intent.ACTION_VIEW, Uri.parse("geo:" + point + "?q=" + point)));
    }

    /**
     * Opens a new mail; throws ActivityNotFoundException when no mail app is installed.
     */
    public static void openEmailApp(Activity activity, String subject, String to, String body) {
        // SENDTO with a mailto URI leaves only mail apps as handlers. Unlike the other launchers,
        // it does not go through startOrTell.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + to));
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, body);
        activity.startActivity(intent);
    }

    /**
     * Opens place search for a result with requestCode; the activity reads the place with
     * PlaceAutocomplete.getPlace. errorResultCode names the result code a failed search answers
     * with, which the activity handles itself.
     */
    public static void searchPlace(Activity activity, int requestCode, int errorResultCode) {
        try {
            // Any exception leads to the error snackbar, not just a missing activity, since the
            // Play services builder throws its own exceptions when the services are unavailable.
            activity.startActivityForResult(new PlaceAutocomplete.IntentBuilder(PlaceAutocomplete.MODE_FULLSCREEN).build(activity), requestCode);
        } catch (Exception e) {
            snackBar(activity, activity.getString(R.string.no_app_found_to_open_the_link), 0);
        }
    }

    /**
     * Shared by the launchers above: a missing handler becomes a type-0 (red) snackbar instead of
     * a crash.
     */
    private static void startOrTell(Activity activity, Intent intent) {
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            snackBar(activity, activity.getString(R.string.no_app_found_to_open_the_link), 0);
        }
    }

    /**
     * Copies what the picked Uri holds into the file, replacing it.
     */
    public static void copy(Context context, Uri uri, File file) throws IOException {
        // try-with-resources closes the stream even when the copy fails.
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            // openInputStream can return null, and that case becomes a FileNotFoundException
            // naming the Uri.
            if (in == null) {
                throw new FileNotFoundException(String.valueOf(uri));
            }
            // Without REPLACE_EXISTING, Files.copy would throw when the target already exists.
            Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
    }

    /**
     * A copy of the picked document in the app's own files, under its own name; returns its path.
     */
    public static String copyDocument(Context context, Uri uri) throws IOException {
        // Uses the given context's files folder, not AppManager's activity as getDirectory does.
        File directory = new File(context.getFilesDir(), "documents");
        directory.mkdirs();
        // getName drops any path part of the segment, so a segment like "a/b.pdf" still lands in
        // documents as "b.pdf". A Uri with no path segment is saved as "document", and two picks
        // with the same name overwrite each other.
        File file = new File(directory, new File(assign(uri.getLastPathSegment(), "document")).getName());
        copy(context, uri, file);
        return file.getPath();
    }
}
