/*
 * Stand-in for Google Mobile Ads' MediationAdRequest (not served here): the request the
 * mediation SDK hands an adapter. No adapter here reads from it.
 */
package com.google.android.gms.ads.mediation;

public interface MediationAdRequest {
}
