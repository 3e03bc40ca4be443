/*
 * Withdrawal result screen with no data of its own: it sets the title and closes on either
 * control.
 */
package com.velnetor.ewalletlib.ui;

import android.os.Bundle;
import android.view.View;

import com.velnetor.ewalletlib.R;
import com.velnetor.tools.view.TitleBar;

/**
 * 提现成功
 */
public class WithdrawSuccessActivity extends BaseActivity {

    @Override
    public int getLayoutId() {
        return R.layout.jrmf_e_activity_withdraw_success;
    }

    @Override
    public void initView() {
        titleBar = findViewById(R.id.titleBar);
    }

    @Override
    public void initListener() {
        titleBar.getIvBack().setOnClickListener(this);
        findViewById(R.id.btn_confirm).setOnClickListener(this);
    }

    @Override
    protected void initData(Bundle extras) {
        titleBar.setTitle(getString(R.string.withdraw_success_title));
    }

    @Override
    public void onClick(View v) {
        // The view is not checked, since only the back arrow and btn_confirm are registered.
        finish();
    }
}
