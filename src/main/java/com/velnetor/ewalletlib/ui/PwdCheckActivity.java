/*
 * Handles the transaction password in three modes set by PwdVerifyType. verificationPsw shows the
 * grid entry; once six digits are in, the server checks the current password, which is kept in the
 * static verifiedPwd, and this activity reopens as ModifyPsw. ModifyPsw and SeekPsw show two plain
 * fields. After checking that the two entries match, the next button sends the new password with
 * verifiedPwd, or with the mobileToken and code from PhoneVerificationActivity. A wrong current
 * password opens a dialog whose forgot option starts PhoneVerificationActivity in RetrievePsw,
 * which comes back here through openSeek.
 */
package com.velnetor.ewalletlib.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velnetor.ewalletlib.R;
import com.velnetor.ewalletlib.constants.PhoneVerifyType;
import com.velnetor.ewalletlib.constants.PwdVerifyType;
import com.velnetor.ewalletlib.http.HttpManager;
import com.velnetor.ewalletlib.http.model.PasswordCheckModel;
import com.velnetor.ewalletlib.http.model.PhoneVerifyRequest;
import com.velnetor.tools.fragment.DialogDisplay;
import com.velnetor.tools.fragment.InputPwdErrorDialogFragment;
import com.velnetor.tools.http.OkHttpModelCallBack;
import com.velnetor.tools.utils.KeyboardUtil;
import com.velnetor.tools.utils.SPManager;
import com.velnetor.tools.utils.StringUtil;
import com.velnetor.tools.utils.ToastUtil;
import com.velnetor.tools.view.ClearEditText;
import com.velnetor.tools.view.TitleBar;
import com.velnetor.tools.view.passwordview.GridPasswordView;

public class PwdCheckActivity extends BaseActivity {

    private GridPasswordView passwordView;
    private Button nextButton;
    private LinearLayout modifyPswLayout;
    private LinearLayout inputPswLayout;
    private ClearEditText pwdInput;
    private ClearEditText confirmPwdInput;
    /**
     * Current password accepted by validateTranPwd. The verificationPsw instance writes it just
     * before finishing, and the ModifyPsw instance reads it in submitNewPassword; being static, it
     * outlives the instance that set it.
     */
    private static String verifiedPwd;
    private TextView promptText;
    private TextView confirmPromptText;
    /**
     * Set by open and openSeek before startActivity, and shared by every instance. They also put
     * it in the intent, from which initData sets it again (a new process loses the static).
     */
    private static PwdVerifyType mode;

