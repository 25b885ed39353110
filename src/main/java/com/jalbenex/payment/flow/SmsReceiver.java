/*
 * Turns the sent-SMS broadcast into a message for the payment's SmsHandler. RESULT_OK becomes
 * SMS_RESULT_OK, and every other result code counts as a failure.
 */
package com.jalbenex.payment.flow;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Message;

final class SmsReceiver extends BroadcastReceiver {

    final CarrierBillingPayment payment;

    SmsReceiver(CarrierBillingPayment payment) {
        this.payment = payment;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        Message msg = new Message();
        switch (getResultCode()) {
        case Activity.RESULT_OK:
            // obj holds only a description; SmsHandler switches on what alone.
            msg.obj = "sms send success";
            // SMS sent
            msg.what = CarrierBillingPayment.SMS_RESULT_OK;
            payment.smsHandler.sendMessage(msg);
            break;
        default:
            msg.obj = "sms send failed";
            // SMS sending failed
            msg.what = CarrierBillingPayment.SMS_RESULT_FAILED;
            payment.smsHandler.sendMessage(msg);
            break;
        }
    }
}
