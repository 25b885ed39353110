/*
 * Toggles the collapsible details section of a WalletPinDialog on each click. It reads and writes
 * the dialog's package-visible views and its folderVisibility field, and swaps the button drawable
 * between "mol_unfolder" and "mol_folder".
 */
package com.jalbenex.payment.dialogs;

import android.content.Context;
import android.view.View;

import com.jalbenex.payment.utils.ResourceIds;

final class FolderToggleListener implements View.OnClickListener {

	final WalletPinDialog payDialog;
	final Context context;

	FolderToggleListener(WalletPinDialog payDialog, Context context) {
		this.payDialog = payDialog;
		this.context = context;
	}

	@Override
	public final void onClick(View view) {
		// The current visibility is stored on the dialog first. A state other than GONE or
		// VISIBLE, such as INVISIBLE, matches neither branch, so the click then does nothing.
		payDialog.folderVisibility = payDialog.folderContent.getVisibility();
		if (payDialog.folderVisibility == View.GONE) {
			payDialog.folderContent.setVisibility(View.VISIBLE);
			payDialog.folderButton.setBackgroundResource(ResourceIds
					.getDrawableId(context, "mol_unfolder"));
			payDialog.pointOperatorText.setVisibility(View.VISIBLE);
		} else if (payDialog.folderVisibility == View.VISIBLE) {
			payDialog.folderContent.setVisibility(View.GONE);
			payDialog.folderButton.setBackgroundResource(ResourceIds.getDrawableId(context, "mol_folder"));
			payDialog.pointOperatorText.setVisibility(View.GONE);
		}
	}

}
