/*
 * Runs the SMS-code step of three flows chosen by PhoneVerifyType: checking the current number
 * before changing it, entering and confirming a new number, and proving the number to reset the
 * transaction password. The send-code tap calls requestCode, whose success stores mobileToken. The
 * confirm tap then calls verifyCode or submitNewPhone, and neither sends a request until that
 * token exists. A successful ModifyPhone check restarts this activity as ModifyPhoneNew. A
 * successful RetrievePsw check hands mobileToken and the entered code to PwdCheckActivity, and the
 * static mode decides each branch, including those inside the callbacks.
 */
package com.velnetor.ewalletlib.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.velnetor.ewalletlib.R;
import com.velnetor.ewalletlib.constants.PhoneVerifyType;
import com.velnetor.ewalletlib.constants.PwdVerifyType;
import com.velnetor.ewalletlib.http.HttpManager;
import com.velnetor.ewalletlib.http.model.BaseModel;
import com.velnetor.ewalletlib.http.model.MobileSendCodeModel;
import com.velnetor.ewalletlib.http.model.PasswordCheckModel;
import com.velnetor.ewalletlib.http.model.PhoneVerifyRequest;
import com.velnetor.tools.fragment.DialogDisplay;
import com.velnetor.tools.http.OkHttpModelCallBack;
import com.velnetor.tools.utils.CountUtil;
import com.velnetor.tools.utils.KeyboardUtil;
import com.velnetor.tools.utils.NoDoubleClickUtils;
import com.velnetor.tools.utils.SPManager;
import com.velnetor.tools.utils.StringUtil;
import com.velnetor.tools.utils.ToastUtil;
import com.velnetor.tools.view.ClearEditText;
import com.velnetor.tools.view.TitleBar;

/**
 * @Describe 手机号认证(修改|找回交易密码)
 */
public class PhoneVerificationActivity extends BaseActivity {

    private ViewAnimator animator;
    private ClearEditText phoneInput;
    private ClearEditText codeInput;
    private TextView sendCodeText;
    /**
     * Token returned by a successful sendMobileCode. It is null until then, and while it is empty
     * verifyCode and submitNewPhone stop with a toast. A later resend that succeeds overwrites it.
     */
    private String mobileToken;
    /**
     * Last code read from codeInput by verifyCode or submitNewPhone; in the RetrievePsw flow it is
     * passed on to PwdCheckActivity.
     */
    private String code;
    private TextView hintText;
    private TextView bindPhoneText;
    private String newPhone;
    private Button confirmButton;
    /**
     * Set from the "accountInfoModel" extra only when that extra is a PhoneVerifyRequest. It stays
     * null in ModifyPhoneNew, which makes requestCode read the typed number instead.
     */
    private PhoneVerifyRequest accountInfo;

