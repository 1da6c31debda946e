/*
 * Tests GooglePlugin and GoogleProxyActivity together under Robolectric, reading each outcome from
 * what UnitySendMessage logged under the tag "Unity". Before each test, startGame makes a new game
 * activity and points UnityPlayer at it. It also clears the cached plugin so getInstance builds a
 * new one. The login helper calls the plugin and checks the email in the intent it started. It
 * then builds the proxy from that intent and polls until a new message arrives. Consent is driven
 * by feeding results to the proxy's pending request.
 */
package com.jallevo.plugingoogleplayservices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.jallevo.plugingoogleplayservices.statics.Const;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class GooglePluginTest {
    private Activity game;
    private AccountManager accounts;

    @Before
    public void startGame() throws Exception {
        game = Robolectric.buildActivity(Activity.class).setup().get();
        accounts = AccountManager.get(game);
        UnityPlayer.currentActivity = game;
        // The plugin is made once per game; each test is a new game.
        Field instance = GooglePluginBase.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    private Account addAccount(String name, String type) {
        Account account = new Account(name, type);
        // No authenticator is registered here; getAccountsByType still lists the account, as the
        // getAllUser test relies on.
        shadowOf(accounts).addAccount(account);
        return account;
    }

    /** What the game's "GoogleManager" received, as the Unity stand-in logs it. */
    private List<String> received() {
        // Each entry reads object.method(message), such as "GoogleManager.loginFail()".
        return ShadowLog.getLogsForTag("Unity").stream().map(log -> log.msg).collect(Collectors.toList());
    }

    /** The game logs in; the proxy activity that the plugin starts runs until GoogleManager hears. */
    private GoogleProxyActivity login(String email) throws InterruptedException {
        // Taken before the call so the loop waits for a message from this login, not an earlier
        // one.
        int before = received().size();
        GooglePlugin.getInstance().login(email);
        Intent started = shadowOf(game).getNextStartedActivity();
        assertEquals(email, started.getStringExtra(Const.EMAIL));
        GoogleProxyActivity proxy = Robolectric.buildActivity(GoogleProxyActivity.class, started).setup().get();
        // Gives up after 500 rounds of 10 ms and returns the proxy anyway, leaving the caller's
        // asserts to fail.
        for (int i = 0; i < 500 && received().size() == before; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return proxy;
    }

    private String last() {
        List<String> messages = received();
        // Throws IndexOutOfBoundsException when nothing was received.
        return messages.get(messages.size() - 1);
    }

    @Test
    public void getAllUserListsGoogleAccountsOnly() {
        assertEquals("", GooglePlugin.getInstance().getAllUser());
        addAccount("a@gmail.com", "com.google");
        addAccount("x@other.org", "com.other");
        addAccount("b@gmail.com", "com.google");
        // The "com.other" account is left out; the rest keep the order they were added in and are
        // joined with ";".
        assertEquals("a@gmail.com;b@gmail.com", GooglePlugin.getInstance().getAllUser());
    }

    @Test
    public void loginWithConsentGivenOrUnknownEmail() throws Exception {
        accounts.setAuthToken(addAccount("a@gmail.com", "com.google"), Const.GOOGLE_API_SCOPE, "token-a");
        GoogleProxyActivity proxy = login("a@gmail.com");
        assertEquals("GoogleManager.loginSuccessful(token-a)", last());
        assertTrue(proxy.isFinishing());
        assertEquals("token-a", GooglePlugin.getInstance().getAccessToken());

        // getToken throws GoogleAuthException for an email with no matching account, which the
        // plugin reports as loginFail.
        proxy = login("nobody@gmail.com");
        assertEquals("GoogleManager.loginFail()", last());
        assertTrue(proxy.isFinishing());
    }

    @Test
    public void loginWaitsForConsentThenEndsWithItsAnswer() throws Exception {
        addAccount("b@gmail.com", "com.google");
        // With no stored token, getToken throws UserRecoverableAuthException; the game hears
        // waitResult and the proxy stays open for consent.
        GoogleProxyActivity proxy = login("b@gmail.com");
        assertEquals("GoogleManager.waitResult()", last());
        assertFalse(proxy.isFinishing());
        IntentForResult consent = shadowOf(proxy).getNextStartedActivityForResult();
        assertEquals(GoogleProxyActivity.REQUEST_CODE_RECOVER_FROM_AUTH_ERROR, consent.requestCode);
        shadowOf(proxy).receiveResult(consent.intent, Activity.RESULT_OK, new Intent().putExtra("authtoken", "token-b"));
        assertEquals("GoogleManager.loginSuccessful(token-b)", last());
        assertTrue(proxy.isFinishing());
        assertEquals("token-b", GooglePlugin.getInstance().getAccessToken());

        // The consent answer reached only the proxy, not AccountManager, so b still has no stored
        // token and consent is asked again.
        proxy = login("b@gmail.com");
        consent = shadowOf(proxy).getNextStartedActivityForResult();
        shadowOf(proxy).receiveResult(consent.intent, Activity.RESULT_CANCELED, new Intent());
        assertEquals("GoogleManager.loginFail()", last());
        assertTrue(proxy.isFinishing());

        // The consent screen returns without a result intent.
        proxy = login("b@gmail.com");
        consent = shadowOf(proxy).getNextStartedActivityForResult();
        // A null result intent with RESULT_OK must still end in loginFail and finish the proxy.
        shadowOf(proxy).receiveResult(consent.intent, Activity.RESULT_OK, null);
        assertEquals("GoogleManager.loginFail()", last());
        assertTrue(proxy.isFinishing());
    }

    @Test
    public void addOtherAccountsLogsInWithTheNewAccount() {
        shadowOf(accounts).addAuthenticator("com.google");
        GooglePlugin.getInstance().AddOtherAccounts();
        addAccount("c@gmail.com", "com.google");
        // The new account is seen only after the looper runs, so getmEmail is checked after idle.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("c@gmail.com", GooglePlugin.getInstance().getmEmail());
        Intent started = shadowOf(game).getNextStartedActivity();
        assertEquals(GoogleProxyActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("c@gmail.com", started.getStringExtra(Const.EMAIL));
        assertTrue(started.getBooleanExtra(Const.GET_ACCESSTOKEN, false));
    }
}
