package com.jalbenex.payment.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import com.jalbenex.payment.flow.PaymentCallbacks;

/**
 * The SDK's dialogs: each reports to the payment flow's callbacks, and going back from one is the
 * flow's onCancel. The style titles it with the channel (carrier billing) or the MOL brand.
 */
public class BaseDialog extends Dialog {
	public static final int MODE_P2G = 1;
	public static final int MODE_LOGO = 2;

	protected final PaymentCallbacks callback;

	public BaseDialog(Context context, PaymentCallbacks listener) {
		this(context, listener, MODE_LOGO);
	}

	public BaseDialog(Context context, PaymentCallbacks listener, int style) {
		super(context);
		callback = listener;
		// Any style other than MODE_P2G gets the MOLPoints title.
		setTitle(style == MODE_P2G ? "Easy2Pay" : "MOLPoints");
		// A tap outside the dialog does not cancel it; only going back does.
		setCanceledOnTouchOutside(false);
		// Back reaches the flow as onCancel, the same call a Cancel button makes, so the flow ends
		// the same way either way.
		setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				callback.onCancel();
			}
		});
	}

	/** Going back no longer closes the dialog. */
	public final void disableCancel() {
		setCancelable(false);
	}
}
