package com.jalbenex.payment.flow;

import android.os.Handler;
import android.os.Message;

final class SmsHandler extends Handler {

    final CarrierBillingPayment payment;

    SmsHandler(CarrierBillingPayment cbps) {
        super();
        this.payment = cbps;
    }

    @Override
    public final void handleMessage(Message msg) {
        synchronized (this) {

            super.handleMessage(msg);
            int what = msg.what;
            switch (what) {
            case 6: // reconfirm the payment
                CarrierBillingPayment.logPayToGo("===SMS_ReConfirm1==" + payment.retryElapsed);
                payment.dismissWaitDialog();
                payment.confirmPayment();
                break;

            case 5: // simulated SMS sending finished
                CarrierBillingPayment.logPayToGo("===receive SMS_Simulate_Sending==");
                payment.dismissWaitDialog();
                payment.retryElapsed = 0;
                payment.confirmPayment();
                break;

            case 2: // SMS sending failed
                CarrierBillingPayment.logPayToGo("===send SMS Failed==");
                payment.smsHandler.removeMessages(6);
                payment.unregisterSmsReceiver(payment.mContext);
                payment.dismissWaitDialog();
                payment.showRetryDialog(BasePayment.STATE_SMS_SENT_FAILED, "SMS Messages Fail to Send\uff0cPlease Retry.");
                break;

            case 1: // SMS sent
                CarrierBillingPayment.logPayToGo("===send SMS Success==");
                payment.unregisterSmsReceiver(payment.mContext);
                break;

            default:
                break;
            }
        }
    }

}
