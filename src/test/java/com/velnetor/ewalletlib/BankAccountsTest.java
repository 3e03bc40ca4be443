/*
 * Drives the library's bank-account screens end to end against a stub wallet server. It covers the
 * account list with its trailing add row, the password gate before adding, viewing or unbinding,
 * choosing a bank, submitting the add and edit form, and recreation after process death. Each test
 * seeds the server state it needs, opens the home screen, walks forward screen by screen, and
 * checks both the views and the server's records.
 */
package com.velnetor.ewalletlib;

import android.app.AlertDialog;
import android.app.Instrumentation;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;

import com.velnetor.ewalletlib.constants.AccountAction;
import com.velnetor.ewalletlib.http.model.SupportBankModel;
import com.velnetor.ewalletlib.ui.AddAccountActivity;
import com.velnetor.ewalletlib.ui.BankSettingActivity;
import com.velnetor.ewalletlib.ui.MyeWalletActivity;
import com.velnetor.ewalletlib.ui.SetPayPwdActivity;
import com.velnetor.ewalletlib.ui.SupportBankCardActivity;

import org.junit.Test;

import stubs.WalletServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Company bank accounts: the list, adding one, choosing its bank, details and edit, unbinding. */
public class BankAccountsTest extends WalletTestBase {

    /**
     * Opens the list from home and waits until the adapter holds one row per server account plus
     * the add row, so the rows are final before a test reads them.
     */
    private BankSettingActivity openBankSetting(MyeWalletActivity home) {
        click(home.findViewById(R.id.rl_mybank));
        BankSettingActivity bank = next(home);
        ListView list = bank.findViewById(R.id.listView);
        waitFor(() -> list.getAdapter().getCount() == server.wallet.accounts.size() + 1);
        return bank;
    }

    private View row(BankSettingActivity bank, int position) {
        ListView list = bank.findViewById(R.id.listView);
        // Builds a new row view from the adapter for the given position, independent of what the
        // ListView has laid out.
        return list.getAdapter().getView(position, null, list);
    }

    /** Fills the rest of the form, submits it and waits for the account to be added. */
    private void submitForm(AddAccountActivity add) {
        type(add, R.id.cet_firm_account, "110060123456");
        type(add, R.id.cet_openregion, "北京");
        type(add, R.id.cet_opencity, "北京");
        type(add, R.id.cet_bankCardNum, "105100000017");
        type(add, R.id.cet_ascriptionbranch, "西城支行");
        type(add, R.id.cet_unifiedpaperwork, "91110000MA0000001");
        click(add.findViewById(R.id.btn_next));
        // The toast is the success signal. Afterwards the server must hold exactly one account, so
        // callers start from an empty list.
        assertEquals(add.getString(R.string.add_account_ok), waitForToast());
        assertEquals(1, server.wallet.accounts.size());
    }

    @Test
    public void listShowsAccountsBeforeTheAddRow() {
        seedAccount("9", "招商银行", "755912345678");
        BankSettingActivity bank = openBankSetting(openHome());
        View card = row(bank, 0);
        assertEquals("招商银行", text(card, R.id.tv_bankCardName));
        // Only the last four digits of 755912345678 are shown.
        assertEquals("尾号(5678)", text(card, R.id.tv_bankCardNum));
        ImageView logo = card.findViewById(R.id.iv_bankCardLogo);
        // Waits until the logo has been replaced by a downloaded bitmap.
        waitFor(() -> logo.getDrawable() instanceof BitmapDrawable);
        // With one account, position 1 is the add row.
        assertTrue(row(bank, 1).findViewById(R.id.ll_add_card) != null);
    }

