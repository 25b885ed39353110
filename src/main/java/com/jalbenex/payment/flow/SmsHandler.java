/*
 * Runs the payment's timed and SMS-result steps on the looper of the thread that constructed the
 * CarrierBillingPayment. Reconfirm and simulated-send messages hide the wait dialog and query the
 * payment status. A failed send cancels pending reconfirms and offers a resend.
 */
package com.jalbenex.payment.flow;

import android.os.Handler;
import android.os.Message;

final class SmsHandler extends Handler {

    final CarrierBillingPayment payment;

    SmsHandler(CarrierBillingPayment payment) {
        this.payment = payment;
    }

    @Override
    public final void handleMessage(Message msg) {
        synchronized (this) {

            super.handleMessage(msg);
            switch (msg.what) {
            case CarrierBillingPayment.MSG_RECONFIRM: // reconfirm the payment
                CarrierBillingPayment.logPayToGo("===SMS_ReConfirm1==" + payment.retryElapsed);
                payment.dismissWaitDialog();
                payment.confirmPayment();
                break;

            case CarrierBillingPayment.MSG_SMS_SIMULATED: // simulated SMS sending finished
                CarrierBillingPayment.logPayToGo("===receive SMS_Simulate_Sending==");
                payment.dismissWaitDialog();
                // The simulated path restarts the retry budget, as sendSms does for a real send.
                payment.retryElapsed = 0;
                payment.confirmPayment();
                break;

            case CarrierBillingPayment.SMS_RESULT_FAILED: // SMS sending failed
                CarrierBillingPayment.logPayToGo("===send SMS Failed==");
                // Pending reconfirms are dropped so that no status check runs for an SMS that was
                // never sent.
                payment.smsHandler.removeMessages(CarrierBillingPayment.MSG_RECONFIRM);
                payment.unregisterSmsReceiver(payment.mContext);
                payment.dismissWaitDialog();
                payment.showRetryDialog(BasePayment.STATE_SMS_SENT_FAILED, "SMS Messages Fail to Send\uff0cPlease Retry.");
                break;

            case CarrierBillingPayment.SMS_RESULT_OK: // SMS sent
                CarrierBillingPayment.logPayToGo("===send SMS Success==");
                payment.unregisterSmsReceiver(payment.mContext);
                break;

            default:
                break;
            }
        }
    }

}
