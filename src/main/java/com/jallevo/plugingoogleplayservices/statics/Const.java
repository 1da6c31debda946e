/*
 * Shared constants: the intent extra keys GooglePlugin sends to GoogleProxyActivity, the OAuth
 * scope for getToken, the consent request code and the pending-consent sentinel.
 */
package com.jallevo.plugingoogleplayservices.statics;

public class Const
{
    //Google scope for API
    public static String GOOGLE_API_SCOPE="oauth2:https://www.googleapis.com/auth/userinfo.profile https://www.googleapis.com/auth/userinfo.email";

    //request codes, results and intent extra keys
    public static final int REQUEST_CODE_RECOVER_FROM_AUTH_ERROR = 1001;
    public static final String REQUEST_ERROR = "404";
    public static final String KEY_AUTHEN = "authtoken";
    public static final String GET_ALL_USER_PARAMS = "getAllUser";
    public static final String GET_ACCESSTOKEN = "getAccessToken";
    public static final String ADD_OTHER_USER = "addOtherUser";
    public static final String EMAIL = "email";

    /**
     * getToken returns this instead of a token while consent is pending; a real token equal to it
     * would be mistaken for pending.
     */
    public static final String WAIT_RESULTS = "waitResult";
}
