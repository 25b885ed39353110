package com.jalbenex.payment.wallet;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.jalbenex.payment.dialogs.BaseDialog;
import com.jalbenex.payment.flow.PaymentCallbacks;
import com.jalbenex.payment.utils.ResourceIds;

/**
 * A message with OK (the flow's onOk) and, unless hidden, Cancel (the flow's onCancel).
 */
public final class MessageDialog extends BaseDialog implements View.OnClickListener {
	public static final int SHOW_CANCEL_FLAG = 1;
	public static final int HIDE_CANCEL_FLAG = 0;

	private final Button okButton;
	private final Button cancelButton;

	public MessageDialog(Context context, PaymentCallbacks listener, String message, int flag, int style) {
		super(context, listener, style);
		setContentView(ResourceIds.getLayoutId(context, "mol_message_dialog"));
		((TextView) findViewById(ResourceIds.getViewId(context, "mol_message"))).setText(message);
		okButton = (Button) findViewById(ResourceIds.getViewId(context, "mol_ok"));
		cancelButton = (Button) findViewById(ResourceIds.getViewId(context, "mol_cancel"));
		// Any flag other than SHOW_CANCEL_FLAG hides Cancel.
		cancelButton.setVisibility(flag == SHOW_CANCEL_FLAG ? View.VISIBLE : View.GONE);
		okButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
	}

	public final void setOkText(String text) {
		okButton.setText(text);
	}

	@Override
	public final void onClick(View view) {
		// dismiss, unlike cancel, does not fire the cancel listener, so the Cancel button reaches
		// onCancel only once.
		dismiss();
		if (view == okButton)
			callback.onOk();
		else
			callback.onCancel();
	}
}
