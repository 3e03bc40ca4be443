/*
 * Drives the account-info, security-settings and payment-password screens through clicks and typed
 * text, and checks both what they show and what WalletServer ends up storing. Each test opens the
 * wallet home and follows the started screens with next(), so each screen is reached the way the
 * app reaches it. Tests that need a bound phone and password call withPhoneAndPassword() before
 * opening any screen, because the screens read the account from the server when they open.
 * Verification codes are never guessed: sendAndTypeCode() types whatever code the server last
 * issued.
 */
package com.velnetor.ewalletlib;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;

import com.velnetor.ewalletlib.constants.PhoneVerifyType;
import com.velnetor.ewalletlib.constants.PwdVerifyType;
import com.velnetor.ewalletlib.http.model.PhoneVerifyRequest;
import com.velnetor.ewalletlib.ui.AccountInfoActivity;
import com.velnetor.ewalletlib.ui.MyeWalletActivity;
import com.velnetor.ewalletlib.ui.PhoneVerificationActivity;
import com.velnetor.ewalletlib.ui.PwdCheckActivity;
import com.velnetor.ewalletlib.ui.SecureSettingActivity;
import com.velnetor.ewalletlib.ui.SetPayPwdActivity;
import com.velnetor.tools.view.passwordview.GridPasswordView;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

/** Account info, changing the phone, security settings, and setting, changing and retrieving the password. */
public class PhoneAndPasswordTest extends WalletTestBase {

    /**
     * Reaches account info from the home row and waits until the name field is filled, which means
     * the account reply has been applied.
     */
    private AccountInfoActivity openAccountInfo() {
        MyeWalletActivity home = openHome();
        click(home.findViewById(R.id.rl_accountInfo));
        AccountInfoActivity info = next(home);
        waitFor(() -> text(info, R.id.tv_name).length() > 0);
        return info;
    }

    /**
     * Waits for the loading dialog to close rather than for a field, so the set, change and
     * retrieve rows already reflect the server's password state.
     */
    private SecureSettingActivity openSecureSetting() {
        MyeWalletActivity home = openHome();
        click(home.findViewById(R.id.rl_secureSetting));
        SecureSettingActivity secure = next(home);
        waitFor(() -> !loading(secure));
        return secure;
    }

    /** Sends a code from the screen and types the one that the stand-in made. */
    private void sendAndTypeCode(Activity screen, int sendId, int codeId) {
        // The success toast is asserted before typing, so server.lastCode is read only after the
        // server has issued a code.
        click(screen.findViewById(sendId));
        assertEquals(screen.getString(R.string.send_code_suc), waitForToast());
        type(screen, codeId, server.lastCode);
    }

    /** Types the new password twice and submits it; the screen closes on success. */
    private void submitNewPassword(PwdCheckActivity screen, String pwd) {
        // Both fields get the same value so the screen's match check passes; the caller's screen
        // must close for this to return.
        type(screen, R.id.cet_pwd, pwd);
        type(screen, R.id.cet_confirm_pwd, pwd);
        click(screen.findViewById(R.id.btn_next));
        waitFor(screen::isFinishing);
    }

    /**
     * The tests never click a button after this, so they rely on filling the grid alone to start
     * the password check.
     */
    private void enterGrid(Activity screen, String pwd) {
        ((GridPasswordView) screen.findViewById(R.id.gpv_pswd)).getEditText().setText(pwd);
    }

    @Test
    public void accountInfoWithoutPhoneOffersBinding() {
        AccountInfoActivity info = openAccountInfo();
        // The default seed has no phone, so the phone field shows the unbound text and the confirm
        // button offers binding through the set-password screen.
        assertEquals(server.wallet.businessName, text(info, R.id.tv_name));
        assertEquals(server.wallet.registrationNo, text(info, R.id.tv_idCardNum));
        assertEquals(info.getString(R.string.unbounded), text(info, R.id.tv_idphone));
        click(info.findViewById(R.id.btn_confirm));
        assertStarted(info, SetPayPwdActivity.class);
    }

