/*
 * Holds the state shared by the payment flows and the base handling of server replies. Static
 * settings choose the web service address for every flow: an override if one is set, otherwise a
 * scheme plus a sandbox or production path. Each instance keeps a state code, a mode, a channel
 * and a PaymentResult. The dialog helpers set state before showing a MessageDialog that receives
 * this object as its callbacks, so later button callbacks can branch on that state. onCallback and
 * the status checks write codes into result, then either show a dialog or hand result's bundle to
 * the router.
 */
package com.jalbenex.payment.flow;

import android.content.Context;
import android.text.TextUtils;

import com.android.network.NetworkResponse;
import com.jalbenex.payment.model.PaymentResult;
import com.jalbenex.payment.utils.LogUtil;
import com.jalbenex.payment.dialogs.BaseDialog;
import com.jalbenex.payment.wallet.MessageDialog;

public class BasePayment implements PaymentCallbacks {
    private static final String PRODUCTION_BASE_URL = "api.zenpay.example/payout/";
    private static final String SANDBOX_BASE_URL = "sandbox-api.zenpay.example/payout/";
    public static final int Channel_Pin = 4;
    public static final int Channel_Wallet = 5;
    public static final int TYPE_DIRECT = 6;
    public static final int Channel_Easy2Pay = 8;
    public static final int STATE_CONFIRM_PENDING = 10;
    public static final int STATE_CARRIER_ERROR = 11;
    public static final int Channel_Maybank2u = 12;
    public static final int Channel_FPX = 13;
    public static final int STATE_NONE = 0;

    // Normal flow
    protected static final int STATE_START = 0;
    protected static final int STATE_SUCCESS = 1;
    protected static final int STATE_SMS_FAILED = 2;
    protected static final int STATE_CONFIRMING = 3;
    protected static final int STATE_PIN_SENT = 4;
    protected static final int STATE_WALLET_SENT = 5;
    protected static final int STATE_CANCEL_CONFIRM = 6;
    protected static final int STATE_ERROR = 7;
    protected static final int STATE_TIMEOUT = 9;
    protected static final int CHANNEL_PAYMENT_RETRY = 8;
    protected static final int STATE_RETRY = 10;
    protected static final int STATE_DECLINED = 11;
    protected static final int STATE_PROCESSING = 12;
    protected static final int STATE_PIN_ENTRY = 13;
    protected static final int STATE_SMS_RESPONSE = 14;
    protected static final int STATE_EXPIRED = 15;
    protected static final int STATE_NO_NETWORK = 16;
    protected static final int STATE_INVALID_KEY = 17;
    protected static final int STATE_OFFLINE = 18;
    protected static final int STATE_SMS_PENDING = 19;
    protected static final int STATE_CONFIRM_RESULT = 20;
    protected static final int STATE_WAIT_USER = 21;

    // SMS flow
    protected static final int STATE_SMS_RETRY_WAIT = 22;
    protected static final int STATE_SMS_SENDING = 23;
    protected static final int STATE_SMS_SENT_FAILED = 24;
    protected static final int STATE_SMS_CONFIRM_WAIT = 25;

    /** The base url override. */
    private static String baseUrlOverride = "";

    /** Whether the sandbox is used. */
    private static boolean sandboxEnabled = false;

    /** Whether plain http is used instead of https. */
    private static boolean httpsDisabled = false;

    /**
     * Receives result's bundle through onBack whenever a flow reports its outcome.
     */
    protected PaymentRouter listener;

    /**
     * Current step of the flow. The dialog helpers set it and subclass onOk and onCancel switch on
     * it, so it must name the step the visible dialog belongs to.
     */
    protected int state;

    /**
     * Passed through to onBack. Mode 2 makes onCallback report errors straight to the listener
     * instead of showing dialogs.
     */
    protected int mode;

    /**
     * Starts as STATE_NONE (0). CHANNEL_PAYMENT_RETRY makes 4xx replies in onCallback show one
     * generic message.
     */
    protected int channel;

    /**
     * Default outcome: unless a later step overwrites it, the reported bundle carries the
     * user-cancel code.
     */
    protected PaymentResult result = new PaymentResult("A10002", "User cancel the payment.");

    protected Context mContext;

    /**
     * Mode 1 selects the dialog-driven error handling in onCallback.
     */
    public BasePayment(Context context, PaymentRouter router) {
        mode = 1;
        channel = STATE_NONE;
        listener = router;
        mContext = context;
    }

