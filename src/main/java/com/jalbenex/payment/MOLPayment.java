package com.jalbenex.payment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import com.jalbenex.payment.flow.BasePayment;
import com.jalbenex.payment.flow.CarrierBillingPayment;
import com.jalbenex.payment.flow.PaymentRouter;
import com.jalbenex.payment.flow.PinPayment;
import com.jalbenex.payment.flow.QueryPayment;
import com.jalbenex.payment.flow.WalletPayment;
import com.jalbenex.payment.model.BaseRequest;
import com.jalbenex.payment.model.PaymentResult;

/**
 * The SDK's entry: pay for an order, or ask for the status of one. The listener hears the result
 * when the flow ends.
 */
public class MOLPayment {

	public MOLPayment(Context context, String secretKey, String applicationCode) {
		// The secret and code are stored through a static call, so they apply to every request
		// built after this.
		BaseRequest.setApplication(secretKey, applicationCode);
	}

	/** Sandbox (test) mode on or off for all payments. */
	public static void setTestMode(boolean testMode) {
		BasePayment.setSandbox(testMode);
	}

	/**
	 * With an "amount" the user picks a payment channel; without one a MOL PIN card pays for
	 * "virtualCurrencyName" at "virtualCurrencyRate". The bundle also gives "referenceId",
	 * "currencyCode", "customerId" and "description".
	 */
	public void pay(final Activity activity, final Bundle bundle, PaymentListener listener) {
		final PaymentRouter router = new PaymentRouter();
		router.setDelegate(activity, listener);
		final BaseRequest request = new BaseRequest(bundle);
		// Without an amount the PIN-card flow starts at once and no channel chooser is shown.
		if (!bundle.containsKey("amount")) {
			new PinPayment(activity, request, bundle, router);
			return;
		}
		// The order matters: index 0 starts carrier billing and any other index starts the wallet.
		final String[] channels = { "Easy2Pay (carrier billing)", "MOLPoints wallet" };
		new AlertDialog.Builder(activity).setTitle("Pay with")
				.setItems(channels, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (which == 0)
							new CarrierBillingPayment(activity, request, bundle, router);
						else
							new WalletPayment(activity, request, bundle, router);
					}
				})
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						// Dismissing the chooser without a pick reports A10002 through the router.
						router.onBack(1, new PaymentResult("A10002", "User cancel the payment.").getBundle());
					}
				})
				.show();
	}

	/**
	 * Asks the server for the status of the order with the bundle's "referenceId"; with showDialogs
	 * false the answer comes without any dialog.
	 */
	public void paymentQuery(Activity activity, Bundle bundle, PaymentListener listener, boolean showDialogs) {
		PaymentRouter router = new PaymentRouter();
		router.setDelegate(activity, listener);
		// showDialogs is passed through to the query flow.
		new QueryPayment(activity, new BaseRequest(bundle), router, showDialogs);
	}
}
