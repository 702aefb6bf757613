/*
 * Static checks on user-entered text: an email test built on Android's email-address pattern, and
 * a length test for passwords.
 */
package com.ix47.renvonix.Utilities;

import android.text.TextUtils;
import android.util.Patterns;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ValidationUtils
{
    /**
     * Matches any string of 4 to 10 characters of any kind, so "abc" fails and "abcd" passes.
     */
    private static final String PASSWORD_LIMIT = "^.{4,10}$";

    public static boolean isValidEmail(CharSequence target) {
        return target != null && !TextUtils.isEmpty(target) && Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    public static boolean isPasswordWithinConstraints(CharSequence target)
    {
        Pattern mPassword_Limit_Pattern = Pattern.compile(PASSWORD_LIMIT);
        Matcher mPassword_Limit_Matcher = mPassword_Limit_Pattern.matcher(target);
        return  mPassword_Limit_Matcher.matches();
    }

}
