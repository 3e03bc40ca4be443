/*
 * Covers the recharge screen, from entering an amount and confirming the code dialog to the
 * balance the server keeps, and the device data that HttpManager.init posts. A recharge is a
 * two-step exchange: submitting an amount makes the server issue a code and opens the "input_pwd"
 * dialog, and entering that code completes the payment. The helpers open the screen directly, type
 * an amount and wait for that dialog to have a view before a test reads it. The seeded wallet
 * holds 1000.00, which the balance assertions build on.
 */
package com.velnetor.ewalletlib;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;

import com.velnetor.ewalletlib.http.HttpManager;
import com.velnetor.ewalletlib.ui.MyeWalletActivity;
import com.velnetor.ewalletlib.ui.RechargeActivity;
import com.velnetor.tools.utils.DeviceUUIDUtil;
import com.velnetor.tools.utils.SPManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.math.BigDecimal;
import java.time.Duration;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Recharge and device data collection. */
public class RechargeAndDeviceTest extends WalletTestBase {

    /** The host starts the recharge screen once the wallet is open. */
    private RechargeActivity openRecharge(MyeWalletActivity home) {
        // Built directly with an intent whose context is the home screen, then the test waits for
        // the first load to finish before typing.
        RechargeActivity recharge = Robolectric.buildActivity(RechargeActivity.class,
                new Intent(home, RechargeActivity.class)).setup().get();
        waitFor(() -> !loading(recharge));
        return recharge;
    }

    private void submit(RechargeActivity recharge, String amount) {
        type(recharge, R.id.cet_money, amount);
        // Only types and clicks; callers read the resulting toast themselves.
        click(recharge.findViewById(R.id.btn_next));
    }

    private View codeDialog(RechargeActivity recharge) {
        // The fragment must be added and have created its view, otherwise the view lookup below
        // would return null.
        waitFor(() -> {
            Fragment dialog = recharge.getSupportFragmentManager().findFragmentByTag("input_pwd");
            return dialog != null && dialog.isAdded() && dialog.getView() != null;
        });
        return recharge.getSupportFragmentManager().findFragmentByTag("input_pwd").getView();
    }

    @Test
    public void rechargeRaisesBalanceAfterTheCode() {
        MyeWalletActivity home = openHome();
        RechargeActivity recharge = openRecharge(home);
        submit(recharge, "250");
        assertEquals(recharge.getString(R.string.send_code_suc), waitForToast());
        View dialog = codeDialog(recharge);
        // The dialog repeats the submitted amount, 250 here.
        assertEquals("充值金额：250元", text(dialog, R.id.tv_money));

        String firstCode = server.lastCode;
        // The forget-password link in the code dialog asks for a new code; waiting until lastCode
        // changes ensures the code typed next is the resent one.
        click(dialog.findViewById(R.id.tv_forget_pwd));
        waitFor(() -> !firstCode.equals(server.lastCode));
        enterPassword(recharge, server.lastCode);
        assertEquals(recharge.getString(R.string.recharge_suc), waitForToast());
        // 1000.00 seeded plus 250 gives 1250.00; the newest trade is first in the list.
        assertEquals(new BigDecimal("1250.00"), server.wallet.balance);
        assertEquals("充值", server.wallet.trades.get(0).tradeName);
        waitFor(() -> text(home, R.id.tv_change).equals("¥ 1250.00"));
        // Advances the looper clock by a second so that anything the screen posted with a delay
        // runs before the finish check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(recharge.isFinishing());
    }

    @Test
    public void paySheetListsCardsAndWalletsAndKeepsTheCard() {
        RechargeActivity recharge = openRecharge(openHome());
        click(recharge.findViewById(R.id.ll_bankCard));
        ViewGroup rows = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.ll_paytype_container);
        // the card, the new-card row, Alipay, WeChat
        assertEquals(4, rows.getChildCount());
        // Selecting a wallet row replaces the card name shown, and a submit with it still gets a
        // code sent.
        click(rows.getChildAt(2));
        assertEquals("支付宝支付", text(recharge, R.id.tv_cardName));
        submit(recharge, "100");
        assertEquals(recharge.getString(R.string.send_code_suc), waitForToast());
    }

    @Test
    public void rechargeRefusesBadAmountsAndWrongCode() {
        RechargeActivity recharge = openRecharge(openHome());
        submit(recharge, "");
        assertEquals(recharge.getString(R.string.input_recharge_amount), waitForToast());
        // The server refuses 5000.01 with its own message; lastCode stays null, so neither refused
        // submit caused a code to be issued.
        submit(recharge, "5000.01");
        assertEquals("充值金额超限", waitForToast());
        assertNull(server.lastCode);

        submit(recharge, "100");
        waitForToast();
        codeDialog(recharge);
        // Types a code that differs from the issued one: "111111" if the server issued "000000",
        // otherwise "000000".
        enterPassword(recharge, server.lastCode.equals("000000") ? "111111" : "000000");
        assertEquals("验证码错误", waitForToast());
        // The refused code leaves the seeded balance unchanged and the screen open for another
        // try.
        assertEquals(new BigDecimal("1000.00"), server.wallet.balance);
        assertFalse(recharge.isFinishing());
    }

    @Test
    public void codeDialogClosesWhenTheScreenComesBack() throws Exception {
        RechargeActivity recharge = openRecharge(openHome());
        submit(recharge, "100");
        waitForToast();
        codeDialog(recharge);
        // After the rebuild the code dialog must be gone, and a fresh submit must open a new
        // dialog that accepts the new code.
        RechargeActivity again = inNewProcess(recharge);
        waitFor(() -> again.getSupportFragmentManager().findFragmentByTag("input_pwd") == null);
        submit(again, "100");
        waitForToast();
        codeDialog(again);
        enterPassword(again, server.lastCode);
        assertEquals(again.getString(R.string.recharge_suc), waitForToast());
    }

    @Test
    public void noCardRefusesRecharge() {
        // The cards are cleared before the screen opens, because it reads them only while loading.
        server.cards.clear();
        RechargeActivity recharge = openRecharge(openHome());
        assertEquals(View.INVISIBLE, recharge.findViewById(R.id.tv_mount_tip).getVisibility());
        submit(recharge, "100");
        assertEquals(recharge.getString(R.string.no_card_bind), waitForToast());
    }

    @Test
    public void initPostsDeviceData() {
        Context context = RuntimeEnvironment.getApplication();
        // The user id is stored before init, because the posted custUid is expected to match it.
        SPManager.getInstance().putString(context, "userId", server.wallet.custUid);
        HttpManager.init(context);
        // Collection posts to the URL that WalletTestBase registers, and the server records each
        // post in collected.
        waitFor(() -> !server.collected.isEmpty());
        Map<String, String> data = server.collected.get(0);
        assertEquals(server.partnerId, data.get("partnerId"));
        assertEquals(server.wallet.custUid, data.get("custUid"));
        assertEquals(new DeviceUUIDUtil(context).getDeviceUUID(), data.get("deviceuuid"));
        assertEquals("Android 15", data.get("sysVersion"));
        assertEquals("1.1.0", data.get("sdkVersion"));
    }
}
