/*
 * Implements every PaymentCallbacks method as a no-op, so a subclass overrides only what it needs.
 * onCallback returns false, reporting each response as unhandled.
 */
package com.jalbenex.payment.flow;

import com.android.network.NetworkResponse;

/**
 * The empty implementation for PaymentCallbacks.
 */
public class PaymentCallbackAdapter implements PaymentCallbacks {

    @Override
    public boolean onCallback(NetworkResponse response) {
        return false;
    }
    @Override
    public void onOk() {
    }
    @Override
    public void onCancel() {
    }
    @Override
    public void onInputFinish(String pin, String sn) {
    }
    @Override
    public void launchPay() {
    }
    @Override
    public void onPay() {
    }
    @Override
    public void onWalletPay() {
    }
    @Override
    public void onSuccess() {
    }
    @Override
    public void onError() {
    }
}
