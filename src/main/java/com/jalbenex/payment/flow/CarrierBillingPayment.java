/*
 * Runs a carrier billing payment as a state machine driven by dialogs, network replies and handler
 * messages. The constructor builds the request from the order and the operator name, then opens
 * the payment dialog. onPay posts that request; when its signed reply arrives, the flow sends the
 * SMS the reply names, or fakes it for a test number, and schedules a confirmation. confirmPayment
 * queries the payment status. Timeouts, server errors and pending statuses are retried with
 * growing delays until RETRY_LIMIT, and the final outcome appears in an OK dialog. The state field
 * links it all: onCallback, onOk and onCancel branch on it, while SmsHandler and SmsReceiver call
 * back into this object.
 */
package com.jalbenex.payment.flow;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.SmsManager;
import android.text.TextUtils;

import com.android.network.NetworkResponse;
import com.android.network.NetworkTask;
import com.jalbenex.payment.model.BaseRequest;
import com.jalbenex.payment.model.ConfirmRequest;
import com.jalbenex.payment.model.PaymentRequest;
import com.jalbenex.payment.model.PaymentResponse;
import com.jalbenex.payment.model.PaymentStatus;
import com.jalbenex.payment.utils.ConfigUtil;
import com.jalbenex.payment.utils.LogUtil;
import com.jalbenex.payment.utils.PaymentUtils;
import com.jalbenex.payment.utils.RequestSigner;
import com.jalbenex.payment.dialogs.BaseDialog;
import com.jalbenex.payment.wallet.PayToGoDialog;
import com.jalbenex.payment.wallet.WaitDialog;

import org.json.JSONObject;

/**
 * The payment flow of carrier billing(PAYTOGO) payment.
 */
public final class CarrierBillingPayment extends BasePayment {
    /**
     * What-codes for SmsHandler messages. The two SMS_RESULT values come from SmsReceiver, and all
     * four must stay distinct because one switch reads them.
     */
    static final int MSG_RECONFIRM = 6;

    private static final String CARRIER_BILLING_PATH = "payments/carrierbilling";

    static final int SMS_RESULT_FAILED = 2;
    static final int SMS_RESULT_OK = 1;
    /**
     * The same action names both the sent-SMS PendingIntent and the receiver's filter, so both
     * must use this value.
     */
    private static String SMS_SENT_ACTION = "SENT_SMS_ACTION";
    static final int MSG_SMS_SIMULATED = 5;

    /**
     * Delays are in milliseconds. Retries stop once the delays scheduled since the SMS step add up
     * to 300000, which is five minutes.
     */
    private static final int RETRY_LIMIT = 300000;
    private static final int RETRY_DELAY_SHORT = 10000;
    private static final int RETRY_DELAY_MEDIUM = 20000;
    private static final int RETRY_DELAY_LONG = 30000;

    private static final String WAIT_TELCO_MESSAGE = "Please wait for your telco to confirm.";

    /**
     * Set from the first signed reply. sendSms and confirmPayment read it, so they must not run
     * before onCallback has set it.
     */
    private PaymentStatus smsInfo;

    private PaymentRequest paymentRequest;
    private ConfirmRequest confirmRequest;
    private PaymentResponse paymentResponse;

    /**
     * Guards registerReceiver and unregisterReceiver so each runs once per registration; Android
     * throws if a receiver that is not registered is removed.
     */
    private boolean smsReceiverRegistered = false;

    Handler smsHandler;
    BroadcastReceiver smsReceiver;
    WaitDialog waitDialog;
    /**
     * Total delay scheduled so far. It is package-visible so SmsHandler can reset it on the
     * simulated path.
     */
    int retryElapsed = 0;

    public CarrierBillingPayment(Context context, BaseRequest request, Bundle orderInfo, PaymentRouter router) {
        super(context, router);
        smsHandler = new SmsHandler(this);
        smsReceiver = new SmsReceiver(this);
        JSONObject config = ConfigUtil.getConfig();

        paymentRequest = new PaymentRequest(request, orderInfo, config);
        String operator = PaymentUtils.getSimOperatorName(context);
        paymentRequest.setOperator(operator);
        // Request fields are copied into the result bundle so they travel with whatever outcome is
        // reported.
        paymentRequest.toBundle(result.getBundle());

        mode = 1;
        // This channel makes the base onCallback answer every 4xx with the generic message.
        channel = CHANNEL_PAYMENT_RETRY;

        // Leaves state at STATE_INVALID_KEY, which onCancel turns into a cancel confirmation.
        showPaymentDialog(context);

        logPayToGoInfo("start paytogo ");
    }

