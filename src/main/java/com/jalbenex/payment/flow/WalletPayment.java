package com.jalbenex.payment.flow;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.android.network.NetworkResponse;
import com.android.network.NetworkTask;
import com.jalbenex.payment.dialogs.WalletLoginDialog;
import com.jalbenex.payment.dialogs.WalletPinDialog;
import com.jalbenex.payment.model.BaseRequest;
import com.jalbenex.payment.model.PayContext;
import com.jalbenex.payment.model.PaymentRequest;
import com.jalbenex.payment.model.PaymentResponse;
import com.jalbenex.payment.utils.ConfigUtil;
import com.jalbenex.payment.utils.PaymentUtils;

import org.json.JSONObject;

/**
 * The payment flow of the MOL wallet: the user signs in, picks one of the wallets and pays the
 * order with its points.
 */
public final class WalletPayment extends BasePayment {
	private static final String LOGIN_PATH = "wallet/login";
	private static final String PAY_PATH = "wallet/pay";

	private final PaymentRequest paymentRequest;
	private PayContext payContext;
	private String token;

	public WalletPayment(Context context, BaseRequest request, Bundle orderInfo, PaymentRouter router) {
		super(context, router);
		channel = Channel_Wallet;
		paymentRequest = new PaymentRequest(request, orderInfo, ConfigUtil.getConfig());
		paymentRequest.toBundle(result.getBundle());
		launchPay();
	}

	@Override
	public final void launchPay() {
		state = STATE_WAIT_USER;
		new WalletLoginDialog(mContext, this).show();
	}

	@Override
	public final void onInputFinish(String email, String password) {
		// State becomes STATE_CONFIRMING after the send; onCallback reads it to tell a sign-in
		// answer from a payment answer.
		send(LOGIN_PATH, "&email=" + Uri.encode(email) + "&password=" + Uri.encode(password));
		state = STATE_CONFIRMING;
	}

	@Override
	public final void onPay() {
		// token and payContext are both set by the sign-in answer in onCallback.
		send(PAY_PATH, "&token=" + Uri.encode(token) + "&walletId=" + Uri.encode(payContext.getCurrentWallet().getWalletId()));
		state = STATE_WALLET_SENT;
	}

	private void send(String path, String fields) {
		new NetworkTask(mContext, getBaseUrl() + path, this, null, paymentRequest.toEncodedString() + fields)
				.start("Please wait.");
	}

	@Override
	public final boolean onCallback(NetworkResponse response) {
		if (super.onCallback(response))
			return true;
		// Only the shared fields are read here, to check the signature of either answer.
		BaseRequest answer = new BaseRequest(response.data);
		if (!answer.isSigned()) {
			result.setError("40103", "Invalid secret key.");
			showOkDialog(STATE_ERROR, "Sorry,we are unable to process your request at this time.");
		} else if (state == STATE_CONFIRMING) {
			try {
				JSONObject login = new JSONObject(response.data);
				token = login.getString("token");
				payContext = new PayContext(login, paymentRequest.getAmount(), paymentRequest.getCurrencyCode());
				new WalletPinDialog(mContext, this, payContext, paymentRequest.getDescription()).show();
			} catch (Exception e) {
				result.setError("A10004", response.data);
				showOkDialog(STATE_ERROR, "Payment service is currently unavailable. Please try again later.");
			}
		} else {
			PaymentResponse payment = new PaymentResponse(response.data);
			payment.toBundle(result.getBundle());
			if (checkPaymentStatus(payment.getPaymentStatusCode())) {
				result.setError("A10000", "Congratulations! You have successfully paid ");
				showOkDialog(STATE_SUCCESS, "Thank you. You have successfully paid " + payment.getCurrencyCode() + " "
						+ PaymentUtils.formatMoney(payment.getAmount()) + " with your MOLPoints.");
			}
		}
		return true;
	}

	@Override
	public final void onOk() {
		// STATE_RETRY starts again from sign-in; any other state ends the flow.
		if (state == STATE_RETRY)
			launchPay();
		else
			listener.onBack(mode, result.getBundle());
	}

	@Override
	public final void onCancel() {
		listener.onBack(mode, result.getBundle());
	}
}
