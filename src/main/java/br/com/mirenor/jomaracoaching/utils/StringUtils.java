/*
 * Two static text helpers: formatting a podcast duration and checking an email.
 */
package br.com.mirenor.jomaracoaching.utils;

import android.text.TextUtils;
import android.util.Patterns;

import java.util.Locale;

public class StringUtils {

    /**
     * Podcast time as min:ss, for example 2 and 15 give "2:15".
     */
    public static String getTempo(int min, int seg) {
        // %02d pads the seconds, so 3 and 5 give "3:05".
        return String.format(Locale.US, "%d:%02d", min, seg);
    }

    public static boolean isValidEmail(String email) {
        // A null or empty string fails before the platform's email pattern is tried.
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }
}