    @Test
    public void addAccountWithChosenBank() {
        withPhoneAndPassword();
        BankSettingActivity bank = openBankSetting(openHome());
        click(row(bank, 0).findViewById(R.id.ll_add_card));
        // Adding is gated by the pay password; the form opens only after a correct one.
        enterPassword(bank, PASSWORD);
        waitFor(() -> shadowOf(bank).peekNextStartedActivity() != null);
        AddAccountActivity add = next(bank);
        // The firm name is filled in from the server after the form opens.
        waitFor(() -> text(add, R.id.tv_firmname).equals(server.wallet.businessName));

        click(add.findViewById(R.id.tv_support));
        SupportBankCardActivity banks = next(add);
        ListView list = banks.findViewById(R.id.listView);
        waitFor(() -> list.getAdapter().getCount() == 3);
        // Position 1 of the three supported banks is 中国建设银行. Picking it closes the chooser and
        // writes the name back to the form.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        assertTrue(banks.isFinishing());
        assertEquals("中国建设银行", text(add, R.id.tv_support));

        submitForm(add);
        WalletServer.Account account = server.wallet.accounts.get(0);
        assertEquals("中国建设银行", account.bankName);
        // The untouched certificate spinner submits 统一社会信用代码, and the new account becomes the
        // server's default.
        assertEquals("统一社会信用代码", account.certificateType);
        assertEquals(account.id, server.wallet.defaultId);

        // Running onStart again must reload the list, leaving one account plus the add row.
        new Instrumentation().callActivityOnStart(bank);
        ListView accounts = bank.findViewById(R.id.listView);
        waitFor(() -> accounts.getAdapter().getCount() == 2);
    }

    @Test
    public void addFormWorksAfterProcessDeath() throws Exception {
        MyeWalletActivity home = openHome();
        AddAccountActivity.start(home, AccountAction.AddAccount);
        // The form is rebuilt as after process death and must still accept a bank and submit.
        AddAccountActivity add = inNewProcess(next(home));
        SupportBankModel chosen = new SupportBankModel();
        chosen.bankName = "中国建设银行";
        chosen.bankLogo = server.baseUrl() + "logo/ccb.png";
        // Calls the selection handler directly instead of going through the chooser screen.
        add.onBankSelected(chosen);
        submitForm(add);
    }

    @Test
    public void addAfterTheListShrankOpensTheForm() {
        withPhoneAndPassword();
        seedAccount("8", "招商银行", "755912340000");
        seedAccount("9", "招商银行", "755912345678");
        BankSettingActivity bank = openBankSetting(openHome());
        click(row(bank, 1).findViewById(R.id.tv_detail));
        // Opening details asks for the password first; here the dialog is dismissed without
        // entering it.
        waitFor(() -> bank.getSupportFragmentManager().findFragmentByTag("input_pwd") != null);
        ((DialogFragment) bank.getSupportFragmentManager().findFragmentByTag("input_pwd")).dismiss();
        // Emptying the server means the refresh on onStart leaves only the add row, now at
        // position 0.
        server.wallet.accounts.clear();
        new Instrumentation().callActivityOnStart(bank);
        ListView list = bank.findViewById(R.id.listView);
        waitFor(() -> list.getAdapter().getCount() == 1);
        click(row(bank, 0).findViewById(R.id.ll_add_card));
        enterPassword(bank, PASSWORD);
        waitFor(() -> shadowOf(bank).peekNextStartedActivity() != null);
        // After the list shrank, the add row must still open the form.
        assertStarted(bank, AddAccountActivity.class);
    }

    @Test
    public void detailsAreReadOnlyUntilEditThenModify() {
        withPhoneAndPassword();
        seedAccount("9", "招商银行", "755912345678");
        BankSettingActivity bank = openBankSetting(openHome());
        click(row(bank, 0).findViewById(R.id.tv_detail));
        enterPassword(bank, PASSWORD);
        waitFor(() -> shadowOf(bank).peekNextStartedActivity() != null);
        AddAccountActivity details = next(bank);
        assertEquals("755912345678", text(details, R.id.cet_firm_account));
        // Fields start read-only, and the submit button stays hidden until the title bar's right
        // text is tapped.
        assertFalse(details.findViewById(R.id.cet_firm_account).isFocusable());
        assertEquals(View.GONE, details.findViewById(R.id.btn_next).getVisibility());

        click(details.findViewById(R.id.titleBar_tv_right));
        assertTrue(details.findViewById(R.id.cet_firm_account).isFocusable());
        type(details, R.id.cet_ascriptionbranch, "福田支行");
        ((Spinner) details.findViewById(R.id.sp_certificate_type)).setSelection(1);
        click(details.findViewById(R.id.btn_next));
        assertEquals(details.getString(R.string.add_account_ok), waitForToast());
        assertEquals("福田支行", server.wallet.accounts.get(0).subBranch);
        assertEquals("营业执照注册号", server.wallet.accounts.get(0).certificateType);
    }

