/*
 * Declares an empty package-private final class with no members.
 */
package com.jalbenex.payment.wallet.select;

final class Marker {


}