    // 修改交易密码
    public static void open(Activity context, PwdVerifyType type) {
        // Carries only the mode, with no token or code.
        Intent intent = new Intent(context, PwdCheckActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("mode", type);
        mode = type;
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * Filled only in SeekPsw, from the extras that openSeek puts; null in the other modes.
     */
    private String code;
    private String mobileToken;

    // 忘记交易密码
    public static void openSeek(Activity context, PwdVerifyType type, String mobileToken, String code) {
        Intent intent = new Intent(context, PwdCheckActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("mobileToken", mobileToken);
        bundle.putString("code", code);
        bundle.putSerializable("mode", type);
        mode = type;
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * Held so that one dialog is reused; each button dismisses it and then clears this field.
     */
    private InputPwdErrorDialogFragment errorDialog;

    @Override
    public int getLayoutId() {
        return R.layout.jrmf_e_activity_pwd_check;
    }

    @Override
    public void initView() {
        titleBar = findViewById(R.id.titleBar);
        nextButton = findViewById(R.id.btn_next);
        passwordView = findViewById(R.id.gpv_pswd);
        modifyPswLayout = findViewById(R.id.lly_modify_pswd);
        inputPswLayout = findViewById(R.id.lly_input_pswd);
        pwdInput = findViewById(R.id.cet_pwd);
        confirmPwdInput = findViewById(R.id.cet_confirm_pwd);
        promptText = findViewById(R.id.tv_password_prompt);
        confirmPromptText = findViewById(R.id.tv_confirm_password);
        // The grid gets the keyboard here in every mode; initData then moves it to pwdInput in the
        // two modes that show the plain fields.
        KeyboardUtil.popInputMethod(passwordView.getEditText());
    }

    @Override
    public void initListener() {
        titleBar.getIvBack().setOnClickListener(this);
        nextButton.setOnClickListener(this);

        // onInputFinish starts the server check as soon as the grid is full, so this step has no
        // button.
        passwordView.setOnPasswordChangedListener(new GridPasswordView.OnPasswordChangedListener() {
            @Override
            public void onTextChanged(String psw) {

            }

            @Override
            public void onInputFinish(String psw) {
                verifyOldPassword();
            }
        });
    }

    @Override
    protected void initData(Bundle extras) {
        // Both open and openSeek put the mode under this key, and this line needs the extras to be
        // present.
        mode = (PwdVerifyType) extras.getSerializable("mode");
        // ModifyPsw and SeekPsw share the two-field layout. They differ only in title and prompts,
        // and SeekPsw also reads mobileToken and code.
        if (mode == PwdVerifyType.ModifyPsw) {
            setInputMode(true);
            titleBar.setTitle(getString(R.string.modify_password));
            promptText.setText(getString(R.string.new_password_prompt));
            confirmPromptText.setText(getString(R.string.new_confirm_password));
            KeyboardUtil.popInputMethod(pwdInput);
        } else if (mode == PwdVerifyType.SeekPsw) {
            setInputMode(true);
            titleBar.setTitle(getString(R.string.getback_password));
            promptText.setText(getString(R.string.password_prompt));
            confirmPromptText.setText(getString(R.string.confirm_password));
            mobileToken = extras.getString("mobileToken");
            code = extras.getString("code");
            KeyboardUtil.popInputMethod(pwdInput);
        } else if (mode == PwdVerifyType.verificationPsw) {
            setInputMode(false);
            titleBar.setTitle(getString(R.string.modify_password));
        }
    }


    /**
     * true shows modifyPswLayout with the new and confirm fields; false shows inputPswLayout with
     * the grid for the current password.
     */
    private void setInputMode(boolean inputPwdtype) {
        if (inputPwdtype) {
            modifyPswLayout.setVisibility(View.VISIBLE);
            inputPswLayout.setVisibility(View.GONE);
        } else {
            inputPswLayout.setVisibility(View.VISIBLE);
            modifyPswLayout.setVisibility(View.GONE);
        }
    }


    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.iv_back) {
            finish();
        } else if (id == R.id.btn_next) {
            // Equality is checked here and length later, in the submit methods. For example,
            // "12345" in both fields passes here but fails the six-character check, while "123456"
            // and "123457" are rejected here with a toast.
            if (StringUtil.isSameStr(pwdInput.getText().toString(), confirmPwdInput.getText().toString())) {
                if (mode == PwdVerifyType.SeekPsw) {
                    submitSeekPassword();
                } else if (mode == PwdVerifyType.ModifyPsw) {
                    submitNewPassword();
                }
            } else {
                ToastUtil.showLongToast(this, "密码不一致");
            }
        }

    }

    private void verifyOldPassword() { // 输入当前密码进行校验，成功后进入修改密码
        final String pwd = passwordView.getPassWord();
        // Exactly six characters are required, matching the grid; anything else stops before the
        // loading dialog opens.
        if (StringUtil.isEmpty(pwd) || pwd.length() != 6) {
            ToastUtil.showToast(context, getString(R.string.set_pwd_error));
            return;
        }
        DialogDisplay.getInstance().dialogLoading(context, getString(R.string.jrmf_e_loading), this);
        HttpManager.validateTranPwd(context, userId, thirdToken, pwd, new OkHttpModelCallBack<PasswordCheckModel>() {
            @Override
            public void onSuccess(PasswordCheckModel result) {
                DialogDisplay.getInstance().dialogCloseLoading(context);
                if (result == null) {
                    ToastUtil.showToast(context, getString(R.string.net_error_l));
                    return;
                }
                // The verified password is stored before open so the next instance can send it,
                // and then this screen finishes. On failure the grid is cleared for a retry, and
                // the server message becomes the dialog title.
                if (result.isSuccess()) {
                    verifiedPwd = pwd;
                    PwdCheckActivity.open(PwdCheckActivity.this, PwdVerifyType.ModifyPsw);
                    finish();
                } else {
                    passwordView.clearPassword();
                    showPwdErrorDialog(result.respmsg, "取消", "忘记密码");
                }
            }

            @Override
            public void onFail(String errMsg) {
                DialogDisplay.getInstance().dialogCloseLoading(context);
                ToastUtil.showToast(context, getString(R.string.net_error_l));
            }
        });

    }

    private void submitNewPassword() { // 输入密码，和确定密码后，进行密码重置
        String pwd = pwdInput.getText().toString();
        if (StringUtil.isEmpty(pwd) || pwd.length() != 6) {
            ToastUtil.showToast(context, getString(R.string.set_pwd_error));
            return;
        }
        DialogDisplay.getInstance().dialogLoading(context, getString(R.string.jrmf_e_loading), this);
        // The old password sent is the one saved by the verificationPsw step, not anything typed
        // on this screen.
        HttpManager.updateTranPwd(context, userId, thirdToken, verifiedPwd, pwd, new OkHttpModelCallBack<PasswordCheckModel>() {
            @Override
            public void onSuccess(PasswordCheckModel result) {
                DialogDisplay.getInstance().dialogCloseLoading(context);
                if (result == null) {
                    ToastUtil.showToast(context, getString(R.string.net_error_l));
                    return;
                }
                if (result.isSuccess()) {
                    finish();
                } else {
                    ToastUtil.showToast(context, result.respmsg);
                    passwordView.clearPassword();
                }
            }

            @Override
            public void onFail(String errMsg) {
                DialogDisplay.getInstance().dialogCloseLoading(context);
                ToastUtil.showToast(context, getString(R.string.net_error_l));
            }
        });
    }

    private void submitSeekPassword() { // 忘记密码，输入密码，和确定密码后，进行密码重置
        String pwd = pwdInput.getText().toString();
        if (StringUtil.isEmpty(pwd) || pwd.length() != 6) {
            ToastUtil.showToast(context, getString(R.string.set_pwd_error));
            return;
        }

        // Both values come from PhoneVerificationActivity after the server accepted the code; if
        // either is missing, the reset stops with a toast.
        if (StringUtil.isEmpty(mobileToken) || StringUtil.isEmpty(code)) {
            ToastUtil.showToast(context, getString(R.string.find_pwd_error));
            return;
        }
        DialogDisplay.getInstance().dialogLoading(context, getString(R.string.jrmf_e_loading), this);
        // No old password is sent here; the token and code from the phone check are sent with the
        // new password.
        HttpManager.modifyTranPwd(context, userId, thirdToken, mobileToken, code, pwd, new OkHttpModelCallBack<PasswordCheckModel>() {
            @Override
            public void onSuccess(PasswordCheckModel result) {
                DialogDisplay.getInstance().dialogCloseLoading(context);
                if (result == null) {
                    ToastUtil.showToast(context, getString(R.string.net_error_l));
                    return;
                }
                if (result.isSuccess()) {
                    finish();
                } else {
                    ToastUtil.showToast(context, result.respmsg);
                    passwordView.clearPassword();
                }
            }

            @Override
            public void onFail(String errMsg) {
                DialogDisplay.getInstance().dialogCloseLoading(context);
                ToastUtil.showToast(context, getString(R.string.net_error_l));
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    private void showPwdErrorDialog(String title, String leftTitle, String rightTitle) {
        // A dialog is built only when none is held, so while one is held a later error reshows it
        // with its first title. Both buttons null the field, so the next error after a tap builds
        // a dialog with its own message.
        if (errorDialog == null) {
            errorDialog = DialogDisplay.getInstance().dialogLeftAndRight(this, title,
                    leftTitle, rightTitle,
                    new InputPwdErrorDialogFragment.InputPwdErrorListener() {
                        @Override
                        public void onRight() {// 忘记交易密码，跳转手机验证页
                            errorDialog.dismiss();
                            PhoneVerifyRequest phoneVerifyRequest = new PhoneVerifyRequest();
                            // Takes the stored "mobileNo" with "" as default and puts it in the
                            // request, so PhoneVerificationActivity shows it and sends the code to
                            // it.
                            phoneVerifyRequest.mobileNo = SPManager.getInstance().getString(PwdCheckActivity.this, "mobileNo", "");
                            PhoneVerificationActivity.start(PwdCheckActivity.this, PhoneVerifyType.RetrievePsw, phoneVerifyRequest);
                            errorDialog = null;
                        }

                        @Override
                        public void onLeft() {// 取消
                            errorDialog.dismiss();
                            errorDialog = null;
                        }
                    });
        }
        errorDialog.show(getSupportFragmentManager(), "input_pwd_error");
    }

}
