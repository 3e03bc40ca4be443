/*
 * Shows the user's account details and handles its one action button. Each time the screen becomes
 * visible, onStart calls refresh, which fetches the base wallet info over HTTP behind a loading
 * dialog. On success the callback stores the result in accountInfo and fills the name,
 * registration and phone views. It also picks the button label by whether a mobile number exists.
 * onClick reads accountInfo, so the button does nothing until at least one fetch has succeeded.
 */
package com.velnetor.ewalletlib.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.velnetor.ewalletlib.R;
import com.velnetor.ewalletlib.constants.PhoneVerifyType;
import com.velnetor.ewalletlib.http.HttpManager;
import com.velnetor.ewalletlib.http.model.PhoneVerifyRequest;
import com.velnetor.tools.fragment.DialogDisplay;
import com.velnetor.tools.http.OkHttpModelCallBack;
import com.velnetor.tools.utils.StringUtil;
import com.velnetor.tools.utils.ToastUtil;
import com.velnetor.tools.view.TitleBar;

public class AccountInfoActivity extends BaseActivity {
    private Button confirmButton;
    private TextView nameText;
    private TextView idCardText;
    private TextView phoneText;
    private PhoneVerifyRequest accountInfo;

    /**
     * Launches with no extras; everything the screen shows comes from the fetch started in
     * onStart.
     */
    public static void start(Activity activity){
        Intent intent = new Intent(activity,AccountInfoActivity.class);
        activity.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.jrmf_e_activity_account_info;
    }

    @Override
    public void initView() {
        titleBar = findViewById(R.id.titleBar);
        confirmButton = findViewById(R.id.btn_confirm);
        nameText = findViewById(R.id.tv_name);
        idCardText = findViewById(R.id.tv_idCardNum);
        phoneText = findViewById(R.id.tv_idphone);
    }

    @Override
    public void initListener() {
        titleBar.getIvBack().setOnClickListener(this);
        confirmButton.setOnClickListener(this);
    }

    @Override
    protected void initData(Bundle bundle) {
        titleBar.setTitle(getString(R.string.account_info_title));
        confirmButton.setText(getString(R.string.bind_phone));
    }

    /**
     * Fetching in onStart rather than in initData reads the account again each time the user comes
     * back from a later screen, so phone changes show up.
     */
    @Override
    protected void onStart() {
        super.onStart();
        refresh();
    }

    public void refresh(){
        loadAccountInfo();
    }
    /**
     * 请求个人信息
     */
    private void loadAccountInfo(){
        DialogDisplay.getInstance().dialogLoading(this, "加载中...", this);
        HttpManager.queryWalletBaseInfo(
                context,
                userId,
                thirdToken,
                new OkHttpModelCallBack<PhoneVerifyRequest>() {

                    @Override
                    public void onSuccess(PhoneVerifyRequest info) {
                        DialogDisplay.getInstance().dialogCloseLoading(AccountInfoActivity.this);
                        // A null model is handled like a network failure, and accountInfo keeps
                        // any earlier value, so the button still acts on that older data.
                        if (info == null) {
                            ToastUtil.showToast(context, getString(R.string.account_net_error));
                            return;
                        }
                        accountInfo = info;
                        // An empty field leaves the view's current text in place instead of
                        // blanking it.
                        if(!StringUtil.isEmpty(info.businessName)){
                            nameText.setText(info.businessName);
                        }
                        if(!StringUtil.isEmpty(info.registrationNo)){
                            idCardText.setText(info.registrationNo);
                        }
                        if(!StringUtil.isEmpty(info.mobileNo)){
                            // The number is shown through StringUtil.phoneNumReplace, and the
                            // button switches to the revise wording, which matches the ModifyPhone
                            // route in onClick.
                            phoneText.setText(StringUtil.phoneNumReplace(info.mobileNo));
                            phoneText.setTextColor(getResources().getColor(R.color.color_535353));
                            confirmButton.setText(getString(R.string.revise_phone));
                        }else{
                            phoneText.setText(getString(R.string.unbounded));
                            confirmButton.setText(getString(R.string.bind_phone));
                        }
                    }

                    @Override
                    public void onFail(String msg) {
                        DialogDisplay.getInstance().dialogCloseLoading(AccountInfoActivity.this);
                        ToastUtil.showToast(context, getString(R.string.account_net_error));
                    }
                });
    }
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_back) {
            finish();
        } else if (id == R.id.btn_confirm) {
            // accountInfo is null before the first successful fetch, so the tap is ignored. With
            // no mobile number the flow starts at SetPayPwdActivity. With a number, the
            // verification screen gets the ModifyPhone type and the whole fetched model.
            if(accountInfo!=null ){
                if(StringUtil.isEmpty(accountInfo.mobileNo)){
                    SetPayPwdActivity.start(this);
                }else{
                    PhoneVerificationActivity.start(this,PhoneVerifyType.ModifyPhone,accountInfo);
                }

            }
        }
    }
}
