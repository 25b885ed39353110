/*
 * Static bridge that lets Unity code start payment requests. init or initTest stores the
 * credentials and the test flag in static fields. Each request method then packs those credentials
 * and its own arguments into a Bundle and starts MolPayActivity with it, and the "pay-type" extra
 * tells the activity which of the three requests it got. Credentials are read only when the posted
 * runnable runs, so an init method should be called first, or null strings are sent. Each request
 * goes to the current Unity activity's UI thread and is dropped when no activity is current.
 */
package com.zentelio.skeleton.mol.points;

import android.content.Intent;
import android.os.Bundle;

import com.jalbenex.payment.MOLPayment;
import com.unity3d.player.UnityPlayer;

public class MolPayHandler {

    private static String secretKey;
    private static String applicationCode;

    /**
     * Mirrors the mode last passed to MOLPayment.setTestMode; it is public and writable, so
     * setting it directly does not change the library's mode.
     */
    public static boolean isTestMode = false;

    /**
     * Stores live-mode credentials and switches the payment library out of test mode; a later call
     * to either init method overwrites both fields.
     */
    public static void init(String _secretKey, String _applicationCode)
    {
        secretKey = _secretKey;
        applicationCode = _applicationCode;
        MOLPayment.setTestMode(false);
        isTestMode = false;
    }

    /**
     * Same as init, but puts both the library and the flag in test mode.
     */
    public static void initTest(String _secretKey, String _applicationCode)
    {
        secretKey = _secretKey;
        applicationCode = _applicationCode;
        MOLPayment.setTestMode(true);
        isTestMode = true;
    }

    public static void pay(final String referenceId,
                           final String amount,
                           final String currencyCode,
                           final String customerId,
                           final String description) {

        // Without a current Unity activity there is nothing to start an intent from, so the
        // request is dropped with no error or callback.
        if (UnityPlayer.currentActivity != null) {
            Runnable runnable = new Runnable() {
                @Override
                public void run() {

                    // The bundle is built inside run, so secretKey and applicationCode are the
                    // values held when the UI thread runs it, not when pay was called.
                    Bundle bundle = new Bundle();
                    bundle.putString("pay-type", "pay");
                    bundle.putString("secret-key", secretKey);
                    bundle.putString("application-code", applicationCode);
                    bundle.putString("reference-id", referenceId);
                    // amount must be a whole-number string: "1250" becomes 1250, while "12.50" or
                    // null throws NumberFormatException on the UI thread before the activity
                    // starts.
                    bundle.putInt("amount", Integer.valueOf(amount));
                    bundle.putString("currency-code", currencyCode);
                    bundle.putString("customer-id", customerId);
                    bundle.putString("description", description);

                    Intent i = new Intent(UnityPlayer.currentActivity, MolPayActivity.class);
                    i.putExtras(bundle);
                    UnityPlayer.currentActivity.startActivity(i);
                }
            };
            // Posting to the UI thread lets this method be called from any thread.
            UnityPlayer.currentActivity.runOnUiThread(runnable);
        }
    }

    /**
     * Unlike pay, this sends no amount; the virtual currency name and rate are passed on as
     * strings without parsing.
     */
    public static void payWithOutAmount(final String referenceId,
                                        final String customerId,
                                        final String virtualCurrencyName,
                                        final String virtualCurrencyRate,
                                        final String description)
    {
        if (UnityPlayer.currentActivity != null) {
            Runnable runnable = new Runnable() {
                @Override
                public void run() {

                    Bundle bundle = new Bundle();
                    bundle.putString("pay-type", "payWithOutAmount");
                    bundle.putString("secret-key", secretKey);
                    bundle.putString("application-code", applicationCode);
                    bundle.putString("reference-id",referenceId);
                    bundle.putString("customer-id",customerId);
                    bundle.putString("virtual-currency-name", virtualCurrencyName);
                    bundle.putString("virtual-currency-rate", virtualCurrencyRate);
                    bundle.putString("description", description);

                    Intent i = new Intent(UnityPlayer.currentActivity, MolPayActivity.class);
                    i.putExtras(bundle);
                    UnityPlayer.currentActivity.startActivity(i);
                }
            };
            UnityPlayer.currentActivity.runOnUiThread(runnable);
        }
    }

    /**
     * Sends only the reference id along with the credentials, under the "paymentQuery" type.
     */
    public static void paymentQuery(final String referenceId)
    {
        if (UnityPlayer.currentActivity != null) {
            Runnable runnable = new Runnable() {
                @Override
                public void run() {

                    Bundle bundle = new Bundle();
                    bundle.putString("pay-type", "paymentQuery");
                    bundle.putString("secret-key", secretKey);
                    bundle.putString("application-code", applicationCode);
                    bundle.putString("reference-id", referenceId);

                    Intent i = new Intent(UnityPlayer.currentActivity, MolPayActivity.class);
                    i.putExtras(bundle);
                    UnityPlayer.currentActivity.startActivity(i);
                }
            };
            UnityPlayer.currentActivity.runOnUiThread(runnable);
        }
    }
}
