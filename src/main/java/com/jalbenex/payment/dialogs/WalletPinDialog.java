/*
 * Shows the wallet payment screen for a PayContext: user name, description, amount, points needed
 * and the current wallet's balance, with a pay button, a collapsible details section and an
 * other-wallets link. The constructor binds the views and reads the wallets and current wallet.
 * Only when a current wallet exists does it fill the balance views and build a WalletSelectDialog.
 * Package helpers share its package-private fields: FolderToggleListener drives the folder views,
 * OtherWalletsClickListener reads wallets and walletSelectDialog, and WalletPayListener calls
 * updateBalance after a selection.
 */
package com.jalbenex.payment.dialogs;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalbenex.payment.flow.PaymentCallbacks;
import com.jalbenex.payment.model.PayContext;
import com.jalbenex.payment.model.WalletChoice;
import com.jalbenex.payment.utils.PaymentUtils;
import com.jalbenex.payment.utils.ResourceIds;

import java.util.ArrayList;

public final class WalletPinDialog extends BaseDialog {

	private TextView emailText;
	private TextView payPointsText;
	private RelativeLayout folderToggleArea;
	LinearLayout folderContent;
	ImageButton folderButton;
	private Button payConfirmButton;
	private RelativeLayout otherWalletsButton;
	private LinearLayout balanceLayout;
	private LayoutInflater inflater;
	private TextView otherWalletsText;
	private View view;
	private TextView descriptionText;
	private TextView needPointsText;
	private PayContext user;
	private WalletChoice currentWallet;
	private TextView ownPointsText;
	private TextView balanceStateText;
	TextView pointOperatorText;
	private TextView moneyTypeText;
	private String description;
	/**
	 * Holds the visibility last read by FolderToggleListener; that listener is the only writer.
	 */
	int folderVisibility;
	/**
	 * The constructor replaces it with user.getWallets().
	 */
	ArrayList<WalletChoice> wallets = new ArrayList<WalletChoice>();

	/**
	 * Stays null when the PayContext has no current wallet at construction.
	 */
	WalletSelectDialog walletSelectDialog;

	public WalletPinDialog(Context context, PaymentCallbacks listener,
			PayContext user, String description) {
		super(context, listener);
		inflater = LayoutInflater.from(context);
		this.user = user;
		this.description = description;
		view = inflater.inflate(
				ResourceIds.getLayoutId(context, "mol_wall_pay"), null);
		folderToggleArea = (RelativeLayout) view.findViewById(ResourceIds
				.getViewId(context, "mol_isfolder"));
		folderContent = (LinearLayout) view.findViewById(ResourceIds
				.getViewId(context, "mol_folder_content"));
		folderButton = (ImageButton) view.findViewById(ResourceIds
				.getViewId(context, "mol_folder_image"));

		otherWalletsText = (TextView) view.findViewById(ResourceIds.getViewId(
				context, "mol_other_wallets"));
		payPointsText = (TextView) view.findViewById(ResourceIds.getViewId(
				context, "mol_pay_points"));

		emailText = (TextView) view.findViewById(ResourceIds.getViewId(context,
				"mol_email"));
		payConfirmButton = (Button) view.findViewById(ResourceIds.getViewId(
				context, "mol_wallet_pays"));
		descriptionText = (TextView) view.findViewById(ResourceIds.getViewId(
				context, "mol_descriptionId"));
		needPointsText = (TextView) view.findViewById(ResourceIds.getViewId(
				context, "mol_you_need_points"));
		ownPointsText = (TextView) view.findViewById(ResourceIds.getViewId(
				context, "mol_you_own_points"));
		otherWalletsButton = (RelativeLayout) view.findViewById(ResourceIds
				.getViewId(context, "mol_other_wallets_btn"));
		balanceLayout = (LinearLayout) view.findViewById(ResourceIds.getViewId(
				context, "mol_is_banlance"));

		balanceStateText = (TextView) view.findViewById(ResourceIds.getViewId(
				context, "mol_balance_state"));
		pointOperatorText = (TextView) view.findViewById(ResourceIds.getViewId(
				context, "mol_point_opertor"));
		moneyTypeText = (TextView) view.findViewById(ResourceIds.getViewId(
				context, "mol_money_type"));
		setContentView(view);

		wallets = this.user.getWallets();

		emailText.setText("(" + this.user.getUserName() + ")");

		descriptionText.setText(this.description);
		currentWallet = this.user.getCurrentWallet();


		// The other-wallets row is shown only for more than one wallet, which matches the
		// two-wallet minimum checked in OtherWalletsClickListener.
		if (wallets.size() > 1) {
			otherWalletsButton.setVisibility(View.VISIBLE);
		} else {
			otherWalletsButton.setVisibility(View.GONE);
		}

		// updateBalance dereferences the current wallet, so both it and the selector are skipped
		// when the wallet is null.
		if (currentWallet != null) {
			updateBalance(context);
			walletSelectDialog = new WalletSelectDialog(context, wallets,new WalletPayListener(this, context));
		}

		folderToggleArea
				.setOnClickListener(new FolderToggleListener(this, context));

		// PayClickListener gets the dialog's own callback, not the WalletPayListener used by the
		// selector.
		payConfirmButton.setOnClickListener(new PayClickListener(this, listener));
		otherWalletsText.setOnClickListener(new OtherWalletsClickListener(this, context));

	}

