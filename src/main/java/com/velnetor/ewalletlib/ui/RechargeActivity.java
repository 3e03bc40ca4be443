/*
 * Runs the recharge screen, which loads the user's bound cards and recharge limit once, then lets
 * the user pick a payment row in a bottom-sheet dialog and enter an amount. On submit it checks
 * the amount against the limit and asks the server to send a charge code for the card at
 * selectedIndex. The returned trade id goes into currentTradeId, and a reused password dialog
 * sends that id with the entered password for validation. On success it refreshes the wallet
 * screen if one is open and closes after one second. bankCards, selectedIndex, rechargeLimit and
 * currentTradeId are shared between the network callbacks and the dialogs.
 */
package com.velnetor.ewalletlib.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velnetor.ewalletlib.R;
import com.velnetor.ewalletlib.withdraw.InputPwdDialog;
import com.velnetor.ewalletlib.http.HttpManager;
import com.velnetor.ewalletlib.http.model.BaseModel;
import com.velnetor.ewalletlib.http.model.BankCardInfo;
import com.velnetor.ewalletlib.http.model.RechargeModel;
import com.velnetor.tools.fragment.DialogDisplay;
import com.velnetor.tools.http.OkHttpModelCallBack;
import com.velnetor.tools.manager.CusActivityManager;
import com.velnetor.tools.utils.ImageLoadUtil;
import com.velnetor.tools.utils.KeyboardUtil;
import com.velnetor.tools.utils.NoDoubleClickUtils;
import com.velnetor.tools.utils.ScreenUtil;
import com.velnetor.tools.utils.StringUtil;
import com.velnetor.tools.utils.ToastUtil;
import com.velnetor.tools.view.ClearEditText;
import com.velnetor.tools.view.TitleBar;
import com.velnetor.tools.view.passwordview.GridPasswordView;

import java.util.List;

/**
 * 充值页面
 */

public class RechargeActivity extends BaseActivity {
    /**
     * 银行卡列表
     */
    private List<BankCardInfo> bankCards;
    private ImageView payTypeIcon;
    private TextView cardNameView;
    private TextView cardTypeView;
    private ClearEditText moneyEdit;
    private Button nextButton;
    private TextView mountTipView;
    /**
     * Created lazily on the first tap of the card row and reused afterwards, so its rows are built
     * only once.
     */
    private Dialog payTypeDialog;
    private ImageView alipaySelectedIcon;
    private ImageView weixinSelectedIcon;
    private LinearLayout payTypeContainer;
    private LinearLayout bankCardLayout;
    RelativeLayout alipayItem;
    RelativeLayout weixinItem;

    /**
     * Root view of the pay-type sheet, inflated along with payTypeDialog.
     */
    private View payTypeView;
    /**
     * Index into bankCards used by submitRecharge; only the card rows change it.
     */
    private int selectedIndex=0;
    /**
     * Last tag passed to selectPayType: 2 Alipay, 3 WeChat, 4 new card, 5 bound card. It stays -1
     * until a row is tapped.
     */
    private int payType=-1;

    /**
     * 输入密码对话框
     */
    private InputPwdDialog pwdDialog;
    /**
     * 最近一次发送验证码返回的交易号
     */
    private String currentTradeId;
    /**
     * Maximum amount, parsed from the server's limit. It stays 0 until loadBankCards succeeds, but
     * bankCards is also null until then, so submitRecharge stops at the no-card toast before it
     * reaches the limit check.
     */
    private float rechargeLimit;

    @Override
    public int getLayoutId() {
        return R.layout.jrmf_e_activity_recharge;
    }

    @Override
    public void initView() {
        titleBar = findViewById(R.id.titleBar);
        bankCardLayout = findViewById(R.id.ll_bankCard);
        payTypeIcon = findViewById(R.id.iv_bankCardIcon);
        cardNameView = findViewById(R.id.tv_cardName);
        cardTypeView = findViewById(R.id.tv_cardType);
        mountTipView = findViewById(R.id.tv_mount_tip);
        moneyEdit = findViewById(R.id.cet_money);
        nextButton = findViewById(R.id.btn_next);
    }

    @Override
    public void initListener() {
        titleBar.getIvBack().setOnClickListener(this);
        nextButton.setOnClickListener(this);
        bankCardLayout.setOnClickListener(this);
    }

