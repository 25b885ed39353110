/*
 * Opens the wallet selection dialog held by a WalletPinDialog when it has at least two wallets,
 * and otherwise shows a toast.
 */
package com.jalbenex.payment.dialogs;

import android.content.Context;
import android.view.View;

import com.jalbenex.payment.utils.PaymentUtils;

final class OtherWalletsClickListener implements View.OnClickListener {

	final WalletPinDialog payDialog;
	final Context context;
	
	OtherWalletsClickListener(WalletPinDialog payDialog, Context context) {
		this.payDialog = payDialog;
		this.context = context;
	}

	@Override
	public final void onClick(View view) {
		if(payDialog.wallets.size() >= 2){
			// walletSelectDialog is assigned in the WalletPinDialog constructor only when a
			// current wallet exists.
			payDialog.walletSelectDialog.show();
		}else {
			PaymentUtils.showToast("Only one wallet.", context);
		}
	}

}