    private boolean handleStatusCode(NetworkResponse response) {
        // Returns true for any non-200 reply, including one that only scheduled a retry. False
        // means the body can be parsed.
        boolean error = true;
        switch (response.statusCode) {
        case 200:
            // no error, go on
            error = false;
            break;

        case 400:
        case 401:
        case 404:
            // Client errors are final: there is no retry, only the generic OK dialog.
            result.setBody(response.body);
            result.clear();
            showOkDialog(STATE_ERROR, "Sorry,we are unable to process your request at this time."
                    + "Please try again later. ");
            break;
        case 408:
            // Timeouts and server errors retry quietly behind the wait dialog until the budget
            // runs out, then end with an OK dialog in STATE_TIMEOUT.
            if (!scheduleRetry()) {
                result.setError("A10001", "Network timeout.");
                showOkDialog(STATE_TIMEOUT, "Network timeout.");
            }
            break;
        default:
            if (!scheduleRetry()) {
                result.setError("A10004", response.body);
                showOkDialog(STATE_TIMEOUT, "Payment service is currently unavailable. Please try again later.");
            }
            break;
        }

        return error;
    }

    private boolean scheduleRetry() {
        boolean hasRetry = false;
        // The budget is checked before the delay is added, so the last retry can bring the total
        // to exactly the limit.
        if (retryElapsed < RETRY_LIMIT) {
            int delay = nextRetryDelay();
            // The reconfirm message later runs confirmPayment through SmsHandler.
            smsHandler.sendEmptyMessageDelayed(MSG_RECONFIRM, delay);
            showWaitDialog(mContext);
            hasRetry = true;
        }

        return hasRetry;
    }

    private int nextRetryDelay() {
        int delay = RETRY_DELAY_SHORT;
        // Starting from 0, the delays run 10000, 10000, 20000, 20000, then 30000 each time. The
        // total therefore goes 10000, 20000, 40000, 60000, 90000 and so on, reaching 300000 after
        // twelve delays.
        switch (retryElapsed) {
        case 0:
        case RETRY_DELAY_SHORT:
            delay = RETRY_DELAY_SHORT;
            retryElapsed += delay;
            break;
        case RETRY_DELAY_MEDIUM:
        case RETRY_DELAY_MEDIUM * 2:
            delay = RETRY_DELAY_MEDIUM;
            retryElapsed += delay;
            break;
        default:
            delay = RETRY_DELAY_LONG;
            retryElapsed += delay;
            break;
        }

        return delay;
    }

    private void sendSms() {

        // Both the short code and the message text must be non-empty; otherwise the flow ends with
        // A10020.
        String address = smsInfo.getShortCode();
        String text = smsInfo.getMoText();

        if (!TextUtils.isEmpty(address) && !TextUtils.isEmpty(text)) {
            state = STATE_SMS_SENDING;
            SmsManager sms = SmsManager.getDefault();
            Intent sentIntent = new Intent(SMS_SENT_ACTION);
            // Android 6.0 (API 23) and later get FLAG_IMMUTABLE, since Android 12 requires a
            // mutability flag; earlier versions pass no flags.
            PendingIntent sentPI = PendingIntent.getBroadcast(mContext, 0, sentIntent,
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0);
            // The send result comes back as the SMS_SENT_ACTION broadcast to SmsReceiver. No
            // delivery report is requested.
            sms.sendTextMessage(address, null, text, sentPI, null);

            logPayToGo("===send SMS==" + address + "==" + text);

            showWaitDialog(mContext);

            // Each send restarts the retry budget and schedules the first confirmation 10 s later,
            // whether or not the sent broadcast has arrived.
            retryElapsed = 0;
            int delay = nextRetryDelay();
            smsHandler.sendEmptyMessageDelayed(MSG_RECONFIRM, delay);

            registerSmsReceiver(mContext);
        } else {
            result.setError("A10020", "Zenpay SDK error.(SMS con is null)");
            showOkDialog(STATE_ERROR, "Payment service is currently unavailable. Please try again later.");
        }

    }

    /**
     * Does nothing when the wait dialog was never created or is already hidden.
     */
    void dismissWaitDialog() {

        if (waitDialog != null && waitDialog.isShowing()) {
            waitDialog.dismiss();
        }
    }

    private void registerSmsReceiver(Context context) {
        logPayToGo("===regist SMSReceiver ==");
        // Repeated sends share one registration. The failure path unregisters first, so a resend
        // registers again.
        if (!smsReceiverRegistered) {
            smsReceiverRegistered = true;
            context.registerReceiver(smsReceiver, new IntentFilter(SMS_SENT_ACTION));
            logPayToGo("===regist SMSReceiver Success==");
        }
    }

    private void showWaitDialog(Context context) {
        // One wait dialog is created lazily and reused for every wait.
        if (waitDialog == null) {
            waitDialog = new WaitDialog(context, this, BaseDialog.MODE_P2G);
        }

        // The dialog is made non-cancelable; this class hides it through dismissWaitDialog.
        waitDialog.setCancelable(false);
        waitDialog.disableCancel();
        waitDialog.setMessage(WAIT_TELCO_MESSAGE);
        waitDialog.show();
    }

