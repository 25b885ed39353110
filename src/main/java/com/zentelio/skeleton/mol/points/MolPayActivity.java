/*
 * Runs one MOLPayment request per launch and reports its outcome to Unity. onCreate reads the
 * launch extras and picks a flow from the pay type. Each flow first makes sure READ_PHONE_STATE is
 * granted; if a dialog is needed, it resumes from onRequestPermissionsResult by request code. The
 * flow builds the payment Bundle, and the listener's onBack joins the result fields into one
 * message for the Unity object _MolPay, then finishes the activity. Exceptions and a denied
 * permission send the same message shape with success "0" and empty fields.
 */
package com.zentelio.skeleton.mol.points;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;

import com.jalbenex.payment.MOLPayment;
import com.jalbenex.payment.PaymentListener;
import com.unity3d.player.UnityPlayer;

import java.util.Set;

/**
 * This activity get MOLPayment interface all payment calling to.
 */
public class MolPayActivity extends Activity {

	/**
	 * Request codes tie a permission answer back to the flow that asked, so they must stay
	 * distinct.
	 */
	private static final int MOLPAY_PERMISSIONS_REQUEST = 1001;
	private static final int MOLPAY_WITHOUT_AMOUNT_PERMISSIONS_REQUEST = 1002;
	private static final int MOLQUERY_PERMISSIONS_REQUEST = 1003;
	/**
	 * Launch extras; every flow reads its parameters from here by Keys names.
	 */
	Bundle bundleInfo;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (bundleInfo == null) {
			Intent intent = getIntent();
			bundleInfo = intent.getExtras();
		}

		Log.d("MolPayActivity","PayType: "+bundleInfo.getString(Keys.PayType));

