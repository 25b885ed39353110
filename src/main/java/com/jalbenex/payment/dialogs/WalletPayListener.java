/*
 * Acts as the callback for the WalletSelectDialog built by WalletPinDialog. Only onCancel does
 * anything, refreshing that pin dialog's balance views; onCallback returns false and the other
 * methods are empty.
 */
package com.jalbenex.payment.dialogs;

import android.content.Context;

import com.jalbenex.payment.flow.PaymentCallbacks;

final class WalletPayListener implements PaymentCallbacks{

	final WalletPinDialog payDialog;
	final Context context;
	
	WalletPayListener(WalletPinDialog payDialog, Context context) {
		this.payDialog = payDialog;
		this.context = context;
	}

	@Override
	public void onInputFinish(String pin, String serialNum) {
		
	}

	@Override
	public void onOk() {
		
	}

	@Override
	public void onCancel() {
		// WalletItemClickListener calls this after each accepted wallet tap.
		payDialog.updateBalance(context);
	}

	@Override
	public boolean onCallback(com.android.network.NetworkResponse response) {
		return false;
	}

	@Override
	public void onError() {
		
	}

	@Override
	public void launchPay() {
		
	}

	@Override
	public void onPay() {
		
	}

	@Override
	public void onSuccess() {
		
	}

	@Override
	public void onWalletPay() {
		
	}

}
