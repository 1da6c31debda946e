/*
 * Fetches the OAuth token for GooglePlugin.login. onCreate reads the intent extras and, when
 * getAccessToken is set, runs LoadTokenAsyncTask, which calls GoogleAuthUtil.getToken off the main
 * thread. A token goes to loginSuccessful and an empty result goes to loginFail, and either one
 * finishes the activity. If Google needs the user's consent, getToken opens the consent screen and
 * returns WAIT_RESULTS, so Unity gets waitResult and the activity stays open. The consent outcome
 * then arrives in onActivityResult and is passed on by handleAuthorizeResult.
 */
package com.jallevo.plugingoogleplayservices;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.jallevo.plugingoogleplayservices.statics.Const;
import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.GooglePlayServicesAvailabilityException;
import com.google.android.gms.auth.UserRecoverableAuthException;

import java.io.IOException;

public class GoogleProxyActivity extends Activity {
    private static final String TAG = GoogleProxyActivity.class.getSimpleName();
    public static final int REQUEST_CODE_RECOVER_FROM_AUTH_ERROR = Const.REQUEST_CODE_RECOVER_FROM_AUTH_ERROR;
    private static String mEmail;
    private AccountManager mAccountManager;
    private static GoogleProxyActivity _instance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAccountManager = AccountManager.get(this);

        // getExtras() assumes the Intent carries extras, as GooglePlugin.login always supplies; a
        // missing boolean key reads as false.
        boolean addnewOtherAccount = getIntent().getExtras().getBoolean(Const.ADD_OTHER_USER);
        boolean getAllUser = getIntent().getExtras().getBoolean(Const.GET_ALL_USER_PARAMS);
        boolean getAccessToken = getIntent().getExtras().getBoolean(Const.GET_ACCESSTOKEN);
        String email = getIntent().getExtras().getString(Const.EMAIL);
        if (getAccessToken) {
            new LoadTokenAsyncTask().execute(email);
        }
    }

    private class LoadTokenAsyncTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            // This runs on a worker thread because GoogleAuthUtil.getToken blocks on network I/O.
            return getToken(params[0], REQUEST_CODE_RECOVER_FROM_AUTH_ERROR);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // There are three outcomes. An empty string means getToken caught an error, so Unity
            // gets loginFail. WAIT_RESULTS means consent is pending, and the activity is kept
            // alive to receive it. Any other value is taken as the token.
            if (result != null && !result.equals("")) {
                if (result.equals(Const.WAIT_RESULTS)) {
                    GooglePlugin.getInstance().waitResult();
                } else {
                    GooglePlugin.getInstance().loginSuccessful(result);
                    GoogleProxyActivity.this.finish();
                }
            } else {
                GooglePlugin.getInstance().loginFail();
                GoogleProxyActivity.this.finish();
            }
        }
    }

    /*
     * Override for onActiviy Result
     * Return results for requested data to Unity
    */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the consent request code is handled; results for other codes are ignored.
        switch (requestCode) {
            case REQUEST_CODE_RECOVER_FROM_AUTH_ERROR:
                handleAuthorizeResult(resultCode, data);
                break;
        }
    }

    private void handleAuthorizeResult(int resultCode, Intent data) {
        // A cancel, or no result intent, ends the login: Unity is told loginFail.
        if (data == null || resultCode == RESULT_CANCELED) {
            GooglePlugin.getInstance().loginFail();
            this.finish();
            return;
        }
        // The token is read from the result extras under KEY_AUTHEN. A result code other than OK
        // or CANCELED finishes the activity without notifying Unity.
        if (resultCode == RESULT_OK) {
            GooglePlugin.getInstance().loginSuccessful(data.getExtras().getString(Const.KEY_AUTHEN));
        }
        this.finish();
    }

    protected String getToken(String email, int requestCode) {
        // The token starts as "", so every caught failure except the recoverable one returns an
        // empty string, which onPostExecute treats as a failed login.
        String token = "";
        try {
            // Requests a token for the scopes in Const.GOOGLE_API_SCOPE.
            token = GoogleAuthUtil.getToken(this, email, Const.GOOGLE_API_SCOPE);
        } catch (GooglePlayServicesAvailabilityException playEx) {
            // Only the connection status code is logged; the token stays "".
            Log.i(TAG, "----------> GooglePlayServicesAvailabilityException " + playEx.getConnectionStatusCode());
        } catch (UserRecoverableAuthException userRecoverableException) {
            // User must grant access in Google's own screen; its result returns under
            // requestCode.
            startActivityForResult(
                    userRecoverableException.getIntent(),
                    requestCode);
            // This sentinel tells onPostExecute that consent is pending, so it does not report a
            // failure.
            token=Const.WAIT_RESULTS;
        } catch (GoogleAuthException fatalException) {
            Log.i(TAG, "----------> GoogleAuthException " + fatalException.getMessage());
        } catch (IOException e) {
            e.printStackTrace();
        }
        return token;
    }

}
