/*
 * Handles a tap on a wallet row. A wallet payable by points becomes the adapter's selection, then
 * the dialog closes and its callback's onCancel runs; any other wallet only gets a long toast.
 */
package com.jalbenex.payment.dialogs;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

final class WalletItemClickListener implements AdapterView.OnItemClickListener {

	final WalletSelectDialog walletDialog;
	final Context context;
	
	WalletItemClickListener(WalletSelectDialog walletDialog, Context context) {
		this.walletDialog = walletDialog;
		this.context = context;
	}

	@Override
	public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if(walletDialog.wallets.get(position).isPayableByPoints()){
			walletDialog.adapter.select(position);
			walletDialog.dismiss();
			// With WalletPayListener as the callback, this call refreshes the pin dialog's balance
			// views.
			walletDialog.callback.onCancel();
		}else{
			Toast.makeText(context, "Insufficient Balance." , Toast.LENGTH_LONG).show();	
		}
	}

}
