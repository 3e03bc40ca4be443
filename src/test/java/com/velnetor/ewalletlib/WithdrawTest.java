/*
 * Drives the wallet screens under Robolectric against the WalletServer running in the same JVM.
 * Each test seeds that server's wallet, opens the home screen and then the withdraw or trade
 * history screen, and checks both the views and the server's state. Server replies arrive off the
 * main thread, so any check that depends on one goes through waitFor. Two tests hold the server's
 * monitor, which its synchronized handle method also takes, so requests stay unanswered while the
 * screen is cancelled or the server is stopped.
 */
package com.velnetor.ewalletlib;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.velnetor.ewalletlib.ui.AddAccountActivity;
import com.velnetor.ewalletlib.ui.GetDepositActivity;
import com.velnetor.ewalletlib.ui.MyeWalletActivity;
import com.velnetor.ewalletlib.ui.SetPayPwdActivity;
import com.velnetor.ewalletlib.ui.TradeHistoryActivity;
import com.velnetor.ewalletlib.ui.WithdrawSuccessActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;

import stubs.WalletServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Withdrawal, trade history and cancelling a request. */
public class WithdrawTest extends WalletTestBase {

    private GetDepositActivity openDeposit(MyeWalletActivity home) {
        click(home.findViewById(R.id.ll_getDeposit));
        GetDepositActivity deposit = next(home);
        // Waits for the limit text to be non-empty, so callers read a screen that already shows
        // its first server reply.
        waitFor(() -> text(deposit, R.id.tv_limit).length() > 0);
        return deposit;
    }

    /** Opens the card sheet once the card list has arrived; gives its rows. */
    private static ViewGroup openCardSheet(GetDepositActivity deposit) {
        // The click is repeated inside the wait because the sheet only gets rows once the card
        // list has come back; sheetRows reads whichever dialog opened last.
        waitFor(() -> {
            click(deposit.findViewById(R.id.ll_bankCard));
            return sheetRows().getChildCount() > 0;
        });
        return sheetRows();
    }

    private static ViewGroup sheetRows() {
        return (ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.ll_paytype_container);
    }

    private static void closeCardSheet() {
        click(ShadowDialog.getLatestDialog().findViewById(R.id.iv_quit));
    }

    /** The withdraw screen of a company with a password and a card, once the card list is in. */
    private GetDepositActivity depositWithCard() {
        withPhoneAndPassword();
        seedAccount("9", "招商银行", "755912345678");
        GetDepositActivity deposit = openDeposit(openHome());
        // Opening and closing the sheet once ensures the card list is loaded before any withdrawal
        // is tried.
        openCardSheet(deposit);
        closeCardSheet();
        return deposit;
    }

    private void withdraw(GetDepositActivity deposit, String amount) {
        type(deposit, R.id.cet_get_money, amount);
        click(deposit.findViewById(R.id.btn_next));
    }

    @Test
    public void withdrawLowersBalanceAndOpensSuccess() {
        withPhoneAndPassword();
        seedAccount("9", "招商银行", "755912345678");
        MyeWalletActivity home = openHome();
        GetDepositActivity deposit = openDeposit(home);
        // The limit text is built from the server's arriveMoney, which is withdrawLimit rounded to
        // two places; the card line shows the last four digits of 755912345678.
        assertEquals("本次最多可提现500.00元", text(deposit, R.id.tv_limit));
        assertEquals("招商银行", text(deposit, R.id.tv_cardName));
        assertEquals("尾号5678", text(deposit, R.id.tv_cardType));
        assertEquals(server.wallet.arriveDate, text(deposit, R.id.cet_get_money_time));
        // Tapping the all-money link fills in the whole limit, 500.00.
        click(deposit.findViewById(R.id.tv_all_money));
        assertEquals("500.00", text(deposit, R.id.cet_get_money));
        openCardSheet(deposit);
        closeCardSheet();

        withdraw(deposit, "100");
        enterPassword(deposit, PASSWORD);
        waitFor(deposit::isFinishing);
        assertStarted(deposit, WithdrawSuccessActivity.class);
        // The stub subtracts only after the password, account, balance and limit checks all pass,
        // so taking 100 leaves the expected 900.00; the home balance is then polled until it shows
        // the new amount.
        assertEquals(new BigDecimal("900.00"), server.wallet.balance);
        waitFor(() -> text(home, R.id.tv_change).equals("¥ 900.00"));
    }

    @Test
    public void cardSheetSwitchesCardOrLeadsToAddingOne() {
        withPhoneAndPassword();
        seedAccount("9", "招商银行", "755912345678");
        seedAccount("10", "中国建设银行", "110060123456");
        GetDepositActivity deposit = openDeposit(openHome());
        ViewGroup rows = openCardSheet(deposit);
        // There are two seeded cards plus one extra row; that row, at index 2, holds rl_new_card.
        assertEquals(3, rows.getChildCount());
        click(rows.getChildAt(1).findViewById(R.id.rl_pay_type));
        assertEquals("中国建设银行", text(deposit, R.id.tv_cardName));

        rows = openCardSheet(deposit);
        click(rows.getChildAt(2).findViewById(R.id.rl_new_card));
        // Adding a card from the sheet asks for the pay password first, and the new screen starts
        // later, asynchronously, hence the wait.
        enterPassword(deposit, PASSWORD);
        waitFor(() -> shadowOf(deposit).peekNextStartedActivity() != null);
        assertStarted(deposit, AddAccountActivity.class);
    }

