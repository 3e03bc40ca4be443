/*
 * Shows the wallet home with the balance, the number of bound cards and, when present, the frozen
 * amount, plus entries to withdrawal, account info, bank cards, trade history and security
 * settings. Each onStart fetches the base info from the server, as does each refresh call from
 * elsewhere, such as BankSettingActivity after an unbind. A successful response also caches the
 * password flag, the mobile number and the freeze flag in SPManager, and BankSettingActivity reads
 * the cached mobile number back for password recovery.
 */
package com.velnetor.ewalletlib.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velnetor.ewalletlib.R;
import com.velnetor.ewalletlib.http.HttpManager;
import com.velnetor.ewalletlib.http.model.BaseInfoModel;
import com.velnetor.tools.fragment.DialogDisplay;
import com.velnetor.tools.http.OkHttpModelCallBack;
import com.velnetor.tools.utils.SPManager;
import com.velnetor.tools.utils.StringUtil;
import com.velnetor.tools.utils.ToastUtil;
import com.velnetor.tools.view.TitleBar;

/**
 * 描述:钱包首页
 */
public class MyeWalletActivity extends BaseActivity {
    private TitleBar titleBar;
    private TextView cardNumView; 		//银行卡张数
    private TextView balanceView; 		//金额
    private TextView freezeView; 		//冻结金额
    private LinearLayout rechargeLayout; 	//充值
    private LinearLayout depositLayout; 	//提现
    private LinearLayout freezeLayout; 	//冻结
    private RelativeLayout accountInfoLayout; 	//账户信息
    private RelativeLayout bankLayout; 	//银行卡
    private RelativeLayout tradeDetailLayout; 	//交易记录
    private RelativeLayout secureLayout; 	//安全设置

    /**外部参数**/
    public static void start(Activity activity, String userId, String thirdToken) {
        // The caller's userId and thirdToken travel as extras under those same key names.
        Intent intent = new Intent(activity, MyeWalletActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("userId", userId);
        bundle.putString("thirdToken", thirdToken);
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }

    /**
     * 获取布局id
     */
    @Override
    public int getLayoutId() {
        return R.layout.jrmf_e_activity_my_wallet;
    }

    /**
     * 初始化view
     */
    @Override
    public void initView() {
        titleBar = findViewById(R.id.titleBar);
        rechargeLayout = findViewById(R.id.ll_wallet_recharge);
        depositLayout = findViewById(R.id.ll_getDeposit);
        freezeLayout = findViewById(R.id.ll_my_freeze);
        accountInfoLayout = findViewById(R.id.rl_accountInfo);
        bankLayout = findViewById(R.id.rl_mybank);
        tradeDetailLayout = findViewById(R.id.rl_tradeDetail);
        secureLayout = findViewById(R.id.rl_secureSetting);
        cardNumView = findViewById(R.id.tv_cardNum);
        balanceView = findViewById(R.id.tv_change);
        freezeView = findViewById(R.id.tv_freeze);
    }

    /**
     * 设置监听器
     */
    @Override
    public void initListener() {
        titleBar.getIvBack().setOnClickListener(this);
        rechargeLayout.setOnClickListener(this);
        depositLayout.setOnClickListener(this);
        accountInfoLayout.setOnClickListener(this);
        bankLayout.setOnClickListener(this);
        tradeDetailLayout.setOnClickListener(this);
        secureLayout.setOnClickListener(this);
    }

    /**
     * 初始化数据
     */
    @Override
    protected void initData(Bundle extras) {
        titleBar.setTitle(getString(R.string.my_wallet_title));
        // Closed by the first loadWalletInfo callback, which onStart triggers.
        DialogDisplay.getInstance().dialogLoading(context, "加载中...", this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Reloads on every return, so changes made in the screens opened from here show up.
        refresh();
    }
    /**
     * 刷新界面
     */
    public void refresh() {
        loadWalletInfo();
    }


    /**************************  网络请求 *************************/
    /**
     * 获取钱包的基本信息
     */
    private void loadWalletInfo() {
        HttpManager.queryMicroBaseInfo(context, userId, thirdToken, new OkHttpModelCallBack<BaseInfoModel>() {
            @Override
            public void onSuccess(BaseInfoModel result) {
                DialogDisplay.getInstance().dialogCloseLoading(MyeWalletActivity.this.context);
                if (result == null) {
                    ToastUtil.showToast(context, getString(R.string.net_error_l));
                    return;
                }

                if (result.isSuccess()) {
                    SPManager.getInstance().putInt(context, "isHasPwd", result.isHasTranPwd);//是否有支付密码 0为未设置 1为已设置
                    // An empty balance shows as ¥ 0.00; otherwise the server string is shown
                    // unchanged after the ¥ sign.
                    if (StringUtil.isEmpty(result.balance)) {
                        balanceView.setText("¥ 0.00");
                    } else {
                        balanceView.setText("¥ " + result.balance);//余额
                    }
                    // The count is shown as the server sent it, followed by 张.
                    cardNumView.setText(result.userCardCount + "张");//银行卡数
                    // Only a non-empty number replaces the cache, so a number saved earlier
                    // survives a response without one.
                    if (StringUtil.isNotEmpty(result.mobileNo)) {
                        //缓存手机号
                        SPManager.getInstance().putString(context, "mobileNo", result.mobileNo);//手机号 (用于身份验证)
                    }
                    //是否有冻结金额
                    SPManager.getInstance().putBoolean(MyeWalletActivity.this, "freezeExist", result.freezeExist);
                    // The freeze row is shown only when freezeExist is true, and its amount text
                    // is set only in that case.
                    if (result.freezeExist) { //有冻结
                        freezeLayout.setVisibility(View.VISIBLE);
                        freezeView.setText("¥ " + result.freezeBlance);//冻结金额
                    } else {
                        freezeLayout.setVisibility(View.GONE);
                    }
                } else {
                    ToastUtil.showToast(context, result.respmsg);
                }

            }

            @Override
            public void onFail(String error) {
                DialogDisplay.getInstance().dialogCloseLoading(MyeWalletActivity.this.context);
                ToastUtil.showToast(context, getString(R.string.net_error_l));
            }
        });
    }


    /**
     * 点击事件
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.iv_back) { //返回
            finish();
        } else if (id == R.id.ll_wallet_recharge) { //充值
            // Recharge opens no screen; it only shows a not-available toast.
            ToastUtil.showLongToast(this, getString(R.string.feature_is_not_yet_available));
        } else if (id == R.id.ll_getDeposit) { //提现
            GetDepositActivity.start(this);
        } else if (id == R.id.rl_accountInfo) { //账户信息
            AccountInfoActivity.start(this);
        } else if (id == R.id.rl_mybank) { //我的银行卡
            BankSettingActivity.start(this);
        } else if (id == R.id.rl_tradeDetail) { //交易记录
            TradeHistoryActivity.start(this);
        } else if (id == R.id.rl_secureSetting) { //安全设置
            SecureSettingActivity.start(this);
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        thirdToken = "";  //token失效
    }

}