    @Test
    public void modifyPhoneChangesTheBoundNumber() {
        withPhoneAndPassword();
        AccountInfoActivity info = openAccountInfo();
        // PHONE "13800001111" is shown masked: the first three and last four digits are kept and
        // the middle four become asterisks.
        assertEquals("138****1111", text(info, R.id.tv_idphone));
        click(info.findViewById(R.id.btn_confirm));
        PhoneVerificationActivity oldPhone = next(info);
        assertEquals("138****1111", text(oldPhone, R.id.cet_bind_phone));
        sendAndTypeCode(oldPhone, R.id.tv_send_code, R.id.cet_bind_code);
        click(oldPhone.findViewById(R.id.btn_confirm));
        waitFor(oldPhone::isFinishing);

        // The new-phone screen is started by the old-phone screen, not by account info, so next()
        // is asked of oldPhone.
        PhoneVerificationActivity newPhone = next(oldPhone);
        type(newPhone, R.id.cet_bind_phone, "13900002222");
        sendAndTypeCode(newPhone, R.id.tv_send_code, R.id.cet_bind_code);
        click(newPhone.findViewById(R.id.btn_confirm));
        assertEquals(newPhone.getString(R.string.update_userinfo_suc), waitForToast());
        // The server's stored number is checked as well as the toast, so a toast without a saved
        // change would still fail.
        assertEquals("13900002222", server.wallet.mobileNo);
    }

    @Test
    public void secureSettingShowsItemsByPassword() {
        SecureSettingActivity secure = openSecureSetting();
        assertEquals(View.VISIBLE, secure.findViewById(R.id.rl_set_pwd).getVisibility());
        assertEquals(View.GONE, secure.findViewById(R.id.rl_update_pwd).getVisibility());

        // The same server is changed and a fresh settings screen is opened, because an open screen
        // does not re-read the password state.
        withPhoneAndPassword();
        secure = openSecureSetting();
        assertEquals(View.GONE, secure.findViewById(R.id.rl_set_pwd).getVisibility());
        assertEquals(View.VISIBLE, secure.findViewById(R.id.rl_update_pwd).getVisibility());
        assertEquals(View.VISIBLE, secure.findViewById(R.id.rl_get_pwd).getVisibility());
    }

    @Test
    public void setPayPasswordBindsPhoneAndRefreshesSettings() {
        SecureSettingActivity secure = openSecureSetting();
        click(secure.findViewById(R.id.rl_set_pwd));
        SetPayPwdActivity set = next(secure);
        type(set, R.id.cet_phone, PHONE);
        sendAndTypeCode(set, R.id.tv_verification, R.id.cet_verification_pwd);
        type(set, R.id.cet_pwd, PASSWORD);
        type(set, R.id.cet_confirm_pwd, PASSWORD);
        click(set.findViewById(R.id.btn_confirm));
        assertEquals(set.getString(R.string.set_pwd_suc), waitForToast());
        assertEquals(PHONE, server.wallet.mobileNo);
        assertEquals(PASSWORD, server.wallet.payPwd);
        // The settings screen stays open behind the set-password screen and is expected to refresh
        // itself and hide the set row without being reopened.
        waitFor(() -> secure.findViewById(R.id.rl_set_pwd).getVisibility() == View.GONE);
    }

    @Test
    public void changePayPasswordAfterCheckingTheOldOne() {
        withPhoneAndPassword();
        SecureSettingActivity secure = openSecureSetting();
        click(secure.findViewById(R.id.rl_update_pwd));
        PwdCheckActivity check = next(secure);
        // With the correct old password the check screen closes itself and starts the new-password
        // screen, which next(check) then opens.
        enterGrid(check, PASSWORD);
        waitFor(check::isFinishing);
        submitNewPassword(next(check), "246802");
        assertEquals("246802", server.wallet.payPwd);
    }

    @Test
    public void retrievePayPasswordWithTheStoredPhone() {
        withPhoneAndPassword();
        SecureSettingActivity secure = openSecureSetting();
        click(secure.findViewById(R.id.rl_get_pwd));
        PhoneVerificationActivity verify = next(secure);
        // Retrieval starts from the bound number already filled in, so only the code has to be
        // typed.
        assertEquals("138****1111", text(verify, R.id.cet_bind_phone));
        sendAndTypeCode(verify, R.id.tv_send_code, R.id.cet_bind_code);
        click(verify.findViewById(R.id.btn_confirm));
        waitFor(verify::isFinishing);
        submitNewPassword(next(verify), "975310");
        assertEquals("975310", server.wallet.payPwd);
    }

