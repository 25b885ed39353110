package com.jalbenex.payment.dialogs;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Copies the text of every edit of the PIN field into PaymentSession.savedPin, so unsubmitted
 * input outlives the dialog without keeping the field's live text.
 */
final class PinTextWatcher implements TextWatcher{

	final PaymentSession dialog;
	
	PinTextWatcher(PaymentSession dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // nothing to do
    }

	@Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
    	PaymentSession.savedPin = s.toString();
    }

	@Override
    public final void afterTextChanged(Editable s) {
        // nothing to do
    }

}
