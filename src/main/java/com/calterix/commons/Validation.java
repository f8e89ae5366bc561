package com.calterix.commons;

import android.widget.EditText;

/**
 * Format checks on an input field. An empty field passes only when it is not required.
 */
public class Validation {

	private static final String PASSWORD_REGEX = "\\S+";
	private static final String PHONE_REGEX = "\\+?[0-9]{10,13}";

	public static boolean isPasswordValid(EditText editText, boolean required) {
		return isValid(editText, PASSWORD_REGEX, required);
	}

	public static boolean isPhoneNumber(EditText editText, boolean required) {
		return isValid(editText, PHONE_REGEX, required);
	}

	private static boolean isValid(EditText editText, String regex, boolean required) {
		String text = editText.getText().toString().trim();
		if (text.length() == 0) {
			return !required;
		}
		return text.matches(regex);
	}
}