	private void refreshWalletInfo() {

		wallets = this.user.getWallets();

		emailText.setText("(" + this.user.getUserName() + ")");

		descriptionText.setText(this.description);
		currentWallet = this.user.getCurrentWallet();

		if (wallets.size() > 1) {
			otherWalletsButton.setVisibility(View.VISIBLE);
		} else {
			otherWalletsButton.setVisibility(View.GONE);
		}

	}

	/**
	 * Re-reads the current wallet and wallet list from the PayContext, so a selection made through
	 * the selector is reflected. It then rewrites every amount and points label. The context is
	 * used only to look up button drawables.
	 */
	final void updateBalance(Context context) {
		currentWallet = user.getCurrentWallet();
		wallets = user.getWallets();

		moneyTypeText.setText(user.getCurrentWallet().getName());

		payPointsText.setText(user.getCurrencyCode() + " "
				+ PaymentUtils.formatMoney(user.getAmount()));

		emailText.setText("(" + this.user.getUserName() + ")");

		descriptionText.setText(this.description);
		needPointsText.setText(PaymentUtils.formatInteger(currentWallet
				.getPayablePoints())
				+ " MOLPoints");

		// The shortfall is payable points minus points balance. For example, 500 payable with 320
		// held gives 180 owed: the balance row is shown and pay is disabled. With 300 payable and
		// 320 held, owed reads 0 and pay is enabled.
		if ((currentWallet.getPayablePoints() - currentWallet.getPointsBalance()) > 0) {

			ownPointsText
					.setText(PaymentUtils
							.formatInteger(currentWallet.getPayablePoints()
									- currentWallet.getPointsBalance())
							+ " MOLPoints");

			balanceLayout.setVisibility(View.VISIBLE);
			payConfirmButton.setEnabled(false);
			payConfirmButton.setBackgroundResource(ResourceIds
					.getDrawableId(context, "mol_btn_unable"));
		} else {
			ownPointsText.setText("0 MOLPoints");
			balanceLayout.setVisibility(View.GONE);
			payConfirmButton.setEnabled(true);
			payConfirmButton.setBackgroundResource(ResourceIds.getDrawableId(
					context, "mol_btn_bg"));
		}

		// The currency code here comes from the wallet, not from the PayContext used for
		// payPointsText.
		balanceStateText.setText("Balance: "
				+ PaymentUtils.formatInteger(currentWallet.getPointsBalance())
				+ " MOLPoints / " + currentWallet.getCurrencyCode() + " "
				+ PaymentUtils.formatMoney(currentWallet.getAmountBalance()));

	}

}