    /**
     * Puts the model and the type in the extras and also writes the static mode. Because mode is
     * static, calling this from a running instance changes what that instance's own pending
     * callbacks read from then on.
     */
    public static void start(Activity activity, PhoneVerifyType type, BaseModel model) {
        Intent intent = new Intent(activity, PhoneVerificationActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("accountInfoModel", model);
        bundle.putSerializable("mode", type);
        intent.putExtras(bundle);
        activity.startActivity(intent);
        mode = type;
    }

    /**
     * Read by initData, onClick and the request callbacks. It is set by start, and again by
     * initData from the intent, where start also puts it (a new process loses the static).
     */
    private static PhoneVerifyType mode;

    @Override
    public int getLayoutId() {
        return R.layout.jrmf_e_activity_get_pwd;
    }

    @Override
    public void initView() {
        titleBar = findViewById(R.id.titleBar);
        animator = findViewById(R.id.viewAnim);
        phoneInput = findViewById(R.id.cet_bind_phone);
        codeInput = findViewById(R.id.cet_bind_code);
        sendCodeText = findViewById(R.id.tv_send_code);
        hintText = findViewById(R.id.textView);
        bindPhoneText = findViewById(R.id.tv_bind_phone);
        confirmButton = findViewById(R.id.btn_confirm);
    }

    @Override
    public void initListener() {
        titleBar.getIvBack().setOnClickListener(this);
        sendCodeText.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
    }

    @Override
    protected void initData(Bundle extras) {

        // With no extras nothing is set up, and mode keeps whatever the static last held.
        if (extras != null) {
            mode = (PhoneVerifyType) extras.getSerializable("mode");
            // ModifyPhone and RetrievePsw need a PhoneVerifyRequest under "accountInfoModel".
            // ModifyPhoneNew runs only when there is none, which matches the plain BaseModel that
            // start gets for that step.
            if (extras.getSerializable("accountInfoModel") instanceof PhoneVerifyRequest) {
                accountInfo = (PhoneVerifyRequest) extras.getSerializable("accountInfoModel");
                // The number is shown through StringUtil.phoneNumReplace and made non-focusable,
                // so only the code field takes input. requestCode reads the number from
                // accountInfo, not from this field.
                if (mode == PhoneVerifyType.ModifyPhone) {// 已绑定手机号的用户 修改手机号
                    KeyboardUtil.popInputMethod(codeInput);
                    titleBar.setTitle(getString(R.string.revise_phone));
                    hintText.setText(getString(R.string.original_phone_num));
                    bindPhoneText.setVisibility(View.VISIBLE);
                    bindPhoneText.setText(getString(R.string.revise_phone_point));
                    if (accountInfo != null) {
                        phoneInput.setText(StringUtil.phoneNumReplace(accountInfo.mobileNo));
                        phoneInput.setFocusable(false);
                        phoneInput.setFocusableInTouchMode(false);
                        KeyboardUtil.popInputMethod(codeInput);
                    }

                } else if (mode == PhoneVerifyType.RetrievePsw) {
                    titleBar.setTitle(getString(R.string.get_pwd_title));
                    bindPhoneText.setVisibility(View.GONE);
                    hintText.setText(getString(R.string.phone_num));
                    if (StringUtil.isNotEmpty(accountInfo.mobileNo)) {
                        phoneInput.setText(StringUtil.phoneNumReplace(accountInfo.mobileNo));
                    } else {
                        // Falls back to the "mobileNo" value in SPManager, with "" when none is
                        // stored; kept in accountInfo, so requestCode sends the number shown.
                        accountInfo.mobileNo = SPManager.getInstance().getString(this, "mobileNo", "");
                        phoneInput.setText(StringUtil.phoneNumReplace(accountInfo.mobileNo));
                    }
                    phoneInput.setFocusable(false);
                    phoneInput.setFocusableInTouchMode(false);
                    KeyboardUtil.popInputMethod(codeInput);
                }
            } else if (mode == PhoneVerifyType.ModifyPhoneNew) {
                KeyboardUtil.popInputMethod(phoneInput);
                hintText.setText(getString(R.string.new_phone_num));
                titleBar.setTitle(getString(R.string.revise_phone));
                bindPhoneText.setText(getString(R.string.bind_new_phone));
            }

        }

    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_back) {
            finish();
        } else if (id == R.id.btn_confirm) {
            // Confirm and send-code taps both pass through NoDoubleClickUtils, so a quick second
            // tap does not start a second request; back is not filtered.
            if (NoDoubleClickUtils.isDoubleClick()) {
                return;
            }
            // ModifyPhoneNew goes to submitNewPhone, which sends the new number together with the
            // code; the other two modes only check the code.
            if (mode == PhoneVerifyType.RetrievePsw || mode == PhoneVerifyType.ModifyPhone) {
                verifyCode();//手机验证码校验
            } else if (mode == PhoneVerifyType.ModifyPhoneNew) {
                submitNewPhone();//提交
            }
        } else if (id == R.id.tv_send_code) {
            if (NoDoubleClickUtils.isDoubleClick()) {
                return;
            }
            requestCode();
        }
    }

    /**
     * Sends the code to the number held in accountInfo in ModifyPhone and RetrievePsw. In
     * ModifyPhoneNew, where accountInfo is null, it uses the typed number; an empty stored number
     * also falls back to the field. A number that fails StringUtil.isMobile stops with a toast
     * before any dialog opens.
     */
    private void requestCode() {

        String mobileNo;
        if (accountInfo != null && StringUtil.isNotEmpty(accountInfo.mobileNo)) {
            mobileNo = accountInfo.mobileNo;
        } else {
            mobileNo = phoneInput.getText().toString().trim();
        }

        if (!StringUtil.isMobile(mobileNo)) {
            ToastUtil.showToast(context, getString(R.string.phone_num_error));
            return;
        }
        // The loading dialog is closed in both onSuccess and onFail, so each way out of the
        // request clears it.
        DialogDisplay.getInstance().dialogLoading(context, "", this);
        HttpManager.sendMobileCode(context, userId, thirdToken, mobileNo, new OkHttpModelCallBack<MobileSendCodeModel>() {
            @Override
            public void onSuccess(MobileSendCodeModel result) {

                DialogDisplay.getInstance().dialogCloseLoading(context);
                if (result == null) {
                    ToastUtil.showToast(context, getString(R.string.net_error_l));
                    return;
                }
                // Only a successful send starts the CountUtil on sendCodeText and records
                // mobileToken. A failure shows the server's respmsg and leaves any earlier token
                // in place.
                if (result.isSuccess()) {
                    ToastUtil.showToast(context, getString(R.string.send_code_suc));
                    new CountUtil(60000, 1000, sendCodeText, 0).start();
                    mobileToken = result.mobileToken;
                } else {
                    ToastUtil.showToast(context, result.respmsg);
                }
            }

            @Override
            public void onFail(String errMsg) {
                DialogDisplay.getInstance().dialogCloseLoading(context);
                ToastUtil.showToast(context, getString(R.string.net_error_l));
            }
        });

    }

