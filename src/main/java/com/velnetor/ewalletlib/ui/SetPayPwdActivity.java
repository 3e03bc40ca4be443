/*
 * Sets the payment password in two steps. First the user enters a phone number and requests an SMS
 * code; a successful send stores the returned mobileToken and starts a 60-second countdown on the
 * send view. Then submit checks the inputs in order and sends phone, token, code and password to
 * the server. Success records isHasPwd and mobileNo in SPManager, asks an open
 * SecureSettingActivity to reload its status, and finishes.
 */
package com.velnetor.ewalletlib.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.velnetor.ewalletlib.R;
import com.velnetor.ewalletlib.http.HttpManager;
import com.velnetor.ewalletlib.http.model.BaseModel;
import com.velnetor.ewalletlib.http.model.MobileSendCodeModel;
import com.velnetor.tools.fragment.DialogDisplay;
import com.velnetor.tools.http.OkHttpModelCallBack;
import com.velnetor.tools.manager.CusActivityManager;
import com.velnetor.tools.utils.CountUtil;
import com.velnetor.tools.utils.KeyboardUtil;
import com.velnetor.tools.utils.NoDoubleClickUtils;
import com.velnetor.tools.utils.SPManager;
import com.velnetor.tools.utils.StringUtil;
import com.velnetor.tools.utils.ToastUtil;
import com.velnetor.tools.view.ClearEditText;
import com.velnetor.tools.view.TitleBar;

public class SetPayPwdActivity extends BaseActivity {
    private ClearEditText pwdEdit;
    private ClearEditText confirmPwdEdit;
    private Button confirmButton;
    private ClearEditText phoneEdit;
    private ClearEditText verificationCodeEdit;
    private TextView sendCodeView;
    private int status = -1;
    /**
     * Set only by a successful sendVerifyCode, and replaced by each later one. submit refuses
     * while it is empty, so a code must be requested before the password can be set.
     */
    private String mobileToken;

    public static void start(Activity activity) {
        Intent intent = new Intent(activity, SetPayPwdActivity.class);
        // An empty Bundle is attached so the intent carries extras. initData sets the title only
        // when the extras it receives are non-null.
        intent.putExtras(new Bundle());
        activity.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.jrmf_e_activity_set_pay_pwd;
    }

    @Override
    public void initView() {
        titleBar = findViewById(R.id.titleBar);
        pwdEdit = findViewById(R.id.cet_pwd);
        confirmPwdEdit = findViewById(R.id.cet_confirm_pwd);
        confirmButton = findViewById(R.id.btn_confirm);
        phoneEdit = findViewById(R.id.cet_phone);
        verificationCodeEdit = findViewById(R.id.cet_verification_pwd);
        sendCodeView = findViewById(R.id.tv_verification);
        // Opens the keyboard on the phone field, since a phone number is needed before anything
        // else can happen.
        KeyboardUtil.popInputMethod(phoneEdit);
    }

    @Override
    public void initListener() {
        titleBar.getIvBack().setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        sendCodeView.setOnClickListener(this);
    }

