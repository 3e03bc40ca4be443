/*
 * Shows the payment-password rows according to whether the server reports that a transaction
 * password exists: either the set-password row alone, or the retrieve and change rows. The status
 * is fetched in every onStart, so returning from the set or retrieve screens reloads it.
 * refreshSecureStatus lets other screens request the same reload. Each row opens its own flow, and
 * the retrieve flow receives the last status fetched.
 */
package com.velnetor.ewalletlib.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.velnetor.ewalletlib.R;
import com.velnetor.ewalletlib.constants.PhoneVerifyType;
import com.velnetor.ewalletlib.constants.PwdVerifyType;
import com.velnetor.ewalletlib.http.HttpManager;
import com.velnetor.ewalletlib.http.model.PhoneVerifyRequest;
import com.velnetor.tools.fragment.DialogDisplay;
import com.velnetor.tools.http.OkHttpModelCallBack;
import com.velnetor.tools.utils.ToastUtil;
import com.velnetor.tools.view.TitleBar;

/**
 * 安全设置页面
 */

public class SecureSettingActivity extends BaseActivity {
    /**
     * 修改密码
     */
    private RelativeLayout updatePwdItem;
    /**
     * 忘记密码
     */
    private RelativeLayout getPwdItem;
    /**
     * 设置密码
     */
    private RelativeLayout setPwdItem;
    /**
     * 安全设置状态
     */
    private PhoneVerifyRequest securityStatus;

    /**
     * Opens this screen with no extras.
     */
    public static void start(Activity activity) {
        Intent intent = new Intent(activity, SecureSettingActivity.class);
        activity.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.jrmf_e_activity_secure_setting;
    }

    @Override
    public void initView() {
        titleBar = findViewById(R.id.titleBar);
        setPwdItem = findViewById(R.id.rl_set_pwd);
        getPwdItem = findViewById(R.id.rl_get_pwd);
        updatePwdItem = findViewById(R.id.rl_update_pwd);
    }

    @Override
    public void initListener() {
        titleBar.getIvBack().setOnClickListener(this);
        setPwdItem.setOnClickListener(this);
        getPwdItem.setOnClickListener(this);
        updatePwdItem.setOnClickListener(this);
    }

    /**
     * 刷新安全设置状态
     */
    public void refreshSecureStatus() {
        // Called by SetPayPwdActivity after a password is set successfully. It runs the same
        // request as onStart.
        loadSecureStatus();
    }

    @Override
    protected void initData(Bundle extras) {
        titleBar.setTitle("安全设置");
        // No request is made here. The loading dialog is closed by the callbacks of the
        // loadSecureStatus call made in onStart.
        DialogDisplay.getInstance().dialogLoading(this, "加载中...");
    }

    @Override
    protected void onStart() {
        super.onStart();
        loadSecureStatus();
    }

    /**
     * 加载安全设置信息
     */
    private void loadSecureStatus() {
        HttpManager.checkModelAndTranPwd(context, userId, thirdToken, new OkHttpModelCallBack<PhoneVerifyRequest>() {
            @Override
            public void onSuccess(final PhoneVerifyRequest result) {
                DialogDisplay.getInstance().dialogCloseLoading(SecureSettingActivity.this);
                if (result == null) {
                    ToastUtil.showToast(context, getString(R.string.net_error_l));
                    return;
                }
                if (result.isSuccess()) {
                    // The status is kept so the retrieve row can pass it on. It is null until a
                    // load succeeds.
                    securityStatus = result;
                    // Only the value 1 counts as having a password. Any other value shows the set
                    // row alone.
                    if (result.isHasTranPwd == 1) {
                        setPwdItem.setVisibility(View.GONE);
                        getPwdItem.setVisibility(View.VISIBLE);
                        updatePwdItem.setVisibility(View.VISIBLE);
                    } else {
                        setPwdItem.setVisibility(View.VISIBLE);
                        getPwdItem.setVisibility(View.GONE);
                        updatePwdItem.setVisibility(View.GONE);
                    }

                } else {
                    ToastUtil.showToast(context, result.respmsg);
                }
            }

            @Override
            public void onFail(String message) {
                DialogDisplay.getInstance().dialogCloseLoading(SecureSettingActivity.this);
                ToastUtil.showToast(context, getString(R.string.net_error_l));
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_back) {
            finish();
        } else if (id == R.id.rl_update_pwd) {
            PwdCheckActivity.open(this, PwdVerifyType.verificationPsw);
        } else if (id == R.id.rl_get_pwd) {
            // Passes the status from the latest successful load, or null if none has succeeded
            // yet.
            PhoneVerificationActivity.start(this, PhoneVerifyType.RetrievePsw, securityStatus);
        } else if (id == R.id.rl_set_pwd) {
            SetPayPwdActivity.start(this);
        }
    }
}
