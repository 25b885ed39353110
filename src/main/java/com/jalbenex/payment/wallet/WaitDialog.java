package com.jalbenex.payment.wallet;

import android.content.Context;
import android.widget.TextView;

import com.jalbenex.payment.dialogs.BaseDialog;
import com.jalbenex.payment.flow.PaymentCallbacks;
import com.jalbenex.payment.utils.ResourceIds;

/**
 * A spinner with a message, shown while the flow waits.
 */
public final class WaitDialog extends BaseDialog {
	private final TextView messageText;

	/**
	 * There are no buttons; going back still cancels through BaseDialog unless disableCancel is
	 * called.
	 */
	public WaitDialog(Context context, PaymentCallbacks listener, int style) {
		super(context, listener, style);
		setContentView(ResourceIds.getLayoutId(context, "mol_wait_dialog"));
		messageText = (TextView) findViewById(ResourceIds.getViewId(context, "mol_wait_message"));
	}

	public final void setMessage(String message) {
		messageText.setText(message);
	}
}
