package com.jalbenex.payment.wallet;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.jalbenex.payment.dialogs.BaseDialog;
import com.jalbenex.payment.flow.PaymentCallbacks;
import com.jalbenex.payment.model.PaymentRequest;
import com.jalbenex.payment.utils.PaymentUtils;
import com.jalbenex.payment.utils.ResourceIds;

/**
 * Carrier billing: shows what is paid and takes the phone number to bill. Pay puts the number in
 * the request, keeps it for next time and hands on to the flow's onInputFinish.
 */
public final class PayToGoDialog extends BaseDialog implements View.OnClickListener {
	private final Context context;
	private final PaymentRequest request;
	private final EditText phoneField;

	public PayToGoDialog(Context context, PaymentCallbacks listener, PaymentRequest request) {
		super(context, listener, MODE_P2G);
		this.context = context;
		this.request = request;
		setContentView(ResourceIds.getLayoutId(context, "mol_paytogo_dialog"));
		((TextView) findViewById(ResourceIds.getViewId(context, "mol_p2g_description"))).setText(request.getDescription());
		((TextView) findViewById(ResourceIds.getViewId(context, "mol_p2g_amount")))
				.setText(request.getCurrencyCode() + " " + PaymentUtils.formatMoney(request.getAmount()));
		phoneField = (EditText) findViewById(ResourceIds.getViewId(context, "mol_p2g_phone"));
		// The number saved by the last payment fills the field in.
		phoneField.setText(PaymentUtils.getPrefWithDefault(context, "mol_phone_num", "mol_phone_num_key"));
		findViewById(ResourceIds.getViewId(context, "mol_p2g_pay")).setOnClickListener(this);
	}

	@Override
	public final void onClick(View view) {
		// A blank or all-space number keeps the dialog open.
		String phone = phoneField.getText().toString().trim();
		if ("".equals(phone)) {
			PaymentUtils.showToast("Phone number is required.", context);
			phoneField.requestFocus();
			return;
		}
		request.setMsisdn(phone);
		// The number is saved only once it has passed the check, so a blank never replaces the
		// stored one.
		PaymentUtils.saveEncryptedPref(context, phone, "mol_phone_num", "mol_phone_num_key");
		dismiss();
		// The second argument is null, because carrier billing has no second field.
		callback.onInputFinish(phone, null);
	}
}