    @Test
    public void retrieveScreensWorkAfterProcessDeath() throws Exception {
        withPhoneAndPassword();
        SecureSettingActivity secure = openSecureSetting();
        click(secure.findViewById(R.id.rl_get_pwd));
        // Both the verification screen and the new-password screen it starts are rebuilt as after
        // process death, so the flow must survive on its intent and saved state alone.
        PhoneVerificationActivity verify = inNewProcess(next(secure));
        sendAndTypeCode(verify, R.id.tv_send_code, R.id.cet_bind_code);
        click(verify.findViewById(R.id.btn_confirm));
        waitFor(verify::isFinishing);
        submitNewPassword(inNewProcess(next(verify)), "975310");
        assertEquals("975310", server.wallet.payPwd);
    }

    @Test
    public void retrieveSendsTheCachedNumberWhenTheModelHasNone() {
        withPhoneAndPassword();
        MyeWalletActivity home = openHome();
        // An empty request is passed, so the masked number and the accepted send can come only
        // from data the screen finds elsewhere.
        PhoneVerificationActivity.start(home, PhoneVerifyType.RetrievePsw, new PhoneVerifyRequest());
        PhoneVerificationActivity verify = next(home);
        assertEquals("138****1111", text(verify, R.id.cet_bind_phone));
        sendAndTypeCode(verify, R.id.tv_send_code, R.id.cet_bind_code);
    }

    @Test
    public void setPayPasswordRefusesBadInput() {
        SecureSettingActivity secure = openSecureSetting();
        click(secure.findViewById(R.id.rl_set_pwd));
        SetPayPwdActivity set = next(secure);
        // A five-digit phone is refused when sending the code, before any request is made.
        type(set, R.id.cet_phone, "12345");
        click(set.findViewById(R.id.tv_verification));
        assertEquals(set.getString(R.string.phone_num_error), waitForToast());

        // Each step fixes the previous error and adds the next one, so every toast proves a
        // separate check: password length, then the two passwords differing, then a code typed
        // without one having been sent.
        type(set, R.id.cet_pwd, "12345");
        click(set.findViewById(R.id.btn_confirm));
        assertEquals(set.getString(R.string.set_pwd_error), waitForToast());

        type(set, R.id.cet_pwd, PASSWORD);
        type(set, R.id.cet_confirm_pwd, "000000");
        click(set.findViewById(R.id.btn_confirm));
        assertEquals(set.getString(R.string.pwd_not_same), waitForToast());

        type(set, R.id.cet_phone, PHONE);
        type(set, R.id.cet_confirm_pwd, PASSWORD);
        type(set, R.id.cet_verification_pwd, "111111");
        click(set.findViewById(R.id.btn_confirm));
        assertEquals(set.getString(R.string.get_code_error), waitForToast());

        sendAndTypeCode(set, R.id.tv_verification, R.id.cet_verification_pwd);
        // Picks a code that cannot equal the issued one: if the server issued "111111" it types
        // "222222", otherwise "111111".
        type(set, R.id.cet_verification_pwd, server.lastCode.equals("111111") ? "222222" : "111111");
        click(set.findViewById(R.id.btn_confirm));
        assertEquals("验证码错误或已失效", waitForToast());
        // None of the refused attempts may have stored a password.
        assertNull(server.wallet.payPwd);
    }

    @Test
    public void wrongOldPasswordOffersRetryOrRetrieve() {
        withPhoneAndPassword();
        SecureSettingActivity secure = openSecureSetting();
        click(secure.findViewById(R.id.rl_update_pwd));
        PwdCheckActivity check = next(secure);
        enterGrid(check, "000000");
        // The wrong password leaves the check screen open and raises an alert carrying the
        // server's message instead of a toast.
        AlertDialog dialog = waitForAlert();
        assertEquals("支付密码错误", message(dialog));
        assertFalse(check.isFinishing());
        // The positive button leads to retrieval through phone verification; assertStarted only
        // peeks, so the started screen is not consumed.
        click(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
        assertStarted(check, PhoneVerificationActivity.class);
    }

    @Test
    public void seekPasswordWithoutCodeSendsNothing() {
        MyeWalletActivity home = openHome();
        // Opens the seek flow directly with empty values for the two strings it takes, so the
        // screen has nothing to send.
        PwdCheckActivity.openSeek(home, PwdVerifyType.SeekPsw, "", "");
        PwdCheckActivity seek = next(home);
        type(seek, R.id.cet_pwd, "975310");
        type(seek, R.id.cet_confirm_pwd, "975310");
        click(seek.findViewById(R.id.btn_next));
        assertEquals(seek.getString(R.string.find_pwd_error), waitForToast());
        // No loading dialog is showing, which matches the screen stopping at its own check instead
        // of starting a request.
        assertFalse(loading(seek));
    }
}