		// PayType must be present, since a switch on a null String throws NullPointerException; an
		// unknown value matches no case and starts no flow.
		switch(bundleInfo.getString(Keys.PayType)) {
			case "payWithOutAmount":
				payWithOutAmount();
				break;
			case "pay":
				pay();
				break;
			case "paymentQuery":
				paymentQuery();
				break;
			default:
				break;
		}
	}

	/**
	 * When users want to top-up coins use this method.
	 * Callback will provide 10 parameters, including:
	 * 		1. Status of the payment/query.
	 * 			If result from the request is success from MOLPayment, value will be "1".
	 *  	2. Error Code of the payment/query.
	 *  	3. Information of the error message.
	 * 		4. referenceId.
	 * 		5. "paymentId".
	 * 		6. "currencyCode".
	 * 		7. "amount" of the money paid.
	 * 		8. "paymentStatusDate".
	 * 		9. VirtualCurrencyAmount is the calculated value with referencing to the given virtualCurrencyRate.
	 * 		10. "customerId", user id.
	 */
	private void payWithOutAmount() {
		// When a dialog is shown this returns at once, and the flow continues in
		// onRequestPermissionsResult with this request code.
		if(!needPermission(MOLPAY_WITHOUT_AMOUNT_PERMISSIONS_REQUEST))
			payWithOutAmountInternal();
	}

	private void payWithOutAmountInternal() {
		Log.d("MolPayActivity", "Start: payWithOutAmount()");

		String secretKey = bundleInfo.getString(Keys.SecretKey);
		String applicationCode = bundleInfo.getString(Keys.ApplicationCode);
		String referenceId = bundleInfo.getString(Keys.ReferenceId);
		String customerId = bundleInfo.getString(Keys.CustomerId);
		String virtualCurrencyName = bundleInfo.getString(Keys.VirtualCurrencyName);
		// The rate arrives as text, so "0.5" becomes 0.5f; a missing or non-numeric value throws
		// here, before the try below.
		float virtualCurrencyRate = Float.parseFloat(bundleInfo.getString(Keys.VirtualCurrencyRate));
		String description = bundleInfo.getString(Keys.Description);

		// Unlike pay, the input carries no amount, only the virtual currency name and rate.
		MOLPayment molPayment = new MOLPayment(this, secretKey, applicationCode);
		Bundle inputBundle = new Bundle();
		inputBundle.putString("referenceId", referenceId);
		inputBundle.putString("customerId", customerId);
		inputBundle.putString("virtualCurrencyName", virtualCurrencyName);
		inputBundle.putFloat("virtualCurrencyRate", virtualCurrencyRate);
		inputBundle.putString("description", description);
		
		try {
			molPayment.pay(MolPayActivity.this, inputBundle, new PaymentListener() {
				
				@Override
				public void onBack(int action, Bundle outputBundle) {
					
					// Fields are read by the SDK's output key names; a missing string key yields
					// null, which the join later writes as "null".
					String result = outputBundle.getString("result");
					String resultInfo = outputBundle.getString("resultInfo");
					String referenceId = outputBundle.getString("referenceId");
					String paymentId = outputBundle.getString("paymentId");
					String currencyCode = outputBundle.getString("currencyCode");
					// get returns whatever boxed type the SDK stored, so String.valueOf yields for
					// example "100" or "100.0", and "null" if the key is absent.
					String amount = String.valueOf(outputBundle.get("amount"));
					String paymentStatusDate = outputBundle.getString("paymentStatusDate");
					// Read as a double here; a missing value becomes "0.0".
					String virtualCurrencyAmount = Double.toString(outputBundle.getDouble("virtualCurrencyAmount"));
					String customerId = outputBundle.getString("customerId");

					// Success is "1" only when result equals "A10000"; calling equals on the
					// literal makes a null result give "0".
					SendToUnity(
							"payWithOutAmount",
							"A10000".equals(result) ? "1" : "0",
							result,
							resultInfo,
							referenceId,
							paymentId,
							currencyCode,
							amount,
							paymentStatusDate,
							virtualCurrencyAmount,
							customerId);

					Log.d("MolPayActivity", "End: payWithOutAmount()");
					LogBundle(outputBundle);
					// Finishing returns control to Unity once the result has been sent.
					MolPayActivity.this.finish();
				}
			});
		} catch (Exception e) {
			// The failure path still sends ten fields, all empty after the "0" flag, so Unity can
			// parse it the same way.
			SendToUnity(
					"payWithOutAmount",
					"0",
					"",
					"",
					"",
					"",
					"",
					"",
					"",
					"",
					"");

			Log.d("MolPayActivity", "End: payWithOutAmount()" + e.getMessage());
			// The activity is finished on the exception path as well, so it does not linger after
			// reporting.
			MolPayActivity.this.finish();
		}
	}

	/**
	 * When users want to pay immediately regarding of a product at the cash amount than invoking this method.
	 * Callback will provide 10 parameters, including:
	 * 		1. Status of the payment/query.
	 * 			If result from the request is success from MOLPayment, value will be "1".
	 *  	2. Error Code of the payment/query.
	 *  	3. Information of the error message.
	 * 		4. referenceId.
	 * 		5. "paymentId".
	 * 		6. "currencyCode".
	 * 		7. "amount" of the money paid.
	 * 		8. "paymentStatusDate".
	 * 		9. virtualCurrencyAmount.
	 * 		10. "customerId", user id.
	 */
	private void pay() {
		if(!needPermission(MOLPAY_PERMISSIONS_REQUEST))
			payInternal();
	}

	// Runs the payment once the permission is granted.
	private void payInternal() {
		// Unpack all parameter from bundleInfo
		String secretKey = bundleInfo.getString(Keys.SecretKey);
		String applicationCode = bundleInfo.getString(Keys.ApplicationCode);
		String referenceId = bundleInfo.getString(Keys.ReferenceId);
		// getInt gives 0 when the key is missing or not stored as an int; the value is widened to
		// long when put.
		int amount = bundleInfo.getInt(Keys.Amount);
		String currencyCode = bundleInfo.getString(Keys.CurrencyCode);
		String customerId = bundleInfo.getString(Keys.CustomerId);
		String description = bundleInfo.getString(Keys.Description);

		if(MolPayHandler.isTestMode)
			Log.d("MolPayActivity", "Start: pay(), appCode: "+applicationCode);

		// Start call payment request
		MOLPayment molPayment = new MOLPayment(this, secretKey, applicationCode);
		Bundle inputBundle = new Bundle();
		inputBundle.putString("referenceId", referenceId);
		inputBundle.putLong("amount", amount);
		inputBundle.putString("currencyCode", currencyCode);
		inputBundle.putString("customerId", customerId);
		inputBundle.putString("description", description);
		
		try {
			molPayment.pay(MolPayActivity.this, inputBundle, new PaymentListener() {
				
				@Override
				public void onBack(int action, Bundle outputBundle) {
					String result = outputBundle.getString("result");
					String resultInfo = outputBundle.getString("resultInfo");
					String referenceId = outputBundle.getString("referenceId");
					String paymentId = outputBundle.getString("paymentId");
					String currencyCode = outputBundle.getString("currencyCode");
					String amount = String.valueOf(outputBundle.get("amount"));
					String paymentStatusDate = outputBundle.getString("paymentStatusDate");
					// Unlike payWithOutAmount, a missing virtualCurrencyAmount here gives the text
					// "null" rather than "0.0".
					String virtualCurrencyAmount = String.valueOf(outputBundle.get("virtualCurrencyAmount"));
					String customerId = outputBundle.getString("customerId");

					SendToUnity(
							"pay",
							"A10000".equals(result) ? "1" : "0",
							result,
							resultInfo,
							referenceId,
							paymentId,
							currencyCode,
							amount,
							paymentStatusDate,
							virtualCurrencyAmount,
							customerId);

					Log.d("MolPayActivity", "End: pay()");
					LogBundle(outputBundle);
					MolPayActivity.this.finish();
				}
			});
		} catch (Exception e) {
			SendToUnity(
					"pay",
					"0",
					"",
					"",
					"",
					"",
					"",
					"",
					"",
					"",
					"");

			Log.d("MolPayActivity", "End: pay()\n" + e.getMessage());
			MolPayActivity.this.finish();
		}
	}

	/**
	 * Queries the status of a payment started by pay().
	 * Callback provides the same parameters as pay().
	 */
	private void paymentQuery() {
		if(!needPermission(MOLQUERY_PERMISSIONS_REQUEST))
			paymentQueryInternal();
	}

	private void paymentQueryInternal() {
		Log.d("MolPayActivity", "Start: paymentQuery()");
		String secretKey = bundleInfo.getString(Keys.SecretKey);
		String applicationCode = bundleInfo.getString(Keys.ApplicationCode);
		String referenceId = bundleInfo.getString(Keys.ReferenceId);
		// Only the reference id is sent; it identifies the earlier payment to look up.
		MOLPayment molPayment = new MOLPayment(this, secretKey, applicationCode);
		Bundle inputBundle = new Bundle();
		inputBundle.putString("referenceId", referenceId);
		
		try {
			molPayment.paymentQuery(MolPayActivity.this, inputBundle, new PaymentListener() {
				
				@Override
				public void onBack(int action, Bundle outputBundle) {

					// Unpacked the same way as pay, so Unity parses query results with one format.
					String result = outputBundle.getString("result");
					String resultInfo = outputBundle.getString("resultInfo");
					String referenceId = outputBundle.getString("referenceId");
					String paymentId = outputBundle.getString("paymentId");
					String currencyCode = outputBundle.getString("currencyCode");
					String amount = String.valueOf(outputBundle.get("amount"));
					String paymentStatusDate = outputBundle.getString("paymentStatusDate");
					String virtualCurrencyAmount = String.valueOf(outputBundle.get("virtualCurrencyAmount"));
					String customerId = outputBundle.getString("customerId");

					SendToUnity(
							"paymentQuery",
							"A10000".equals(result) ? "1" : "0",
							result,
							resultInfo,
							referenceId,
							paymentId,
							currencyCode,
							amount,
							paymentStatusDate,
							virtualCurrencyAmount,
							customerId);

					Log.d("MolPayActivity", "End: paymentQuery()");
					LogBundle(outputBundle);
					MolPayActivity.this.finish();
				}
			}, false);
		} catch (Exception e) {
			SendToUnity(
					"paymentQuery",
					"0",
					"",
					"",
					"",
					"",
					"",
					"",
					"",
					"",
					"");

			Log.d("MolPayActivity", "End: paymentQuery()" + e.getMessage());
			MolPayActivity.this.finish();
		}
	}

	/*
		Pop-up a Dialog to confirm run time permission or not
		@return True means now it is asking for permission. Return false means permission is OK.
	 */
	private boolean needPermission(int requestID) {
		// The request is asynchronous: returning true only means the dialog was asked for, and the
		// answer arrives in onRequestPermissionsResult.
		if (ContextCompat.checkSelfPermission(this,
				Manifest.permission.READ_PHONE_STATE)
				!= PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(this,
					new String[]{Manifest.permission.READ_PHONE_STATE},
					requestID);
			return true;
		}
		else
			return false;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
										   String permissions[], int[] grantResults) {
		// An empty grantResults, as when the request is cancelled, counts as denied; only the
		// first result is checked because one permission is requested.
		if (grantResults.length > 0
				&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			// A grant resumes the flow whose code asked, using the same bundleInfo.
			switch (requestCode) {
				case MOLPAY_PERMISSIONS_REQUEST:
					payInternal();
					break;
				case MOLPAY_WITHOUT_AMOUNT_PERMISSIONS_REQUEST:
					payWithOutAmountInternal();
					break;
				case MOLQUERY_PERMISSIONS_REQUEST:
					paymentQueryInternal();
					break;
			}
		} else {
			// A denial reports failure under the flow's method name, so Unity hears back either
			// way.
			switch (requestCode) {
				case MOLPAY_PERMISSIONS_REQUEST:
					SendToUnity(
							"pay",
							"0",
							"",
							"",
							"",
							"",
							"",
							"",
							"",
							"",
							"");
					break;
				case MOLPAY_WITHOUT_AMOUNT_PERMISSIONS_REQUEST:
					SendToUnity(
							"payWithOutAmount",
							"0",
							"",
							"",
							"",
							"",
							"",
							"",
							"",
							"",
							"");
					break;
				case MOLQUERY_PERMISSIONS_REQUEST:
					SendToUnity(
							"paymentQuery",
							"0",
							"",
							"",
							"",
							"",
							"",
							"",
							"",
							"",
							"");
					break;
				default:
					break;
			}
		}
	}

	/**
	 * Invoking the receiver method to send callback to Unity
	 */
	private void SendToUnity(String methodName,
							 String success,
							 String result,
							 String resultInfo,
							 String referenceId,
							 String paymentId,
							 String currencyCode,
							 String amount,
							 String paymentStatusDate,
							 String virtualCurrencyAmount,
							 String customerId
							 ) {

		// The format is method::f1||f2||...||f10; for example, a failure becomes "pay::0" followed
		// by nine "||" separators with empty fields. Fields are not escaped, so a value containing
		// "||" reads as two fields, and a null field is written as "null".
		String message = methodName + "::" +
				TextUtils.join("||", new String[]{
						success,
						result,
						resultInfo,
						referenceId,
						paymentId,
						currencyCode,
						amount,
						paymentStatusDate,
						virtualCurrencyAmount,
						customerId
				});

		// Delivered by name to the GameObject _MolPay, method OnEvent, which must exist in the
		// running scene to receive it.
		UnityPlayer.UnitySendMessage("_MolPay", "OnEvent", message);
	}

	private void LogBundle(Bundle b) {
		// Dumps every key and value only in test mode; a null bundle logs "Empty".
		if(!MolPayHandler.isTestMode) return;

		StringBuilder sb = new StringBuilder();

		if(b != null) {
			Set<String> keys = b.keySet();
			for (String key : keys) {
				sb.append(key)
						.append(":")
						.append(b.get(key))
						.append("\r\n");
			}

			Log.d("MolPayActivity","LogBundle: "+sb.toString());
		}
		else
			Log.d("MolPayActivity","LogBundle: Empty");
	}
}