    public static boolean isSandbox() {
        return sandboxEnabled;
    }

    /**
     * Gets the web service base url.
     * 
     * @return the base url
     */
    public static String getBaseUrl() {
        // A non-empty override wins and is returned as given, with no scheme added. Null or empty
        // falls through to the built address.
        if (!TextUtils.isEmpty(baseUrlOverride)) {
            return baseUrlOverride;
        }

        StringBuilder builder = new StringBuilder();
        // For example, with the sandbox on and https not disabled, the result is the https scheme
        // followed by the sandbox path.
        builder.append((httpsDisabled ? "http://" : "https://"))
               .append((sandboxEnabled ? SANDBOX_BASE_URL : PRODUCTION_BASE_URL));

        return builder.toString();
    }

    private int getDialogStyle() {
        // Carrier billing dialogs use the P2G style; every other subclass gets the logo style.
        return this instanceof CarrierBillingPayment ? BaseDialog.MODE_P2G : BaseDialog.MODE_LOGO;
    }

    /**
     * Sets the sandbox enabled/disabled.
     * 
     * @param isSandbox the new sandbox mode.
     */
    public static void setSandbox(boolean isSandbox) {
        BasePayment.sandboxEnabled = isSandbox;
    }

    /**
     * Sets the base url override.
     * 
     * @param baseUrl the base url to override.
     */
    public static void setBaseUrlOverride(String baseUrl) {
        BasePayment.baseUrlOverride = baseUrl;
    }

    /**
     * Sets the test account.
     *
     * @param testAccount the new test account
     */
    public static void setTestAccount(String testAccount) {
        // Only the one literal account name turns test mode on. Null or empty leaves it false.
        boolean isTestAcc = false;
        if (!TextUtils.isEmpty(testAccount)) {
            isTestAcc = "moltest1".equals(testAccount);
        }
        // A test account switches every flow to plain http; any other value turns https back on.
        httpsDisabled = isTestAcc;
        // Debug logging is only ever switched on here, never off: a non-test account keeps the
        // current setting.
        LogUtil.debugEnabled = (isTestAcc ? isTestAcc : LogUtil.debugEnabled);
    }

    protected final void showRetryDialog(int state, String msg) {
        // State is set before the dialog appears, so whichever onOk or onCancel follows acts for
        // this dialog.
        this.state = state;
        // In sandbox mode result.code is appended in parentheses directly after the message; other
        // modes show msg unchanged.
        String text = sandboxEnabled ? msg + "(" + result.code + ")" : msg;
        MessageDialog dialog = new MessageDialog(mContext, this, text, MessageDialog.SHOW_CANCEL_FLAG, getDialogStyle());
        // The OK button is relabelled RETRY, and the subclass's onOk decides what a retry means
        // for the given state.
        dialog.setOkText("RETRY");
        dialog.show();
    }

    protected final void showOkDialog(int state, String msg) {
        this.state = state;
        // Same as the retry dialog, except there is a space before the code.
        String text = sandboxEnabled ? msg + " (" + result.code + ")" : msg;
        // Cancel is hidden and disabled, so the OK button is the only way out of this dialog.
        MessageDialog dialog = new MessageDialog(mContext, this, text, MessageDialog.HIDE_CANCEL_FLAG, getDialogStyle());
        dialog.disableCancel();
        dialog.setOkText("OK");
        dialog.show();
    }

    /**
     * The state passed here names the confirmation step. The subclass's onOk and onCancel use it
     * to either end or resume the flow.
     */
    protected final void showCancelDialog(int state) {
        this.state = state;
        new MessageDialog(mContext, this, "Cancel the payment?", MessageDialog.SHOW_CANCEL_FLAG, getDialogStyle()).show();
    }

    /**
     * The default hooks do nothing; subclasses override the ones their flow uses.
     */
    @Override
    public void onInputFinish(String pin, String sn) {
    }

    @Override
    public void launchPay() {
    }

    @Override
    public void onSuccess() {
    }

    @Override
    public void onError() {
    }

    @Override
    public void onOk() {
    }

    @Override
    public void onCancel() {
    }

    @Override
    public void onPay() {
    }

    @Override
    public void onWalletPay() {
    }

