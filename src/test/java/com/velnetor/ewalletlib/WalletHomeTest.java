/*
 * Checks opening the wallet from a host screen and what the wallet home displays for the seeded
 * account. The opening tests launch from a bare FragmentActivity and inspect what it started, what
 * was stored in preferences and which toast appeared. The home tests change the seeded balance and
 * frozen amount before openHome() and read the formatted fields.
 */
package com.velnetor.ewalletlib;

import android.view.View;

import com.velnetor.ewalletlib.ui.MyeWalletActivity;
import com.velnetor.tools.utils.SPManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import android.support.v4.app.FragmentActivity;

import java.math.BigDecimal;

import stubs.WalletServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Opening the wallet, the wallet home and its recharge row. */
public class WalletHomeTest extends WalletTestBase {

    /**
     * A bare host activity is enough, because the tests only launch from it and inspect what it
     * starts.
     */
    private FragmentActivity host() {
        return Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    @Test
    public void openWalletStartsHomeAndStoresUser() {
        FragmentActivity host = host();
        JrmfEWalletClient.intentWalletfirm(host, server.wallet.custUid, server.wallet.thirdToken);
        waitFor(() -> shadowOf(host).peekNextStartedActivity() != null);
        assertStarted(host, MyeWalletActivity.class);
        // Opening the wallet also stores the user id in preferences, where later device-data
        // collection reads it.
        assertEquals(server.wallet.custUid, SPManager.getInstance().getString(host, "userId", ""));
    }

    @Test
    public void openWalletRefusedToastsServerMessage() {
        FragmentActivity host = host();
        JrmfEWalletClient.intentWalletfirm(host, server.wallet.custUid, "wrong-token");
        assertEquals("身份凭证无效", waitForToast());
        // A refused token shows the server's message and starts no screen.
        assertNull(shadowOf(host).peekNextStartedActivity());
    }

    @Test
    public void openWalletNetworkFailureToastsNetError() throws Exception {
        // The port is read before stopping so that the server can be restarted at the same
        // address, since the client keeps the first base URL.
        int port = server.port();
        server.stop();
        try {
            FragmentActivity host = host();
            JrmfEWalletClient.intentWalletfirm(host, server.wallet.custUid, server.wallet.thirdToken);
            assertEquals(host.getString(R.string.net_error_l), waitForToast());
        } finally {
            // The finally block restores the shared static server, so later tests still find it
            // running even if this one fails.
            server = WalletServer.start(port);
        }
    }

    @Test
    public void homeShowsBalanceCardsAndFreeze() {
        MyeWalletActivity home = openHome();
        // The seed holds 1000.00, shown with two decimals, and 50.00 frozen, which makes the
        // freeze row visible.
        assertEquals("¥ 1000.00", text(home, R.id.tv_change));
        assertEquals("0张", text(home, R.id.tv_cardNum));
        assertEquals(View.VISIBLE, home.findViewById(R.id.ll_my_freeze).getVisibility());
        assertEquals("¥ 50.00", text(home, R.id.tv_freeze));
        // A default of -1 makes sure that 0 was actually written when the home loaded.
        assertEquals(0, SPManager.getInstance().getInt(home, "isHasPwd", -1));
    }

    @Test
    public void homeShowsZeroForEmptyBalanceAndHidesFreeze() {
        // A null balance is shown as 0.00, and a zero frozen amount hides the freeze row entirely.
        server.wallet.balance = null;
        server.wallet.frozen = BigDecimal.ZERO;
        MyeWalletActivity home = openHome();
        assertEquals("¥ 0.00", text(home, R.id.tv_change));
        assertEquals(View.GONE, home.findViewById(R.id.ll_my_freeze).getVisibility());
    }

    @Test
    public void rechargeRowShowsNotice() {
        MyeWalletActivity home = openHome();
        click(home.findViewById(R.id.ll_wallet_recharge));
        // The toast is read without waiting because click() already idled the looper; no screen
        // may start from this row.
        assertEquals(home.getString(R.string.feature_is_not_yet_available), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(home).peekNextStartedActivity());
    }
}
