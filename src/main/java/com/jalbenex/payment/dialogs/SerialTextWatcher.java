package com.jalbenex.payment.dialogs;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Copies every edit of the serial field into PaymentSession.savedSerial, so unsubmitted input
 * outlives the dialog.
 */
final class SerialTextWatcher implements TextWatcher{

	final PaymentSession dialog;
	
	SerialTextWatcher(PaymentSession dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // nothing to do
    }

	@Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
    	PaymentSession.savedSerial = s;
    }

	@Override
    public final void afterTextChanged(Editable s) {
        // nothing to do
    }

}