    @Override
    protected void initData(Bundle extras) {
        if (extras != null) {
            titleBar.setTitle(getString(R.string.set_password));
        }

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_back) {
            finish();
        } else if (id == R.id.tv_verification) {
            if (!NoDoubleClickUtils.isDoubleClick()) {
                sendVerifyCode();
            }
        } else if (id == R.id.btn_confirm && !NoDoubleClickUtils.isDoubleClick()) {
            submit();
        }
    }

    /**
     * 提交设置密码
     */
    private void submit() {
        String pwd = pwdEdit.getText().toString().trim();
        String verifyCode = verificationCodeEdit.getText().toString().trim();
        String phone = phoneEdit.getText().toString().trim();
        // The password must be exactly 6 characters after trimming. For example, "12345" and
        // "1234567" both stop here. The checks run in order and stop at the first failure, each
        // with its own toast.
        if (StringUtil.isEmpty(pwd) || pwd.length() != 6) {
            ToastUtil.showToast(context, getString(R.string.set_pwd_error));
            return;
        }
        String confirmPwd = confirmPwdEdit.getText().toString().trim();
        // The confirmation is compared only after the length check, so a mismatch message appears
        // only for a 6-character password.
        if (!pwd.equals(confirmPwd)) {
            ToastUtil.showToast(context, getString(R.string.pwd_not_same));
            return;
        }
        if (StringUtil.isEmpty(verifyCode)) {
            ToastUtil.showToast(context, getString(R.string.please_code_num));
            return;
        }
        if (StringUtil.isEmpty(phone)) {
            ToastUtil.showToast(context, getString(R.string.please_phone_num));
            return;
        }
        // Guards against a submit before any code request has succeeded, because the server call
        // needs the token from that request.
        if (StringUtil.isEmpty(mobileToken)) {
            ToastUtil.showToast(context, getString(R.string.get_code_error));
            return;
        }
        submitSetPwd(phone, verifyCode, pwd);

    }

    /**
     * 提交设置密码
     *
     * @param mobileNo
     * @param verifyCode
     * @param pwd
     */
    private void submitSetPwd(final String mobileNo, final String verifyCode, final String pwd) {
        DialogDisplay.getInstance().dialogLoading(context, "", this);
        HttpManager.setMobileValiCode(context, userId, thirdToken, mobileNo, mobileToken, verifyCode, pwd, new OkHttpModelCallBack<BaseModel>() {
            @Override
            public void onSuccess(BaseModel model) {
                DialogDisplay.getInstance().dialogCloseLoading(context);
                if (model == null) {
                    ToastUtil.showToast(context, getString(R.string.net_error_l));
                    return;
                }
                if (model.isSuccess()) {
                    ToastUtil.showToast(context, getString(R.string.set_pwd_suc));
                    // Local flags record that a password now exists, along with the phone number
                    // it was set with.
                    SPManager.getInstance().putInt(context, "isHasPwd", 1);
                    SPManager.getInstance().putString(context, "mobileNo", mobileNo);

                    // Asks an open security-settings screen to reload. It also reloads on its own
                    // onStart when it comes back to the front.
                    SecureSettingActivity activity = (SecureSettingActivity) CusActivityManager.getInstance().findActivity(SecureSettingActivity.class);
                    if (activity != null) {
                        activity.refreshSecureStatus();
                    }
                    finish();
                } else {
                    ToastUtil.showToast(context, model.respmsg);
                }
            }

            @Override
            public void onFail(String message) {
                DialogDisplay.getInstance().dialogCloseLoading(context);
                ToastUtil.showToast(context, getString(R.string.net_error_l));
            }
        });
    }

    /**
     * 发送验证码
     */
    private void sendVerifyCode() {
        String phone = phoneEdit.getText().toString().trim();
        // The number is checked locally before any request, so an invalid number never triggers an
        // SMS.
        if (!StringUtil.isMobile(phone)) {
            ToastUtil.showToast(context, getString(R.string.phone_num_error));
            return;
        }
        DialogDisplay.getInstance().dialogLoading(context, "", SetPayPwdActivity.this);
        HttpManager.sendMobileCode(
                context, userId, thirdToken, phone, new OkHttpModelCallBack<MobileSendCodeModel>() {
            @Override
            public void onSuccess(MobileSendCodeModel result) {
                DialogDisplay.getInstance().dialogCloseLoading(context);
                if (result == null) {
                    ToastUtil.showToast(context, getString(R.string.net_error_l));
                    return;
                }
                if (result.isSuccess()) {
                    ToastUtil.showToast(context, getString(R.string.send_code_suc));
                    // The countdown runs for 60 000 ms, ticking every 1000 ms on sendCodeView. It
                    // starts only after the server confirms the send.
                    new CountUtil(60 * 1000, 1000,
                            sendCodeView, 0).start();
                    mobileToken = result.mobileToken;

                } else {
                    ToastUtil.showToast(context, result.respmsg);
                }

            }

            @Override
            public void onFail(String message) {
                DialogDisplay.getInstance().dialogCloseLoading(context);
                ToastUtil.showToast(context, getString(R.string.net_error_l));
            }
        });
    }


}
