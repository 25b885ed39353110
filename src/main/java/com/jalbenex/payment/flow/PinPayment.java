package com.jalbenex.payment.flow;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.android.network.NetworkResponse;
import com.android.network.NetworkTask;
import com.jalbenex.payment.dialogs.PaymentSession;
import com.jalbenex.payment.model.BaseRequest;
import com.jalbenex.payment.model.PinPaymentRequest;
import com.jalbenex.payment.model.PinPaymentResponse;
import com.jalbenex.payment.utils.ConfigUtil;
import com.jalbenex.payment.utils.PaymentUtils;

/**
 * The payment flow of a MOL PIN card: the card's serial number and PIN pay for virtual currency
 * at the order's rate.
 */
public final class PinPayment extends BasePayment {
	private static final String PIN_PATH = "payments/pin";

	private final PinPaymentRequest pinRequest;
	private final String virtualCurrency;

	public PinPayment(Context context, BaseRequest request, Bundle orderInfo, PaymentRouter router) {
		super(context, router);
		channel = Channel_Pin;
		pinRequest = new PinPaymentRequest(request, orderInfo, ConfigUtil.getConfig());
		// The request's fields go into the result bundle at once, so even a flow cancelled before
		// paying hands them back.
		pinRequest.toBundle(result.getBundle());
		// This is appended after the encoded params, so it is not among the fields toEncodedString
		// builds. The name is URI-encoded, and the rate is the float's decimal text.
		virtualCurrency = "&virtualCurrencyName=" + Uri.encode(orderInfo.getString("virtualCurrencyName"))
				+ "&virtualCurrencyRate=" + orderInfo.getFloat("virtualCurrencyRate");
		launchPay();
	}

	@Override
	public final void launchPay() {
		state = STATE_PIN_ENTRY;
		new PaymentSession(mContext, this, pinRequest.getDescription()).show();
	}

	@Override
	public final void onInputFinish(String pin, String sn) {
		// Note the order: the dialog hands over the PIN first, but the request takes the serial
		// number first.
		pinRequest.setCodeAndPin(sn, pin);
		onPay();
	}

	@Override
	public final void onPay() {
		if (BaseRequest.isNetworkAvailable(mContext)) {
			// STATE_PIN_SENT is set before the send, so any answer that comes back finds the flow
			// in it.
			state = STATE_PIN_SENT;
			new NetworkTask(mContext, getBaseUrl() + PIN_PATH, this, null, pinRequest.toEncodedString() + virtualCurrency)
					.start("Please wait while your card is checked.");
		} else {
			// STATE_OFFLINE makes OK resend the same card instead of asking for it again.
			showRetryDialog(STATE_OFFLINE, "No internet connection. Please open your internet connection and try again.");
		}
	}

	@Override
	public final boolean onCallback(NetworkResponse response) {
		if (super.onCallback(response))
			return true;
		PinPaymentResponse payment = new PinPaymentResponse(response.data);
		// An unsigned answer ends with 40103, and none of its fields reach the bundle.
		if (!payment.isSigned()) {
			result.setError("40103", "Invalid secret key.");
			showOkDialog(STATE_ERROR, "Sorry,we are unable to process your request at this time.");
		} else {
			payment.toBundle(result.getBundle());
			// When checkPaymentStatus returns false, nothing more is done here.
			if (checkPaymentStatus(payment.getPaymentStatusCode())) {
				result.setError("A10000", "Congratulations! You have successfully paid ");
				showOkDialog(STATE_SUCCESS, "Thank you. You have successfully paid " + payment.getCurrencyCode() + " "
						+ PaymentUtils.formatMoney(payment.getAmount()) + " with your MOL PIN card.");
			}
		}
		return true;
	}

	@Override
	public final void onOk() {
		// STATE_RETRY asks for the card again, STATE_OFFLINE resends the same card, and any other
		// state ends the flow.
		if (state == STATE_RETRY)
			launchPay();
		else if (state == STATE_OFFLINE)
			onPay();
		else
			listener.onBack(mode, result.getBundle());
	}

	@Override
	public final void onCancel() {
		listener.onBack(mode, result.getBundle());
	}
}
