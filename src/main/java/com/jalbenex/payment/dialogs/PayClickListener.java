/*
 * Forwards a pay button click to the callback's onPay and then dismisses the pin dialog.
 */
package com.jalbenex.payment.dialogs;

import android.view.View;

import com.jalbenex.payment.flow.PaymentCallbacks;

final class PayClickListener implements View.OnClickListener {

	final WalletPinDialog payDialog;
	final PaymentCallbacks listener;
	
	PayClickListener(WalletPinDialog payDialog, PaymentCallbacks listener) {
		this.payDialog = payDialog;
		this.listener = listener;
	}

	@Override
	public final void onClick(View view) {
		// The callback runs while the dialog is still showing; dismiss comes after it.
		listener.onPay();
		payDialog.dismiss();
	}

}