    @Test
    public void amountRulesStopTheWithdrawal() {
        GetDepositActivity deposit = depositWithCard();
        withdraw(deposit, "");
        assertEquals(deposit.getString(R.string.no_input_amount), waitForToast());
        // 600 is above the 500.00 limit; 0 passes the empty check but fails the amount check.
        withdraw(deposit, "600");
        assertEquals(deposit.getString(R.string.get_deposit_over), waitForToast());
        withdraw(deposit, "0");
        assertEquals(deposit.getString(R.string.input_amount_error), waitForToast());
        // None of the three inputs got as far as the password dialog.
        assertNull(deposit.getSupportFragmentManager().findFragmentByTag("input_pwd"));
    }

    @Test
    public void noCardAsksToBindOne() {
        withPhoneAndPassword();
        GetDepositActivity deposit = openDeposit(openHome());
        assertEquals(View.VISIBLE, deposit.findViewById(R.id.ll_add_card).getVisibility());
        withdraw(deposit, "100");
        assertEquals(deposit.getString(R.string.no_card_bind), waitForToast());
    }

    @Test
    public void noPasswordGoesToSettingOne() {
        // Without withPhoneAndPassword no pay password is set, so the next button leads to setting
        // one instead of to the password dialog.
        seedAccount("9", "招商银行", "755912345678");
        GetDepositActivity deposit = openDeposit(openHome());
        openCardSheet(deposit);
        withdraw(deposit, "100");
        assertStarted(deposit, SetPayPwdActivity.class);
    }

    @Test
    public void wrongPasswordOrRefusalKeepsTheBalance() {
        GetDepositActivity deposit = depositWithCard();
        withdraw(deposit, "100");
        enterPassword(deposit, "000000");
        AlertDialog dialog = waitForAlert();
        // The stub's checkPwd refuses with R0012 and this message, which the screen shows in an
        // alert rather than a toast.
        assertEquals("支付密码错误", message(dialog));
        click(dialog.getButton(AlertDialog.BUTTON_NEGATIVE));

        // The balance is set directly on the server: 100 is more than 50.00, so mBWithdrawOut
        // refuses with R0032 before it subtracts anything, and the balance must stay 50.00.
        server.wallet.balance = new BigDecimal("50.00");
        withdraw(deposit, "100");
        enterPassword(deposit, PASSWORD);
        assertEquals("余额不足", waitForToast());
        assertFalse(deposit.isFinishing());
        assertEquals(new BigDecimal("50.00"), server.wallet.balance);
    }

    @Test
    public void withdrawNetworkFailureClosesLoading() throws Exception {
        GetDepositActivity deposit = depositWithCard();
        withdraw(deposit, "100");
        // The port is kept so the server can be restarted at the same address after it is stopped.
        int port = server.port();
        synchronized (server) {
            // the stand-in answers under this lock: the password check waits for it
            enterPassword(deposit, PASSWORD);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Once the lock is released, this waits up to 10 seconds for the password check's reply to
        // be queued on the main looper, which stops the looper from being idle.
        long end = System.currentTimeMillis() + 10000;
        while (shadowOf(Looper.getMainLooper()).isIdle() && System.currentTimeMillis() < end) {
            Thread.sleep(5);
        }
        // the check's answer waits on the main looper; the withdrawal then finds no server
        server.stop();
        try {
            assertEquals(deposit.getString(R.string.net_error_l), waitForToast());
            assertFalse(loading(deposit));
        } finally {
            // Restarting in finally on the old port means later tests find a server at the same
            // address even when an assertion above fails.
            server = WalletServer.start(port);
        }
    }

    @Test
    public void tradeHistoryListsTheServersTrades() {
        addTrade("提现", "-100.00");
        addTrade("充值", "250.00");
        MyeWalletActivity home = openHome();
        click(home.findViewById(R.id.rl_tradeDetail));
        TradeHistoryActivity history = next(home);
        ListView list = history.findViewById(R.id.listView);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        View first = list.getAdapter().getView(0, null, list);
        // Trades are inserted at index 0, so the one added last, 充值 250.00, is the first row.
        assertEquals("充值  ¥ 250.00", ((TextView) first.findViewById(android.R.id.text1)).getText().toString());
        View second = list.getAdapter().getView(1, null, list);
        assertTrue(((TextView) second.findViewById(android.R.id.text1)).getText().toString().startsWith("提现"));
    }

    private static void addTrade(String name, String amount) {
        WalletServer.Trade trade = new WalletServer.Trade();
        trade.tradeName = name;
        trade.amount = amount;
        trade.tradeTime = "2026-12-01 10:00:00";
        // Inserting at the front, as the stub's own addTrade does, keeps the newest trade first.
        server.wallet.trades.add(0, trade);
    }

    @Test
    public void cancellingLoadingStopsTheScreensRequests() throws Exception {
        Intent intent = new Intent();
        intent.putExtra("userId", server.wallet.custUid);
        intent.putExtra("thirdToken", server.wallet.thirdToken);
        MyeWalletActivity home;
        synchronized (server) {
            // the stand-in answers under this lock: the wallet info waits for it
            home = Robolectric.buildActivity(MyeWalletActivity.class, intent).setup().get();
            DialogFragment loading = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag("loading");
            loading.getDialog().onBackPressed();
            shadowOf(Looper.getMainLooper()).idle();
        }
        // For half a second the looper is drained, so any reply that arrives after the lock is
        // released would be applied; the balance must stay empty and no error toast may appear.
        long end = System.currentTimeMillis() + 500;
        while (System.currentTimeMillis() < end) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("", text(home, R.id.tv_change));
        assertNull(ShadowToast.getTextOfLatestToast());
    }
}