    private void showPaymentDialog(Context context) {
        PayToGoDialog dialog = new PayToGoDialog(context, this, paymentRequest);
        dialog.show();
        state = STATE_INVALID_KEY;
    }

    static void logPayToGo(String msg) {
        LogUtil.debug("PayToGoPayment", msg);
    }

    private static void logPayToGoInfo(String msg) {
        LogUtil.debug("PayToGoPayment", msg);
    }

    public final void confirmPayment() {
        try {
            // Builds the status query from smsInfo. A missing smsInfo, or any other exception
            // here, ends the flow with A10019.
            confirmRequest = new ConfirmRequest(smsInfo, smsInfo.getPaymentId());
            confirmRequest.toBundle(result.getBundle());

            String data = confirmRequest.toEncodedString();

            logPayToGo("doConfirmation postdata ====" + data);
            StringBuilder builder = new StringBuilder(getBaseUrl());
            // Unlike onPay, the data goes into the query string of the payments path.
            builder.append("payments").append("?").append(data);

            String url = builder.toString();
            NetworkTask task = new NetworkTask(mContext, url, this);
            task.start(WAIT_TELCO_MESSAGE);
            // Any state other than STATE_WAIT_USER makes onCallback treat the reply as a status
            // check.
            state = STATE_SMS_PENDING;
        } catch (Exception e) {
            result.setError("A10019", "The device unSupport." + e.getMessage());
            showOkDialog(STATE_ERROR, "Payment service is currently unavailable. Please try again later.");
        }
    }

    @Override
    public final void launchPay() {
        super.launchPay();

    }

    @Override
    public final boolean onCallback(NetworkResponse response) {
        // Returns true on every path, whatever the reply held.
        boolean isEnd = false;
        // This is the first-step reply to onPay: the base class handles errors, then the body is
        // parsed into smsInfo.
        if (state == STATE_WAIT_USER) {
            isEnd = super.onCallback(response);
            if (!isEnd) {
                smsInfo = new PaymentStatus(response.data);

                // The reply is accepted only if its signature matches the operator field under the
                // shared secret; otherwise the flow ends with 40103.
                if (RequestSigner.verify(smsInfo.getOperator(), BaseRequest.getSecret(), smsInfo.getSignature())) {
                    // A test number skips the real SMS. After 5000 ms the handler confirms as if
                    // the SMS had been sent.
                    if (paymentRequest.isTestMsisdn()) {
                        smsHandler.sendEmptyMessageDelayed(MSG_SMS_SIMULATED, 5000);
                        showWaitDialog(mContext);
                    } else {
                        sendSms();
                    }
                } else {
                    result.setError("40103", "Invalid secret key.");
                    showOkDialog(STATE_ERROR, "Sorry,we are unable to process your request at this time."
                            + "Please try again later. ");
                }
            }
        } else {
            // This is a status-check reply. Non-200 codes are handled or retried in
            // handleStatusCode.
            if (!handleStatusCode(response)) {
                paymentResponse = new PaymentResponse(response.data);
                if (RequestSigner.verify(paymentResponse.getOperator(), BaseRequest.getSecret(),
                        paymentResponse.getSignature())) {
                    String status = paymentResponse.getPaymentStatusCode();
                    // A pending status schedules another check without a dialog; other failures
                    // end in STATE_ERROR.
                    if (checkPaymentStatusSilently(status)) {
                        // Success stores A10000 and the response fields in the result before the
                        // OK dialog, whose onOk reports them.
                        result.setError("A10000", "Congratulations! You have successfully paid ");
                        paymentResponse.toBundle(result.getBundle());

                        state = STATE_SUCCESS;
                        // The message names the currency, the formatted amount and the order id
                        // taken from smsInfo.
                        StringBuilder tips = new StringBuilder();
                        tips.append("Thank you. You have successfully paid ").append(paymentResponse.getCurrencyCode())
                                .append(" ").append(PaymentUtils.formatMoney(paymentResponse.getAmount()))
                                .append(" using your mobile account.  (OrderID: ").append(smsInfo.getOrderId())
                                .append(")");
                        showOkDialog(state, tips.toString());
                    }
                } else {
                    result.setError("40103", "Invalid secret key.");
                    showOkDialog(STATE_ERROR, "Sorry,we are unable to process your request at this time."
                            + "Please try again later. ");
                }
            }
        }

        return true;
    }

