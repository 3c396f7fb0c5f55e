/*
 * Stand-in for the brand-2 camera SDK's account store (com.jwkj.global.AccountPersist).
 */
package com.jwkj.global;

import android.content.Context;
import android.content.SharedPreferences;

import com.jwkj.entity.Account;

/**
 * Keeps the active camera-library account in the app's shared preferences "jwkj_account".
 */
public class AccountPersist {

	private static final String PREFS = "jwkj_account";
	private static AccountPersist instance;

	private AccountPersist() {
	}

	public static synchronized AccountPersist getInstance() {
		if (instance == null) {
			instance = new AccountPersist();
		}
		return instance;
	}

	/** The saved account, or null when none was saved. */
	public Account getActiveAccountInfo(Context context) {
		SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		if (!sp.contains("three_number"))
			return null;
		Account account = new Account();
		account.three_number = sp.getString("three_number", null);
		account.rCode1 = sp.getString("rCode1", null);
		account.rCode2 = sp.getString("rCode2", null);
		account.sessionId = sp.getString("sessionId", null);
		return account;
	}

	public void setActiveAccount(Context context, Account account) {
		context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
				.putString("three_number", account.three_number)
				.putString("rCode1", account.rCode1)
				.putString("rCode2", account.rCode2)
				.putString("sessionId", account.sessionId)
				.commit();
	}
}