    @Override
    public boolean onCallback(NetworkResponse response) {
        // Returns true when the reply ended the flow. It is false only for 200, which leaves the
        // caller to parse the body.
        boolean isEnd = false;

        // Mode 2 reports every error straight to the listener with no dialog. Other modes show a
        // dialog instead.
        if (mode == 2) {
            switch (response.statusCode) {
            case 200:
                break;
            case 400:
            case 401:
            case 404:
                result.setBody(response.body);
                listener.onBack(mode, result.getBundle());
                isEnd = true;
                break;
            case 408:
                result.setError("A10001", "Network timeout.");
                listener.onBack(mode, result.getBundle());
                isEnd = true;
                break;
            default:
                result.setError("A10004", response.body);
                listener.onBack(mode, result.getBundle());
                isEnd = true;
                break;
            }
        } else {
            // Check operation error
            switch (response.statusCode) {
            case 200:
                break;
            case 400:
            case 401:
            case 404:
                result.setBody(response.body);
                // The code checks below read result.code as setBody and clear leave it.
                result.clear();
                // Carrier billing sets this channel in its constructor, so it always gets this
                // generic message and never the code-specific ones.
                if (channel == CHANNEL_PAYMENT_RETRY) {
                    showOkDialog(STATE_ERROR, "Sorry,we are unable to process your request at this time."
                            + "Please try again later. ");
                } else if (result.code.equals("40007")) {
                    // Retry dialogs appear only for input the user can correct; the other codes
                    // end with an OK dialog.
                    showRetryDialog(STATE_RETRY, "Invalid serial number and pin combination. Please try again.");
                } else if (result.code.equals("40105")) {
                    showRetryDialog(STATE_RETRY, "Invalid email or password. Please try again.");
                } else if (result.code.equals("40008")) {
                    showOkDialog(STATE_ERROR, "Unable to pay due to insufficient funds.");
                } else {
                    showOkDialog(STATE_ERROR, "Payment service is currently unavailable. Please try again later.");
                }
                isEnd = true;
                break;
            case 408:
                // http connection timeout
                result.setError("A10001", "Network timeout.");
                // Timeouts and all other failures both use STATE_TIMEOUT, so onOk treats them
                // alike.
                showOkDialog(STATE_TIMEOUT, "Network timeout.");
                isEnd = true;
                break;

            default:
                // other error
                result.setError("A10004", response.body);
                showOkDialog(STATE_TIMEOUT, "Payment service is currently unavailable. Please try again later.");
                isEnd = true;
                break;
            }
        }
        return isEnd;
    }

    /**
     * Check payment status.
     * 
     * @param status payment's status from server.
     * @return true, if successful. true means success. false means Failure.
     */
    public final boolean checkPaymentStatus(String status) {
        // status must be non-null. "00" is the only success value, and any unrecognised code
        // counts as a failed payment.
        boolean isSuccess = false;
        if (status.equals("00")) {
            isSuccess = true;
        } else {
            if (status.equals("01")) {
                result.setError("A10005", "Payment has not complete or in middle of processing");
                // Each failure sets a result code and shows an OK dialog in STATE_ERROR, leaving
                // the report to the listener for onOk.
                showOkDialog(STATE_ERROR, "Your payment is in process.");

            } else if (status.equals("02")) {
                result.setError("A10006", "Payment has been failed as expired.");
                showOkDialog(STATE_ERROR, "Your payment session is expired.");
            } else {
                result.setError("A10007", "Payment for the given transaction failed.  ");
                showOkDialog(STATE_ERROR, "Your payment is failed to proceed.");
            }
        }

        return isSuccess;
    }

    /**
     * Check payment status silently.
     * 
     * @param status the payment status from server.
     * @return true if the status is success
     */
    public boolean checkPaymentStatusSilently(String status) {
        boolean isSuccess = false;
        if (status.equals("00")) {
            isSuccess = true;
        } else {
            if (status.equals("01")) {
                result.setError("A10005", "Payment has not complete or in middle of processing");
            } else if (status.equals("02")) {
                result.setError("A10006", "Payment has been failed as expired.");
            } else {
                result.setError("A10007", "Payment for the given transaction failed.  ");
            }
            // The silent variant shows no dialog and reports the failure at once. It returns false
            // even for the pending "01" status.
            listener.onBack(mode, result.getBundle());
            isSuccess = false;
        }

        return isSuccess;
    }
}
