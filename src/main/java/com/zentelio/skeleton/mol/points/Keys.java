/*
 * String keys for the Intent extras that carry payment parameters from Unity into MolPayActivity;
 * PayType picks the flow and the rest feed it.
 */
package com.zentelio.skeleton.mol.points;

/**
 * Many keys that use for passing between Unity-Android
 */
public class Keys {
	public static final String Amount = "amount";
	public static final String SecretKey = "secret-key";
	public static final String ApplicationCode = "application-code";
	public static final String ReferenceId = "reference-id";
	public static final String CustomerId = "customer-id";
	public static final String VirtualCurrencyName = "virtual-currency-name";
	/**
	 * Read as a string and parsed to float by the activity.
	 */
	public static final String VirtualCurrencyRate = "virtual-currency-rate";
	public static final String Description = "description";
	public static final String CurrencyCode = "currency-code";
	public static final String PayType = "pay-type";
}
