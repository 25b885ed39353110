package com.jalbenex.payment;

import android.os.Bundle;

/**
 * Hears the end of a payment or query: the mode it ran in and the result bundle ("result",
 * "resultInfo" and the payment's fields).
 */
public interface PaymentListener {
    /**
     * action is the flow's mode; QueryPayment uses 1 with dialogs and 2 without.
     */
    void onBack(int action, Bundle outputBundle);
}
