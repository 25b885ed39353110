package com.jalbenex.payment.dialogs;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.jalbenex.payment.model.WalletChoice;

final class WalletItemClickListener implements AdapterView.OnItemClickListener {

	final WalletSelectDialog walletDialog;
	final Context context;
	
	WalletItemClickListener(WalletSelectDialog walletDialog, Context context) {
		this.walletDialog = walletDialog;
		this.context = context;
	}

	@Override
	public final void onItemClick(AdapterView paramAdapterView, View paramView, int paramInt,
			long paramLong) {
		// Only wallets payable by points can be chosen. The adapter marks the choice, the dialog
		// closes, and onCancel makes the pay dialog refresh. Any other wallet gets a toast and the
		// list stays open.
		if(((WalletChoice) walletDialog.wallets.get(paramInt)).isPayableByPoints()){
			walletDialog.adapter.select(paramInt);
			walletDialog.dismiss();
			walletDialog.callback.onCancel();
		}else{
			Toast.makeText(context, "Insufficient Balance." , Toast.LENGTH_LONG).show();	
		}
	}

}
