/*
 * Provides static checks on EditText contents. Each check trims the text and, on failure, sets an
 * error message on the field. On success it clears the error with setError(null). Each returns
 * whether the input passed, so callers can combine several results before submitting.
 */
package com.norrivik.event.raw.my_library;

import android.widget.EditText;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Validator {
    /*
    Email Validation pattern .
     */
    public static boolean isValidEmail(EditText editText) {
        String email = editText.getText().toString().trim();
        Pattern pattern = Pattern.compile("^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$");
        Matcher matcher = pattern.matcher(email);
        if (!matcher.matches()) {
            editText.setError("Enter valid Email");
            return false;
        }
        editText.setError(null);
        return true;
    }

    /**
     * check new password and confirm password
     *
     * @param newPassword     new password
     * @param confirmPassword confirm password
     * @return true or false
     */
    public static boolean isPasswordConfirmed(EditText newPassword, EditText confirmPassword) {
        String newPasswordStr = newPassword.getText().toString().trim();
        String confirmPasswordStr = confirmPassword.getText().toString().trim();
        // The new password is checked first. If it is blank, that field gets the error and the
        // confirm field is left untouched.
        if (!isValidPassword(newPassword))
            return false;

        // Matching compares trimmed text, so "abc " and "abc" count as equal.
        if (confirmPasswordStr.length() == 0) {
            confirmPassword.setError("Enter Confirm password");
            confirmPassword.requestFocus();
            return false;
        } else if (newPasswordStr.equals(confirmPasswordStr)) {
            confirmPassword.setError(null);
            return true;
        } else {
            confirmPassword.setError("new password and confirm password not match");
            confirmPassword.requestFocus();
            return false;
        }
    }

    public static boolean isValidPassword(EditText editText) {
        String password = editText.getText().toString().trim();
        // Any non-blank text passes. No length or character rules are applied.
        if (password != null && password.length() > 0) {
            editText.setError(null);
            return true;
        } else {
            editText.setError("Enter valid Password");
            return false;
        }
    }

    /**
     * Behaves like isValidPassword, with a generic message, for any required field.
     */
    public static boolean isFieldRequired(EditText editText) {
        String email = editText.getText().toString().trim();
        if (email.length() == 0) {
            editText.setError("Field required");
            return false;
        }
        editText.setError(null);
        return true;
    }

    public static boolean isValidPhone(EditText phone) {
        String mobile = phone.getText().toString().trim();
        // Only the trimmed length is checked. Exactly 10 characters pass, while 9 or 11 fail.
        if (mobile == null || mobile.length() != 10) {
            phone.setError("Field required Enter 10 digits");
            return false;
        } else {
            phone.setError(null);
            return true;
        }
    }


}
