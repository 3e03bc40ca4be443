/*
 * Withdrawal screen. It sets the title and back button, then adds a WithdrawFragment to
 * fl_container, built with 0 and the static userId and thirdToken. start() passes no extras, so
 * those two values are whatever an earlier screen stored in BaseActivity.
 */
package com.velnetor.ewalletlib.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.velnetor.ewalletlib.R;
import com.velnetor.ewalletlib.withdraw.WithdrawFragment;
import com.velnetor.tools.view.TitleBar;

/**
 * 提现: hosts WithdrawFragment.
 */
public class GetDepositActivity extends BaseActivity {

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, GetDepositActivity.class));
    }

    @Override
    public int getLayoutId() {
        return R.layout.jrmf_e_activity_get_deposit;
    }

    @Override
    public void initView() {
        titleBar = findViewById(R.id.titleBar);
    }

    @Override
    public void initListener() {
        titleBar.getIvBack().setOnClickListener(this);
    }

    @Override
    protected void initData(Bundle extras) {
        titleBar.setTitle(getString(R.string.get_deposit_title));
        getSupportFragmentManager().beginTransaction()
                .add(R.id.fl_container, WithdrawFragment.newInstance(0, userId, thirdToken))
                .commit();
    }

    @Override
    public void onClick(View v) {
        // The back arrow is the only view registered with this listener.
        if (v.getId() == R.id.iv_back) {
            finish();
        }
    }
}
