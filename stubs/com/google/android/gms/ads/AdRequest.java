/*
 * Stand-in for Google Mobile Ads' AdRequest (not served here): the error codes a mediation
 * adapter reports to the SDK.
 */
package com.google.android.gms.ads;

public final class AdRequest {
    public static final int ERROR_CODE_INVALID_REQUEST = 1;
    public static final int ERROR_CODE_NO_FILL = 3;
}