    @Test
    public void unbindRemovesAccountAndRefreshesHome() {
        withPhoneAndPassword();
        seedAccount("9", "招商银行", "755912345678");
        MyeWalletActivity home = openHome();
        // The home screen shows the card count, which must drop to 0张 after unbinding without
        // reopening home.
        assertEquals("1张", text(home, R.id.tv_cardNum));
        BankSettingActivity bank = openBankSetting(home);
        click(row(bank, 0).findViewById(R.id.tv_unbind));
        enterPassword(bank, PASSWORD);
        // Unbinding needs the password, and it removes the account on the server.
        assertEquals(bank.getString(R.string.unbind_suc), waitForToast());
        assertTrue(server.wallet.accounts.isEmpty());
        waitFor(() -> text(home, R.id.tv_cardNum).equals("0张"));
        ListView list = bank.findViewById(R.id.listView);
        waitFor(() -> list.getAdapter().getCount() == 1);
    }

    @Test
    public void noPasswordOffersToSetOne() {
        BankSettingActivity bank = openBankSetting(openHome());
        click(row(bank, 0).findViewById(R.id.ll_add_card));
        // Without a pay password, the add row shows an alert whose positive button leads to the
        // screen for setting one.
        AlertDialog dialog = waitForAlert();
        assertEquals(bank.getString(R.string.not_set_psw), message(dialog));
        click(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
        assertStarted(bank, SetPayPwdActivity.class);
    }

    @Test
    public void wrongPasswordOffersRetryOrForgot() {
        withPhoneAndPassword();
        seedAccount("9", "招商银行", "755912345678");
        BankSettingActivity bank = openBankSetting(openHome());
        click(row(bank, 0).findViewById(R.id.tv_unbind));
        // A password the server rejects opens the error dialog and leaves the account in place.
        enterPassword(bank, "000000");
        AlertDialog dialog = waitForAlert();
        assertEquals("支付密码错误", message(dialog));
        assertEquals(1, server.wallet.accounts.size());
        // The negative, or left, button is the retry, and it brings the password dialog back.
        click(dialog.getButton(AlertDialog.BUTTON_NEGATIVE));
        waitFor(() -> bank.getSupportFragmentManager().findFragmentByTag("input_pwd").isAdded());
    }

    @Test
    public void wrongPasswordDialogClosesWhenTheScreenComesBack() throws Exception {
        withPhoneAndPassword();
        seedAccount("9", "招商银行", "755912345678");
        BankSettingActivity bank = openBankSetting(openHome());
        click(row(bank, 0).findViewById(R.id.tv_unbind));
        enterPassword(bank, "000000");
        waitForAlert();
        // Rebuilding the screen as after process death must remove the error dialog, since its
        // onStart closes a fragment that lost its listener.
        BankSettingActivity again = inNewProcess(bank);
        waitFor(() -> again.getSupportFragmentManager().findFragmentByTag("input_pwd_error") == null);
    }

    @Test
    public void emptyFieldOrNoBankStopsSubmit() {
        MyeWalletActivity home = openHome();
        AddAccountActivity.start(home, AccountAction.AddAccount);
        AddAccountActivity add = next(home);
        click(add.findViewById(R.id.btn_next));
        // The checks run in order, so the empty firm account is reported before the missing bank,
        // and nothing reaches the server.
        assertEquals("请输入企业账号", waitForToast());
        type(add, R.id.cet_firm_account, "110060123456");
        click(add.findViewById(R.id.btn_next));
        assertEquals("请选择所属银行", waitForToast());
        assertTrue(server.wallet.accounts.isEmpty());
    }
}
