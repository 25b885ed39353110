package com.jalbenex.payment.flow;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Message;

final class SmsReceiver extends BroadcastReceiver {

    final CarrierBillingPayment payment;

    SmsReceiver(CarrierBillingPayment cbps) {
        super();
        payment = cbps;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        Message msg = new Message();
        switch (getResultCode()) {
        case Activity.RESULT_OK:
            msg.obj = "sms send success";
            // SMS sent
            msg.what = 1;
            payment.smsHandler.sendMessage(msg);
            break;
        default:
            msg.obj = "sms send failed";
            // SMS sending failed
            msg.what = 2;
            payment.smsHandler.sendMessage(msg);
            break;
        }
    }
}
