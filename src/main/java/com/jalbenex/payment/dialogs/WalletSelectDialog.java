/*
 * Lists the given wallets through a WalletAdapter and passes taps to WalletItemClickListener,
 * which reads the package-visible wallets, adapter and inherited callback. The dialog stores the
 * caller's list reference, not a copy.
 */
package com.jalbenex.payment.dialogs;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.jalbenex.payment.wallet.select.WalletAdapter;
import com.jalbenex.payment.flow.PaymentCallbacks;
import com.jalbenex.payment.model.WalletChoice;
import com.jalbenex.payment.utils.ResourceIds;

import java.util.ArrayList;

public final class WalletSelectDialog extends BaseDialog {

	private LayoutInflater inflater;
	private View view;
	private ListView walletListView;
	ArrayList<WalletChoice> wallets = new ArrayList<WalletChoice>();// 中转文件(存放查询出来的钱包)
	private LinearLayout selectorLayout;

	WalletAdapter adapter;

	public WalletSelectDialog(Context context, ArrayList<WalletChoice> wallets,
			PaymentCallbacks listener) {
		super(context, listener);

		inflater = LayoutInflater.from(context);
		view = inflater.inflate(
				ResourceIds.getLayoutId(context, "mol_wall_select"), null);
		
		walletListView = (ListView) view.findViewById(ResourceIds.getViewId(context, "mol_wallet_select_list"));
		setContentView(view);
		// This uses the dialog's own findViewById, which searches the content set just above, so
		// it must come after setContentView.
		selectorLayout = (LinearLayout) findViewById(ResourceIds.getViewId(
				context, "mol_selectorList"));
		this.wallets = wallets;

		LinearLayout.LayoutParams selectorParams = (LinearLayout.LayoutParams) selectorLayout.getLayoutParams();
		
		// With three or more wallets, the selector height is set to the "mol_select_wallet_height"
		// dimension; otherwise it keeps its layout height.
		if(this.wallets.size() >= 3){
			selectorParams.height = (int) context.getResources().getDimension(ResourceIds.getDimenId(context, "mol_select_wallet_height"));
			selectorLayout.setLayoutParams(selectorParams);
		}

		adapter = new WalletAdapter(context, this.wallets);
		walletListView.setAdapter(adapter);

		walletListView.setOnItemClickListener(new WalletItemClickListener(this,context));

		// 设置默认选定项
		if (this.wallets != null) {
			// The loop does not stop at the first match, so when several wallets are preferred,
			// the last one ends up as the list selection.
			for (int i = 0; i < this.wallets.size(); i++) {
				WalletChoice wallet = this.wallets.get(i);
				if (wallet.isPreferred()) {
					walletListView.setSelection(i);
				}
			}
		}
		
	}

}
