/*
 * Drives ExampleHostActivity under Robolectric against a WalletServer. The host's intent carries
 * the server's base URL, partner id, user id and token. The test waits for the intent the host
 * starts, builds that screen from it, and waits until the balance view has text and the server has
 * collected at least one post. Every wait goes through settle(), which sleeps 20 ms, drains the
 * main looper and throws once the shared DEADLINE has passed. The server is stopped in finally
 * whatever the outcome.
 */
package com.velnetor.example;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.velnetor.ewalletlib.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.WalletServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: runs the example host under Robolectric against the wallet stand-in, opens the screen
 * that the library starts and prints what the wallet home shows.
 * mvn -q test -Dtest=ExampleRun -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {

    @Test
    public void run() throws Exception {
        WalletServer server = WalletServer.start(0);
        try {
            Intent intent = new Intent();
            intent.putExtra("baseUrl", server.baseUrl());
            intent.putExtra("partnerId", server.partnerId);
            intent.putExtra("userId", server.wallet.custUid);
            intent.putExtra("thirdToken", server.wallet.thirdToken);
            Activity host = Robolectric.buildActivity(ExampleHostActivity.class, intent).setup().get();
            // The started intent can show up only after main-looper work has run, so each pass
            // settles first and then asks the shadow again.
            Intent started = null;
            while (started == null) {
                settle();
                started = shadowOf(host).getNextStartedActivity();
            }
            Class<? extends Activity> screen = Class.forName(started.getComponent().getClassName())
                    .asSubclass(Activity.class);
            // Built from the started intent itself, so its extras, such as userId, reach
            // BaseActivity.onCreate.
            Activity home = Robolectric.buildActivity(screen, started).setup().get();
            TextView balance = home.findViewById(R.id.tv_change);
            // Both conditions must hold: the balance has been drawn and the device data post has
            // arrived.
            while (balance.length() == 0 || server.collected.isEmpty()) {
                settle();
            }
            System.out.println("Screen:   " + screen.getSimpleName());
            System.out.println("Title:    " + text(home, R.id.tv_title));
            System.out.println("Balance:  " + balance.getText());
            System.out.println("Cards:    " + text(home, R.id.tv_cardNum));
            System.out.println("Device data received by the stand-in: " + server.collected.size() + " post(s)");
        } finally {
            server.stop();
        }
    }

    /**
     * Set once when the class is initialised, so the 60 seconds count from class loading, not from
     * each wait.
     */
    private static final long DEADLINE = System.currentTimeMillis() + 60000;

    private static void settle() throws InterruptedException {
        if (System.currentTimeMillis() > DEADLINE) {
            throw new IllegalStateException("the wallet home did not load");
        }
        Thread.sleep(20);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Expects the id to be a TextView in the activity's layout.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