    @Override
    public final void onCancel() {
        super.onCancel();
        // Cancel on the payment dialog, the offline retry dialog or the SMS-failed retry dialog
        // opens a confirmation prompt. Cancelling that prompt returns to the dialog it came from,
        // and its OK ends the flow in onOk.
        switch (state) {
        case STATE_SMS_CONFIRM_WAIT:
            showRetryDialog(STATE_SMS_SENT_FAILED, "SMS Messages Fail to Send\uff0cPlease Retry.");
            break;
        case STATE_SMS_SENT_FAILED:
            showCancelDialog(STATE_SMS_CONFIRM_WAIT);
            break;
        case STATE_INVALID_KEY:
            showCancelDialog(STATE_CANCEL_CONFIRM);
            break;
        case STATE_OFFLINE:
            showCancelDialog(STATE_CONFIRM_RESULT);
            break;
        case STATE_CANCEL_CONFIRM:
            showPaymentDialog(mContext);
            break;
        case STATE_CONFIRM_RESULT:
            showRetryDialog(STATE_OFFLINE, "No internet connection. Please open your internet connection and try again.");
            break;
        default:
            break;
        }
    }

    @Override
    public final void onInputFinish(String pin, String sn) {
        super.onInputFinish(pin, sn);
        // Finishing the input starts the payment request.
        onPay();
    }

    @Override
    public final void onOk() {
        super.onOk();
        // Final states report the result and drop the SMS receiver. OK on a cancel prompt stores
        // the user-cancel code first.
        switch (state) {
        case STATE_SUCCESS:
        case STATE_ERROR:
        case STATE_TIMEOUT:
            listener.onBack(mode, result.getBundle());
            unregisterSmsReceiver(mContext);
            break;
        case STATE_CANCEL_CONFIRM:
        case STATE_CONFIRM_RESULT:
            result.setError("A10002", "User cancel the payment.");
            listener.onBack(mode, result.getBundle());
            unregisterSmsReceiver(mContext);
            break;
        // RETRY on the offline dialog sends the request again; RETRY after a failed SMS resends
        // the SMS.
        case STATE_OFFLINE:
            onPay();
            break;
        case STATE_SMS_SENT_FAILED:
            sendSms();
            break;

        case STATE_SMS_CONFIRM_WAIT:
            result.setError("A10002", "User cancel the payment.");
            listener.onBack(mode, result.getBundle());
            unregisterSmsReceiver(mContext);
            break;

        default:
            break;
        }
    }

    @Override
    public final void onPay() {
        super.onPay();

        // Without a network nothing is sent, and a retry dialog in STATE_OFFLINE is shown instead.
        if (PaymentRequest.isNetworkAvailable(mContext)) {
            try {
                String data = paymentRequest.toEncodedString();
                logPayToGo("carrierbilling post data ===== " + data);

                StringBuilder builder = new StringBuilder(getBaseUrl());
                builder.append(CARRIER_BILLING_PATH);

                String url = builder.toString();

                // The encoded data is passed as its own argument rather than appended to the URL
                // as in confirmPayment.
                NetworkTask task = new NetworkTask(mContext, url, this, null, data);
                task.start(WAIT_TELCO_MESSAGE);

                // The reply is then handled as the first step in onCallback.
                state = STATE_WAIT_USER;
            } catch (Exception e) {
                result.setError("A10019", "The device unSupport." + e.getMessage());
                showOkDialog(STATE_ERROR, "Sorry,we are unable to process your request at this time."
                        + "Please try again later. ");
            }
        } else {
            showRetryDialog(STATE_OFFLINE, "No internet connection. Please open your internet connection and try again.");
        }
    }

    @Override
    public final boolean checkPaymentStatusSilently(String status) {
        // Unlike the base method, failures here show a dialog instead of reporting at once; the
        // listener hears of them through onOk.
        boolean isSuccess = false;
        if (status.equals("00")) {
            isSuccess = true;
        } else {
            if (status.equals("01")) {
                // While the retry budget lasts, a pending status waits for the next check and
                // returns false with no dialog.
                if (scheduleRetry()) {
                    return isSuccess;
                }
                result.setError("A10005",
                        "Payment has not complete or in middle of processing");
            } else if (status.equals("02")) {
                result.setError("A10006", "Payment has been failed as expired.");
            } else {
                result.setError("A10007", "Payment for the given transaction failed.  ");
            }
            // Every final failure shows the same generic message; the specific reason lives only
            // in the result codes.
            showOkDialog(STATE_ERROR, "Sorry,we are unable to process your request at this time."
                            + "Please try again later. ");
        }

        return isSuccess;
    }

    final void unregisterSmsReceiver(Context context) {
        // Unregisters only when this object has registered the receiver, so repeated calls from
        // onOk and the handler do nothing.
        if (smsReceiverRegistered) {
            if (smsReceiver != null) {
                context.unregisterReceiver(smsReceiver);
            }
            smsReceiverRegistered = false;
        }
    }
}