    @Override
    protected void initData(Bundle extras) {
        titleBar.setTitle("充值");
        // This loading dialog is closed in both callbacks of loadBankCards, on success and on
        // failure.
        DialogDisplay.getInstance().dialogLoading(this, "加载中...", this);
        loadBankCards();
    }

    private void loadBankCards() {
        HttpManager.queryChargeInfo(context, userId, thirdToken, new OkHttpModelCallBack<RechargeModel>() {
            @Override
            public void onSuccess(final RechargeModel result) {
                DialogDisplay.getInstance().dialogCloseLoading(RechargeActivity.this);
                if (result == null) {
                    ToastUtil.showToast(context, getString(R.string.net_error_l));
                    return;
                }
                // A successful reply replaces bankCards and rechargeLimit together, so they always
                // come from the same response.
                if (result.isSuccess()) {
                    bankCards = result.cardList;
                    // The server value goes through formatMoneyDouble and is narrowed to float.
                    // The amount check then compares a double against this float.
                    rechargeLimit = (float) StringUtil.formatMoneyDouble(result.limit);
                    // The list may be null or empty. In either case the amount tip is hidden, and
                    // submitRecharge later refuses with the no-card toast.
                    if (result.cardList == null || result.cardList.size() <= 0) {
                        mountTipView.setVisibility(View.INVISIBLE);
                    }
                } else {
                    ToastUtil.showToast(context, result.respmsg);
                }
            }

            @Override
            public void onFail(String message) {
                DialogDisplay.getInstance().dialogCloseLoading(RechargeActivity.this);
                ToastUtil.showToast(context, getString(R.string.net_error_l));
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_back) {
            finish();
        } else if (id == R.id.ll_bankCard) {
            showPayTypeDialog();
        } else if (id == R.id.btn_next) {
            // Rapid repeated taps are dropped here so that one tap sends at most one code request.
            if (!NoDoubleClickUtils.isDoubleClick()) {
                submitRecharge();
            }
        } else if (id == R.id.iv_quit) {
            // iv_quit lives in the pay-type sheet, whose close button was given this activity as
            // its listener in showPayTypeDialog.
            payTypeDialog.dismiss();
        }
    }


    /**
     * 提交充值信息
     */
    private void submitRecharge() {
        // A recharge needs at least one bound card. The card at selectedIndex is used whatever
        // payType is.
        if (bankCards != null && bankCards.size() > 0) {
            String money = moneyEdit.getText().toString().trim();
            if (StringUtil.isEmpty(money)) {
                ToastUtil.showToast(context, getString(R.string.input_recharge_amount));
                return;
            }
            // An amount typed with a trailing dot is first normalised through
            // StringUtil.formatMoney, so the same string is used for the limit check and the
            // request.
            if (money.endsWith(".")) {
                money = StringUtil.formatMoney(money);
            }
            // Amounts above rechargeLimit are refused before any request is made.
            if(StringUtil.formatMoneyDouble(money)>rechargeLimit){
                // Example: with a limit of 500, an entry of 600 is rejected here and no request is
                // made.
                ToastUtil.showToast(RechargeActivity.this,"充值金额超限");
                return;
            }
            final BankCardInfo bankCard = bankCards.get(selectedIndex);
            DialogDisplay.getInstance().dialogLoading(context, "加载中...", this);
            HttpManager.sendChargeCode(context, userId, thirdToken, bankCard.bankCardNo, money, new OkHttpModelCallBack<RechargeModel>() {
                @Override
                public void onSuccess(RechargeModel result) {
                    DialogDisplay.getInstance().dialogCloseLoading(context);
                    // The reply can arrive after the user has left. Once the activity is
                    // finishing, no toast or dialog is shown.
                    if (isFinishing()) {
                        return;
                    }
                    if (result == null) {
                        ToastUtil.showToast(context, getString(R.string.net_error_l));
                        return;
                    }
                    if (result.isSuccess()) {
                        ToastUtil.showToast(context, getString(R.string.send_code_suc));
                        // Each successful code request produces a new trade id. Passing it here
                        // makes the password dialog validate against the most recent one.
                        showPwdDialog(result.trade_id);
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
        } else {
            ToastUtil.showToast(context, getString(R.string.no_card_bind));
        }

    }


    /**
     * 显示输入密码对话框
     */
    private void showPwdDialog(final String tradeId) {
        // 对话框会被复用，校验时始终使用最新的交易号
        currentTradeId = tradeId;
        // The dialog is built once with its listener. Later calls only replace the arguments, so
        // the amount shown always matches the current field text.
        if (pwdDialog == null) {
            pwdDialog = new InputPwdDialog();
            Bundle bundle = new Bundle();
            bundle.putInt("fromKey", 0);
            bundle.putString("jrmf_e_recharge", moneyEdit.getText().toString().trim());
            pwdDialog.setArguments(bundle);
            pwdDialog.setListener(new InputPwdDialog.InputPwdListener() {
                @Override
                public void onFinish(final GridPasswordView passwordView) {
                    KeyboardUtil.hideKeyboard(RechargeActivity.this);
                    DialogDisplay.getInstance().dialogLoading(context, getString(R.string.jrmf_e_loading), RechargeActivity.this);
                    // currentTradeId is read when the password is completed, not when the listener
                    // is created. A code re-sent by forgetPwd is therefore used correctly.
                    HttpManager.validateChargeCode(context, userId, thirdToken, currentTradeId, passwordView.getPassWord(), new OkHttpModelCallBack<BaseModel>() {
                        @Override
                        public void onSuccess(BaseModel model) {
                            DialogDisplay.getInstance().dialogCloseLoading(context);
                            if (model == null) {
                                ToastUtil.showToast(context, getString(R.string.recharge_fail));
                                return;
                            }
                            if (model.isSuccess()) {
                                // The wallet screen is looked up in the activity stack. If it is
                                // open, it reloads so the new balance shows.
                                MyeWalletActivity activity = (MyeWalletActivity) CusActivityManager.getInstance().findActivity(MyeWalletActivity.class);
                                if (activity != null) {
                                    activity.refresh();
                                }
                                ToastUtil.showToast(context, getString(R.string.recharge_suc));
                                // The password is cleared because the same dialog instance is
                                // shown again on the next recharge.
                                passwordView.clearPassword();
                                pwdDialog.dismiss();
                                // finish is posted 1000 ms later through nextButton, so the screen
                                // stays up for one second after the success toast.
                                nextButton.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        finish();
                                    }
                                }, 1000);
                            } else {
                                ToastUtil.showToast(context, model.respmsg);
                            }
                        }

                        @Override
                        public void onFail(String message) {
                            DialogDisplay.getInstance().dialogCloseLoading(context);
                            ToastUtil.showToast(context, getString(R.string.recharge_fail));
                        }
                    });

                }

                @Override
                public void forgetPwd() {
                    // Dismissing and calling submitRecharge again requests a fresh code with the
                    // current amount. That path comes back to showPwdDialog with the new trade id.
                    pwdDialog.dismissAllowingStateLoss();
                    submitRecharge();
                }
            });
        } else {
            Bundle bundle = new Bundle();
            bundle.putInt("fromKey", 0);
            bundle.putString("jrmf_e_recharge", moneyEdit.getText().toString().trim());
            pwdDialog.setArguments(bundle);
        }

        // Both branches end here, so a new or reused dialog is shown under the same tag.
        pwdDialog.show(getSupportFragmentManager(), "input_pwd");

    }

    public void showPayTypeDialog() {
        // The sheet and its rows are built on first use only. Cards loaded after this are not
        // added to it.
        if (payTypeDialog == null) {
            payTypeDialog = new Dialog(this, R.style.Jrmf_e_ActionSheetDialogStyle);

            payTypeView = LayoutInflater.from(this).inflate(
                    R.layout.jrmf_e_dialog_select_pay_type, null);
            payTypeContainer = payTypeView.findViewById(R.id.ll_paytype_container);
            payTypeView.findViewById(R.id.iv_quit).setOnClickListener(this);
            // Card rows and the new-card row are added first, so they sit above the Alipay and
            // WeChat rows added below.
            refreshPayTypeList();

            // p is the window's own attributes object. The height of 300 dp and the full screen
            // width set on it take effect when those attributes are passed back to setAttributes.
            WindowManager.LayoutParams p = payTypeDialog.getWindow()
                    .getAttributes();
            payTypeDialog.setContentView(payTypeView);
            Window payTypeDialogWindow = payTypeDialog.getWindow();
            payTypeDialogWindow.setGravity(Gravity.BOTTOM);
            p.height = ScreenUtil.dp2px(this, 300);
            p.width = ScreenUtil.getScreenWidth(this);
            payTypeDialogWindow.setAttributes(payTypeDialogWindow.getAttributes());
            alipayItem = (RelativeLayout) View.inflate(context, R.layout.jrmf_e_item_select_alipay_type, null);
            weixinItem = (RelativeLayout) View.inflate(context, R.layout.jrmf_e_item_select_weixin_type, null);

            alipaySelectedIcon = alipayItem.findViewById(R.id.iv_alipay_selected);
            weixinSelectedIcon = weixinItem.findViewById(R.id.iv_weixin_selected);


            payTypeContainer.addView(alipayItem, LinearLayout.LayoutParams.MATCH_PARENT, ScreenUtil.dp2px(context, 48));
            payTypeContainer.addView(weixinItem, LinearLayout.LayoutParams.MATCH_PARENT, ScreenUtil.dp2px(context, 48));
        }
        payTypeDialog.show();

        // These listeners are set again on every show, which replaces the previous ones with
        // identical behaviour.
        weixinItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The -1 index keeps the current card selection.
                selectPayType(3, -1);
            }
        });
        alipayItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectPayType(2, -1);
            }
        });
    }

    /**
     * 选择支付方式（2.支付宝 3.微信 4.新卡 5.银行卡）
     */
    private void selectPayType(int tag, int index) {
        // The new-card, Alipay and WeChat rows pass -1, which leaves selectedIndex unchanged.
        if (index >= 0) {
            selectedIndex = index;
        }
        payType = tag;
        if (payType == 2) {
            weixinSelectedIcon.setVisibility(View.GONE);
            alipaySelectedIcon.setVisibility(View.VISIBLE);
            payTypeIcon.setImageResource(R.drawable.jrmf_e_ic_alipay);
            cardNameView.setText("支付宝支付");
        } else if (payType == 3) {
            weixinSelectedIcon.setVisibility(View.VISIBLE);
            alipaySelectedIcon.setVisibility(View.GONE);
            payTypeIcon.setImageResource(R.drawable.jrmf_e_ic_wx);
            cardNameView.setText("微信支付");
        }
        // Every row tap closes the sheet, whatever tag it passed.
        payTypeDialog.dismiss();
    }

    private void refreshPayTypeList() {
        // Clearing first keeps rows from being duplicated if the list is rebuilt.
        payTypeContainer.removeAllViews();
        // With no cards, neither card rows nor the new-card row are added. Only the Alipay and
        // WeChat rows appear.
        if (bankCards != null && bankCards.size() > 0) {
            for (int i = 0; i < bankCards.size(); i++) {
                // Each listener captures its own copy of the loop index, so a tap reports the
                // position of that row.
                final int index = i;
                BankCardInfo bankCard = bankCards.get(index);
                RelativeLayout layout = (RelativeLayout) View.inflate(context, R.layout.jrmf_e_item_select_pay_type, null);
                RelativeLayout itemLayout = layout.findViewById(R.id.rl_pay_type);
                ImageView selectedIcon = layout.findViewById(R.id.iv_selected);
                ImageView logoIcon = layout.findViewById(R.id.iv_bankCardLogo);
                TextView descTextView= layout.findViewById(R.id.tv_cardName);
                // The row text is filled from a format string with the bank name and the masked
                // card number.
                descTextView.setText(String.format(getString(R.string.cardname_card_des), bankCard.bankName, bankCard.bankCardNoDesc));
                if (StringUtil.isNotEmpty(bankCard.logo_url)) {
                    ImageLoadUtil.getInstance().loadImage(logoIcon, bankCard.logo_url);
                }
                // The check mark reflects selectedIndex at the moment the list is built.
                if (selectedIndex == index) {
                    selectedIcon.setVisibility(View.VISIBLE);
                }
                itemLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectPayType(5, index);
                    }
                });
                payTypeContainer.addView(layout, LinearLayout.LayoutParams.MATCH_PARENT, ScreenUtil.dp2px(context, 48));
            }
            // The new-card row is appended after all card rows and passes -1, leaving the selected
            // card unchanged.
            RelativeLayout layout = (RelativeLayout) View.inflate(context, R.layout.jrmf_e_item_new_card, null);
            RelativeLayout itemLayout = layout.findViewById(R.id.rl_new_card);
            itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectPayType(4, -1);
                }
            });
            payTypeContainer.addView(layout, LinearLayout.LayoutParams.MATCH_PARENT, ScreenUtil.dp2px(context, 48));
        }
    }

}
