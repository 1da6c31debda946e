package com.google.android.gms.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;

import java.io.IOException;

/**
 * Stand-in for Google Play services' sign-in, which is not rebuilt here. The token comes from
 * the device's AccountManager: the one it holds for the account and scope once the user consented.
 */
public final class GoogleAuthUtil {
    private static final String ACTION_CONSENT = "com.google.android.gms.auth.CONSENT";

    /**
     * Never throws IOException, unlike the real call, which does so on network errors.
     */
    public static String getToken(Context context, String email, String scope)
            throws IOException, GoogleAuthException {
        AccountManager accountManager = AccountManager.get(context);
        for (Account account : accountManager.getAccountsByType("com.google")) {
            if (account.name.equals(email)) {
                String token = accountManager.peekAuthToken(account, scope);
                if (token == null) {
                    Intent consent = new Intent(ACTION_CONSENT).putExtra(AccountManager.KEY_ACCOUNT_NAME, email);
                    throw new UserRecoverableAuthException("NeedPermission", consent);
                }
                return token;
            }
        }
        throw new GoogleAuthException("BadUsername");
    }
}
