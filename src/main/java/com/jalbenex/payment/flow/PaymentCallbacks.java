package com.jalbenex.payment.flow;

import com.android.network.NetworkResponse;

/**
 * The Payment Callback Interface.
 */
public interface PaymentCallbacks {
    
    /**
     * The methods of handling the response from NetworkTask.
     * @param response The network response from NetworkTask.
     * @return true if the response has been handled.
     */
    boolean onCallback(NetworkResponse response);

    /**
     * Process the ok button click event.
     */
    void onOk();

    /**
     * Process the cancel button click event.
     */
    void onCancel();

    /**
     * Process the input button click event.
     * @param pin the pin number of telco.
     * @param sn the serial number of telco.
     */
    void onInputFinish(String pin, String sn);

    /**
     * Start payment dialog.
     */
    void launchPay();

    /**
     * Process request for pay.
     */
    void onPay();
    
    /**
     * Process request for wallet payment.
     */
    void onWalletPay();
    
    /**
     * Process the successful result of the API.
     */
    void onSuccess();
    
    /**
     * Process the errors of the API.
     */
    void onError();
}
