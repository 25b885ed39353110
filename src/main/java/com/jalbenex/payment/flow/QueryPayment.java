package com.jalbenex.payment.flow;

import android.content.Context;

import com.android.network.NetworkResponse;
import com.android.network.NetworkTask;
import com.jalbenex.payment.model.BaseRequest;
import com.jalbenex.payment.model.PaymentResponse;

/**
 * Asks the server for the status of an order. In mode 2 (no dialogs) the answer goes straight to
 * the listener; in mode 1 it is shown first and goes on OK.
 */
public final class QueryPayment extends BasePayment {

	public QueryPayment(Context context, BaseRequest request, PaymentRouter router, boolean showDialogs) {
		super(context, router);
		// Mode 1 shows dialogs and mode 2 does not; both the status check and answer() follow this
		// choice.
		mode = showDialogs ? 1 : 2;
		// The referenceId is kept in the result, so even an error answer names the order it was
		// about.
		result.getBundle().putString("referenceId", request.getReferenceId());
		new NetworkTask(context, getBaseUrl() + "payments?" + request.toEncodedString(), this).start("Checking your payment.");
	}

	@Override
	public final boolean onCallback(NetworkResponse response) {
		if (super.onCallback(response))
			return true;
		PaymentResponse payment = new PaymentResponse(response.data);
		if (!payment.isSigned()) {
			result.setError("40103", "Invalid secret key.");
			answer(STATE_ERROR, "Sorry,we are unable to process your request at this time.");
			return true;
		}
		payment.toBundle(result.getBundle());
		String status = payment.getPaymentStatusCode();
		// Mode 2 uses the silent check, so no dialog appears on this path either.
		if (mode == 2 ? checkPaymentStatusSilently(status) : checkPaymentStatus(status)) {
			result.setError("A10000", "Payment is complete.");
			answer(STATE_SUCCESS, "Your payment is complete.");
		}
		return true;
	}

	private void answer(int state, String message) {
		if (mode == 2)
			listener.onBack(mode, result.getBundle());
		else
			showOkDialog(state, message);
	}

	@Override
	public final void onOk() {
		listener.onBack(mode, result.getBundle());
	}
}
