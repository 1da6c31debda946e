/*
 * Connects a Unity game to Google login on Android. It lists the device's Google accounts, and
 * login starts GoogleProxyActivity to fetch an access token for a chosen email. Outcomes go to the
 * Unity object "GoogleManager" as loginSuccessful, loginFail or waitResult. AddOtherAccounts asks
 * AccountManager to add a Google account, and its callback passes the new account name into login.
 * The constructor sets mAccountManager, which getAccountNames and AddOtherAccounts need.
 */
package com.jallevo.plugingoogleplayservices;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.content.Intent;
import android.os.Bundle;

import com.jallevo.plugingoogleplayservices.statics.Const;

import java.io.IOException;

public class GooglePlugin extends GooglePluginBase {
    private String mEmail;
    private String accessToken;

    public GooglePlugin() {
        mAccountManager = AccountManager.get(getActivity());
    }

	/*
     * get Account Names
	 */
    public String[] getAccountNames() {
        // Only accounts of type "com.google" are listed, in the order AccountManager gives; a
        // device with none yields an empty array.
        Account[] accounts = mAccountManager.getAccountsByType("com.google");
        String[] names = new String[accounts.length];
        for (int i = 0; i < names.length; i++) {
            names[i] = accounts[i].name;
        }
        return names;
    }

    /*
     * return a email after user select an account
     */
    public String getmEmail() {
        return mEmail;
    }

    public void setmEmail(String mEmail) {
        this.mEmail = mEmail;
    }

    /*
     * return accessToken after retrieving
     */
    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    /**
     * The token is stored before Unity is told, so getAccessToken returns it afterwards.
     */
    public void loginSuccessful(String accessToken) {
        this.accessToken = accessToken;
        UnitySendMessage("GoogleManager", "loginSuccessful", accessToken);
    }

    public void loginFail() {
        UnitySendMessage("GoogleManager", "loginFail", "");
    }

    public void waitResult() {
        UnitySendMessage("GoogleManager", "waitResult", "");
    }

    public String getAllUser () {
        String[] allEmails = this.getAccountNames();
        StringBuilder builder = new StringBuilder();
        // Names are joined with ';' between them and no trailing separator; for example
        // ["a@x","b@y"] gives "a@x;b@y", and no accounts gives "".
        for (int i = 0; i < allEmails.length; i++) {
            if (i == allEmails.length - 1) {
                builder.append(allEmails[i]);
            } else {
                builder.append(allEmails[i] + ";");
            }
        }
        return builder.toString();
    }

    public void login (final String email) {
        // The Intent is built and started inside runOnUiThread, so callers on other threads can
        // call login.
        this.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent starter = new Intent(GooglePlugin.this.getActivity(), GoogleProxyActivity.class);
                // GoogleProxyActivity acts only on GET_ACCESSTOKEN, which is set true here; the
                // other flags are read there but change nothing.
                starter.putExtra(Const.GET_ALL_USER_PARAMS, false);
                starter.putExtra(Const.GET_ACCESSTOKEN, true);
                starter.putExtra (Const.ADD_OTHER_USER, false);
                starter.putExtra (Const.EMAIL, email);
                GooglePlugin.this.getActivity().startActivity(starter);
            }
        });
    }

    /**
     * On success the new account's name becomes mEmail and the token fetch starts at once; a
     * cancel, an authenticator error or an I/O error each ends in loginFail.
     */
    AccountManagerCallback<Bundle> callBack = new AccountManagerCallback<Bundle>() {
        public void run(AccountManagerFuture<Bundle> future) {
            try {
                mEmail=future.getResult().getString(AccountManager.KEY_ACCOUNT_NAME);
                login(mEmail);
            } catch (OperationCanceledException e) {
                e.printStackTrace();
                loginFail();
            } catch (AuthenticatorException e) {
                e.printStackTrace();
                loginFail();
            } catch (IOException e) {
                e.printStackTrace();
                loginFail();
            }
        }
    } ;
    /**
     * add other accounts
     */
    public void AddOtherAccounts() {
        // Passing the activity lets AccountManager show its own add-account screen. With a null
        // handler, Android runs callBack on the main thread.
        mAccountManager.addAccount("com.google", "ah", null, new Bundle(), getActivity(),callBack , null);
    }


}
