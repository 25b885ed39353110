/*
 * Forwards onBack from the payment flows to the delegate set through setDelegate, if there is one.
 * PaymentSession's saved input is cleared on every call, even when no delegate is set.
 */
package com.jalbenex.payment.flow;

import android.content.Context;
import android.os.Bundle;

import com.jalbenex.payment.PaymentListener;
import com.jalbenex.payment.dialogs.PaymentSession;

public final class PaymentRouter implements PaymentListener {

    private PaymentListener delegate;

    private Context mContext;

    public final void setDelegate(Context context, PaymentListener paymentListener) {
        delegate = paymentListener;
        mContext = context;
    }

    @Override
    public final void onBack(int mode, Bundle data) {
        if (delegate != null) {
            delegate.onBack(mode, data);
        }
        PaymentSession.clearSavedInput();
    }
}