    /**
     * Used for ModifyPhone and RetrievePsw. It first checks locally that a code was typed, then
     * that a code was requested. Only then does it ask the server to match the code against
     * mobileToken, and only a success response moves on.
     */
    private void verifyCode() {
        // 请求服务器验证短信验证码
        code = codeInput.getText().toString().trim();
        if (StringUtil.isEmpty(code)) {
            ToastUtil.showToast(context, getString(R.string.code_num_error));
            return;
        }
        if (StringUtil.isEmpty(mobileToken)) {
            ToastUtil.showToast(context, getString(R.string.get_code_error));
            return;
        }
        DialogDisplay.getInstance().dialogLoading(context, "", this);
        HttpManager.validateMobile(context, userId, thirdToken, mobileToken, code, new OkHttpModelCallBack<PasswordCheckModel>() {
            @Override
            public void onSuccess(PasswordCheckModel result) {
                DialogDisplay.getInstance().dialogCloseLoading(context);
                if (result == null) {
                    ToastUtil.showToast(context, getString(R.string.net_error_l));
                    return;
                }
                if (result.isSuccess()) {
                    if (PhoneVerifyType.ModifyPhone == mode) {// 修改交易手机号，校验手机号成功
                        // start switches the static mode to ModifyPhoneNew before this instance
                        // finishes, and passes a plain BaseModel so the next screen takes the
                        // new-number branch.
                        start(PhoneVerificationActivity.this, PhoneVerifyType.ModifyPhoneNew, new BaseModel());//跳转新的手机号
                        finish();
                    } else if (mode == PhoneVerifyType.ModifyPhoneNew) {// 新手机号验证成功
                        ToastUtil.showLongToast(PhoneVerificationActivity.this, getString(R.string.update_userinfo_suc));
                        finish();
                    } else if (mode == PhoneVerifyType.RetrievePsw) {
                        // Hands over the same mobileToken and code, which PwdCheckActivity later
                        // sends with the new password.
                        PwdCheckActivity.openSeek(PhoneVerificationActivity.this, PwdVerifyType.SeekPsw, mobileToken, code);
                        finish();
                    }
                } else {
                    ToastUtil.showToast(context, result.respmsg);
                }
            }

            @Override
            public void onFail(String errMsg) {
                DialogDisplay.getInstance().dialogCloseLoading(context);
                ToastUtil.showToast(context, getString(R.string.net_error_l));
            }
        });

    }


    /**
     * 提交新的手机号码
     */
    private void submitNewPhone() {
        // Checks, in order, that a new number, a code and a requested token are present; any
        // missing one stops with its own toast before the loading dialog.
        newPhone = phoneInput.getText().toString().trim();
        if (StringUtil.isEmpty(newPhone)) {
            ToastUtil.showToast(context, getString(R.string.please_phone_num));
            return;
        }
        code = codeInput.getText().toString().trim();
        if (StringUtil.isEmpty(code)) {
            ToastUtil.showToast(context, getString(R.string.code_num_error));
            return;
        }
        if (StringUtil.isEmpty(mobileToken)) {
            ToastUtil.showToast(context, getString(R.string.get_code_error));
            return;
        }
        DialogDisplay.getInstance().dialogLoading(context, "", this);
        HttpManager.modifyMobileNo(context, userId, thirdToken, mobileToken, code, newPhone, new OkHttpModelCallBack<PasswordCheckModel>() {
            @Override
            public void onSuccess(PasswordCheckModel result) {
                DialogDisplay.getInstance().dialogCloseLoading(context);
                if (result == null) {
                    ToastUtil.showToast(context, getString(R.string.net_error_l));
                    return;
                }
                if (result.isSuccess()) {
                    if (PhoneVerifyType.ModifyPhone == mode) {// 修改交易手机号，校验手机号成功
                        start(PhoneVerificationActivity.this, PhoneVerifyType.ModifyPhoneNew, new BaseModel());//跳转新的手机号
                        finish();
                    } else if (mode == PhoneVerifyType.ModifyPhoneNew) {// 新手机号验证成功
                        ToastUtil.showLongToast(PhoneVerificationActivity.this, getString(R.string.update_userinfo_suc));
                        finish();
                    } else if (mode == PhoneVerifyType.RetrievePsw) {
                        PwdCheckActivity.openSeek(PhoneVerificationActivity.this, PwdVerifyType.SeekPsw, mobileToken, code);
                        finish();
                    }
                } else {
                    ToastUtil.showToast(context, result.respmsg);
                }
            }

            @Override
            public void onFail(String errMsg) {
                DialogDisplay.getInstance().dialogCloseLoading(context);
                ToastUtil.showToast(context, getString(R.string.net_error_l));
            }
        });
    }

}
