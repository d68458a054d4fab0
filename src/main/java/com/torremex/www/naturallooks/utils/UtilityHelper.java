package com.torremex.www.naturallooks.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Toast;

import androidx.core.view.ViewCompat;
import androidx.core.widget.CompoundButtonCompat;

import com.torremex.www.naturallooks.registration.SignUp;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Static helpers: saved preferences and tokens, toasts, number and date formatting, widget tints.
 */
public class UtilityHelper {

    private static SharedPreferences getPreferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static void putPref(String key, String value, Context context) {
        getPreferences(context).edit().putString(key, value).apply();
    }

    /**
     * Null when nothing is saved under the key.
     */
    public static String getPref(String key, Context context) {
        return getPreferences(context).getString(key, null);
    }

    public static void removePref(String key, Context context) {
        getPreferences(context).edit().remove(key).apply();
    }

    public static String getAccessToken(Context context) {
        return getPref(UiConstants.signUpConstants.AccessToken, context);
    }

    public static String getSessionToken(Context context) {
        return getPref(UiConstants.signUpConstants.SessionToken, context);
    }

    public static String getTempToken(Context context) {
        return getPref(UiConstants.signUpConstants.TempSessionToken, context);
    }

    /**
     * Forgets the signed-in user (tokens, profile state, user code) and starts SignUp on a cleared
     * task. The language and the push player id stay.
     */
    public static void Logout(Activity activity) {
        SharedPreferences.Editor editor = getPreferences(activity).edit();
        editor.remove(UiConstants.signUpConstants.AccessToken);
        editor.remove(UiConstants.signUpConstants.SessionToken);
        editor.remove(UiConstants.signUpConstants.TempSessionToken);
        editor.remove(UiConstants.signUpConstants.isCompleted);
        editor.remove(UiConstants.signUpConstants.UserCode);
        editor.apply();

        Intent intent = new Intent(activity, SignUp.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        activity.finish();
    }

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Half-up rounding to the given number of decimal places: round(2.345, 2) is 2.35.
     */
    public static double round(double value, int places) {
        return new BigDecimal(Double.toString(value)).setScale(places, RoundingMode.HALF_UP).doubleValue();
    }

    /**
     * Rounds to 2 decimal places.
     */
    public static double round(double value) {
        return round(value, 2);
    }

    /**
     * Writes the digits 0-9 as Arabic-Indic digits; other characters stay as they are.
     */
    public static String replaceArabicNumbers(String text) {
        if (text == null)
            return null;
        StringBuilder builder = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c >= '0' && c <= '9')
                builder.append((char) ('\u0660' + (c - '0')));
            else
                builder.append(c);
        }
        return builder.toString();
    }

    /**
     * Tints a check box or radio button's button, or any other view's background (an edit text's
     * underline).
     */
    public static void tintWidget(View view, int color) {
        ColorStateList colorStateList = ColorStateList.valueOf(color);
        if (view instanceof CompoundButton)
            CompoundButtonCompat.setButtonTintList((CompoundButton) view, colorStateList);
        else
            ViewCompat.setBackgroundTintList(view, colorStateList);
    }

    /**
     * The text with the first occurrence of word in the given colour.
     */
    public static Spannable colorized(String text, String word, int color) {
        SpannableString spannable = new SpannableString(text);
        if (word != null && !word.isEmpty()) {
            int start = text.indexOf(word);
            if (start >= 0)
                spannable.setSpan(new ForegroundColorSpan(color), start, start + word.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannable;
    }

    /**
     * Formats epoch milliseconds, given as a decimal string, with the pattern in the user's
     * language.
     */
    public static String convertDate(String milliseconds, String format) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format, getUserLocale());
        return simpleDateFormat.format(new Date(Long.parseLong(milliseconds)));
    }

    private static Locale getUserLocale() {
        if (GlobalConstants.UserLanguage != null)
            return new Locale(GlobalConstants.UserLanguage);
        return Locale.getDefault();
    }

    public static float convertDpToPixel(float dp, Context context) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    /**
     * The string resource in the given language ("ar" or "en", see UiConstants.Language).
     */
    public static String getStringByLocal(Context context, int resId, String language) {
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(new Locale(language));
        return context.createConfigurationContext(configuration).getResources().getString(resId);
    }

    /**
     * Manufacturer and model, e.g. "Samsung SM-G960F"; the model alone when it already starts
     * with the manufacturer.
     */
    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model == null)
            model = "";
        if (manufacturer == null || manufacturer.isEmpty() || model.toLowerCase(Locale.ENGLISH).startsWith(manufacturer.toLowerCase(Locale.ENGLISH)))
            return capitalize(model);
        return capitalize(manufacturer) + " " + model;
    }

    private static String capitalize(String text) {
        if (text == null || text.isEmpty())
            return text;
        return Character.toUpperCase(text.charAt(0)) + text.substring(1);
    }

    public static boolean isEmailValid(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * Opens a WhatsApp chat with the number, the message filled in.
     */
    public static void openWhatsAppConversationUsingUri(Context context, String number, String message) {
        Uri uri = Uri.parse("https://api.whatsapp.com/send?phone=" + Uri.encode(number.replace("+", "").replace(" ", ""))
                + "&text=" + Uri.encode(message));
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        context.startActivity(intent);
    }
}
