/*
 * Runs a scripted game session under Robolectric and prints what the game would see. It sets the
 * game activity and gives the shadow account manager two Google accounts, where only the first
 * holds a token for the plugin's scope. It then calls the plugin as the game would. After each
 * call that starts the proxy activity, launchProxy builds it, answers any consent request with OK
 * and prints the new "Unity" log lines.
 */
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.jallevo.plugingoogleplayservices.GooglePlugin;
import com.jallevo.plugingoogleplayservices.GoogleProxyActivity;
import com.jallevo.plugingoogleplayservices.statics.Const;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAccountManager;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLog.LogItem;

import java.util.List;

/**
 * Plays the host's part for the plugin: the device, Unity and Android, under Robolectric. Its
 * output is what the game's "GoogleManager" receives, as the Unity stand-in logs it.
 * Run: mvn -q test -Dtest=UnityHostExample
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {
    /**
     * Index of the next "Unity" log entry to print; static so that each launchProxy call prints
     * only entries added since the previous one.
     */
    private static int shown;

    @Test
    public void run() throws Exception {
        // Unity: the game's activity.
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        // Must be set before any plugin call, since GooglePluginBase.getActivity reads it.
        UnityPlayer.currentActivity = game;
        // The device: two Google accounts, the first one has consented already.
        AccountManager accountManager = AccountManager.get(game);
        ShadowAccountManager device = shadowOf(accountManager);
        device.addAuthenticator("com.google");
        Account ann = new Account("ann@gmail.com", "com.google");
        device.addAccount(ann);
        device.addAccount(new Account("bob@gmail.com", "com.google"));
        // With this token, peekAuthToken in GoogleAuthUtil.getToken returns it at once for ann.
        // Bob has none, so his login raises a consent intent that carries his name.
        accountManager.setAuthToken(ann, Const.GOOGLE_API_SCOPE, "token-of-ann");

        // The game's calls.
        GooglePlugin plugin = GooglePlugin.getInstance();
        String users = plugin.getAllUser();
        System.out.println("getAllUser: " + users);
        for (String email : users.split(";")) {
            System.out.println("login(" + email + ")");
            plugin.login(email);
            // Each login starts a proxy on the game, so it is launched before the next login
            // queues another intent.
            launchProxy(game);
        }
        System.out.println("AddOtherAccounts()");
        plugin.AddOtherAccounts();
        device.addAccount(new Account("cat@gmail.com", "com.google"));
        // Running the looper handles the new account. The plugin test shows that getmEmail then
        // reports it and a proxy intent for it has been started, which the next launchProxy runs.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("getmEmail: " + plugin.getmEmail());
        launchProxy(game);
        System.out.println("getAccessToken: " + plugin.getAccessToken());
    }

    /** Android: launches the proxy activity that the plugin started; a consent screen answers OK. */
    private static void launchProxy(Activity game) throws InterruptedException {
        Intent started = shadowOf(game).getNextStartedActivity();
        GoogleProxyActivity proxy = Robolectric.buildActivity(GoogleProxyActivity.class, started).setup().get();
        // At most 500 rounds of 10 ms, about 5 s. Sleeping and idling the main looper lets work
        // posted there reach the proxy before it is checked again.
        for (int i = 0; i < 500 && !proxy.isFinishing(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            IntentForResult consent = shadowOf(proxy).getNextStartedActivityForResult();
            if (consent != null) {
                String token = "consented-token-of-" + consent.intent.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
                shadowOf(proxy).receiveResult(consent.intent, Activity.RESULT_OK, new Intent().putExtra("authtoken", token));
            }
        }
        List<LogItem> received = ShadowLog.getLogsForTag("Unity");
        // Stops at the current size, so entries logged later are left for the next call.
        for (; shown < received.size(); shown++) {
            System.out.println("  Unity: " + received.get(shown).msg);
        }
    }
}
