package com.jalbenex.payment.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * What a wallet payment shows: the signed-in user, the wallets the server gave at sign-in, and
 * the order's amount. The preferred wallet (else the first) starts out selected.
 */
public final class PayContext {

	private final String userName;
	private final ArrayList<WalletChoice> wallets = new ArrayList<WalletChoice>();
	private final long amount;
	private final String currencyCode;

	public PayContext(JSONObject login, long amount, String currencyCode) {
		// optString gives "" when the key is absent.
		this.userName = login.optString("userName");
		this.amount = amount;
		this.currencyCode = currencyCode;
		JSONArray list = login.optJSONArray("wallets");
		// With no "wallets" array the list stays empty and no wallet is selected.
		for (int i = 0; list != null && i < list.length(); i++)
			wallets.add(new WalletChoice(list.optJSONObject(i)));
		WalletChoice first = null;
		// The first wallet is taken and any preferred one replaces it, so the last preferred
		// wallet wins.
		for (WalletChoice wallet : wallets)
			if (first == null || wallet.isPreferred())
				first = wallet;
		if (first != null)
			first.setSelected(true);
	}

	public final ArrayList<WalletChoice> getWallets() {
		return wallets;
	}

	public final String getUserName() {
		return userName;
	}

	/** The selected wallet, or null when the user has none. */
	public final WalletChoice getCurrentWallet() {
		for (WalletChoice wallet : wallets)
			if (wallet.isSelected())
				return wallet;
		return null;
	}

	public final String getCurrencyCode() {
		return currencyCode;
	}

	public final long getAmount() {
		return amount;
	}
}
