package com.jalbenex.payment.input;

import android.text.InputFilter;
import android.text.Spanned;
import android.widget.EditText;

/**
 * The input rules of the SDK's code fields (serial number, PIN, password): ASCII letters and
 * digits only, at most 20 of them.
 */
public final class InputFilters {
	private static final int MAX_LENGTH = 20;

	private static final InputFilter LETTERS_AND_DIGITS = new InputFilter() {
		@Override
		public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
			StringBuilder kept = new StringBuilder();
			for (int i = start; i < end; i++) {
				char c = source.charAt(i);
				if ((c >= '0' && c <= '9') || (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z'))
					kept.append(c);
			}
			// Returning null keeps the input as typed. Otherwise only its letters and digits are
			// kept: "a-1" becomes "a1".
			return kept.length() == end - start ? null : kept;
		}
	};

	public static void applyFilters(EditText editText) {
		// This replaces any filters the field had. Filters run in order, so the length limit
		// counts only the characters already kept.
		editText.setFilters(new InputFilter[] { LETTERS_AND_DIGITS, new InputFilter.LengthFilter(MAX_LENGTH) });
	}
}
