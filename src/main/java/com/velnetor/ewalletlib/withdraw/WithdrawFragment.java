/*
 * Drives a withdrawal screen: loads the default account and amount limit, lets the user pick a
 * bound card or add a new one, checks the typed amount, then asks for a six-digit transaction
 * password before either withdrawing or opening the add-account screen. Each onResume clears the
 * card list and calls loadInfo, which on success fills the card view, sets maxAmount and chains
 * loadHttpData to refill datas. operationType is set before the password dialog opens and is read
 * after verification to pick the next step. cardId is shared by the card picker and the withdrawal
 * request.
 */
package com.velnetor.ewalletlib.withdraw;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velnetor.ewalletlib.R;
import com.velnetor.ewalletlib.constants.AccountAction;
import com.velnetor.ewalletlib.constants.PhoneVerifyType;
import com.velnetor.ewalletlib.http.HttpManager;
import com.velnetor.ewalletlib.http.model.AccountInfoModel;
import com.velnetor.ewalletlib.http.model.AddAccountModel;
import com.velnetor.ewalletlib.http.model.BankCardListModel;
import com.velnetor.ewalletlib.http.model.BaseModel;
import com.velnetor.ewalletlib.http.model.PasswordCheckModel;
import com.velnetor.ewalletlib.http.model.PhoneVerifyRequest;
import com.velnetor.ewalletlib.ui.AddAccountActivity;
import com.velnetor.ewalletlib.ui.MyeWalletActivity;
import com.velnetor.ewalletlib.ui.PhoneVerificationActivity;
import com.velnetor.ewalletlib.ui.SetPayPwdActivity;
import com.velnetor.ewalletlib.ui.WithdrawSuccessActivity;
import com.velnetor.tools.fragment.BaseFragment;
import com.velnetor.tools.fragment.DialogDisplay;
import com.velnetor.tools.fragment.InputPwdErrorDialogFragment;
import com.velnetor.tools.fragment.LoadingDialogFragment;
import com.velnetor.tools.http.OkHttpModelCallBack;
import com.velnetor.tools.http.OkHttpWork;
import com.velnetor.tools.manager.CusActivityManager;
import com.velnetor.tools.utils.ImageLoadUtil;
import com.velnetor.tools.utils.KeyboardUtil;
import com.velnetor.tools.utils.LogUtil;
import com.velnetor.tools.utils.NoDoubleClickUtils;
import com.velnetor.tools.utils.SPManager;
import com.velnetor.tools.utils.ScreenUtil;
import com.velnetor.tools.utils.StringUtil;
import com.velnetor.tools.utils.ToastUtil;
import com.velnetor.tools.view.ClearEditText;
import com.velnetor.tools.view.passwordview.GridPasswordView;

import java.util.ArrayList;
import java.util.List;

/**
 * 提现fragment
 */
public class WithdrawFragment extends BaseFragment implements LoadingDialogFragment.LoadingDialogListener {
    private ClearEditText cet_get_money_time;
    private ClearEditText etMoneyEdit;

    private Dialog bottomDialog;
    private View contentLayout;
    private LinearLayout ll_paytype_container;

    private InputPwdDialog pwdDialog;

    private LinearLayout llAddCardLayout;
    private LinearLayout llBankCardLayout;

    private ImageView ivBankIconView;
    private TextView tvCardNameView;
    private TextView tvCardTypeView;
    private TextView tvLimitView;
    private TextView tvOverMoneyTipView;
    private TextView tvAllMoneyView;
    private TextView tvTipView;
    private View btnNext;
    /**
     * Read from the "index" argument in initData and kept here.
     */
    private int clickIndex = -1;

    /**
     * Copied from the server's isHasTranPwd on every successful loadInfo; showDialog treats 0 as
     * "no transaction password set".
     */
    private int isSetPwd;

    private String userId;
    private String thirdToken;
    /**
     * Upper limit for a withdrawal as a decimal string, the smaller of balance and arriveMoney
     * from loadInfo, or "0" when no balance comes back; checkOverMoney, getDeposit and the
     * all-money link all read it.
     */
    String maxAmount;

    /**
     * Bound cards from loadHttpData, cleared on every refresh; getDeposit refuses to continue
     * while it is empty.
     */
    private List<AddAccountModel> datas;
    private int selectedPosition = 0;
    private String cardId; /*当前选择的卡id*/
    /**
     * 4 when the "new card" row was tapped, 5 when an existing card row was tapped; -1 until the
     * picker is used.
     */
    private int selectedType = -1;

    /**
     * Set to AddAccount or withdraw just before showDialog, and read once the password is verified
     * to choose between adding an account and withdrawing.
     */
    private AccountAction operationType;
    private InputPwdErrorDialogFragment inputErrorDialog;

    /**
     * The three bundle keys written here are the ones initData reads back.
     */
    public static WithdrawFragment newInstance(int type, String userId, String thirdToken) {
        WithdrawFragment f = new WithdrawFragment();
        Bundle bdl = new Bundle();
        bdl.putInt("index", type);
        bdl.putString("userId", userId);
        bdl.putString("thirdToken", thirdToken);
        f.setArguments(bdl);
        return f;
    }

    @Override
    public int getLayoutId() {
        return R.layout.jrmf_e_fragment_getdeposit;
    }

    @Override
    public void initView() {
        cet_get_money_time = rootView.findViewById(R.id.cet_get_money_time);
        etMoneyEdit = rootView.findViewById(R.id.cet_get_money);
        llAddCardLayout = rootView.findViewById(R.id.ll_add_card);
        llBankCardLayout = rootView.findViewById(R.id.ll_bankCard);
        ivBankIconView = rootView.findViewById(R.id.iv_bankIcon);
        tvCardNameView = rootView.findViewById(R.id.tv_cardName);
        tvCardTypeView = rootView.findViewById(R.id.tv_cardType);
        tvLimitView = rootView.findViewById(R.id.tv_limit);
        tvOverMoneyTipView = rootView.findViewById(R.id.tv_over_tip);
        tvAllMoneyView = rootView.findViewById(R.id.tv_all_money);
        tvTipView = rootView.findViewById(R.id.tv_tip);
        btnNext = rootView.findViewById(R.id.btn_next);
    }

    @Override
    public void initListener() {
        btnNext.setOnClickListener(this);
        llAddCardLayout.setOnClickListener(this);
        llBankCardLayout.setOnClickListener(this);
        tvAllMoneyView.setOnClickListener(this);

        etMoneyEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs on every keystroke, so the over-limit toast appears while typing rather
                // than only on submit.
                checkOverMoney(s);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * 检查超额
     */
    protected void checkOverMoney(CharSequence s) {
        // Before loadInfo has set maxAmount there is no limit to compare against, so nothing is
        // checked.
        if (StringUtil.isEmpty(maxAmount)) {
            return;
        }
        // Input that cannot be parsed, such as an empty field, yields null and is skipped.
        // Example: maxAmount "100" and typed "150" gives 150.0 > 100.0, so the over-limit toast
        // shows.
        Double moneyD = StringUtil.string2double(s.toString());
        if (moneyD == null) {
            return;
        }

        if (moneyD > Double.valueOf(maxAmount)) {
            ToastUtil.showNoWaitToast(fromActivity, getString(R.string.get_deposit_over));
        }
    }

    @Override
    protected void initData(Bundle arguments) {
        if (arguments != null) {
            clickIndex = arguments.getInt("index");
            thirdToken = arguments.getString("thirdToken");
            userId = arguments.getString("userId");
            // datas is created only here, and the loading dialog opened here is closed by the
            // loadInfo and loadHttpData callbacks.
            datas = new ArrayList<>();
            DialogDisplay.getInstance().dialogLoading(fromActivity, "加载中...");
        }
    }

    public void refresh() {
        // Clearing first matters because loadHttpData inserts the fetched cards rather than
        // replacing the list.
        datas.clear();
        loadInfo();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on each resume picks up cards or passwords changed on screens started from
        // here.
        refresh();
    }


    public void loadInfo() {
        HttpManager.queryDefaultAccount(fromActivity, userId,
                thirdToken, new OkHttpModelCallBack<AccountInfoModel>() {
                    @Override
                    public void onSuccess(AccountInfoModel model) {
                        // The loading dialog is closed before the finishing check, so it is
                        // dismissed even when the rest of the callback is skipped.
                        DialogDisplay.getInstance().dialogCloseLoading(fromActivity);
                        if (fromActivity.isFinishing()) {
                            return;
                        }

                        if (model == null) {
                            ToastUtil.showToast(fromActivity, getString(R.string.net_error_l));
                            return;
                        }
                        if (model.isSuccess()) {
                            // The card list request is chained only after a successful account
                            // query, so datas is refilled on each successful resume.
                            loadHttpData();
                            // isAccount == 1 means a default card exists: its bank name, last four
                            // digits and logo are shown, and its id becomes cardId. Otherwise the
                            // add-card row is shown and the limit text is hidden but still filled
                            // below.
                            if (model.isAccount == 1) {
                                llAddCardLayout.setVisibility(View.GONE);
                                llBankCardLayout.setVisibility(View.VISIBLE);
                                tvCardNameView.setText(model.bankName);
                                tvCardTypeView.setText(String.format(getString(R.string.card_des), StringUtil.getAfterFour(model.accountId)));
                                if (StringUtil.isNotEmpty(model.logoUrl)) {
                                    ImageLoadUtil.getInstance().loadImage(ivBankIconView, model.logoUrl);
                                }
                                tvLimitView.setVisibility(View.VISIBLE);
                                selectedPosition = 0;
                                cardId = model.id;
                                isSetPwd = model.isHasTranPwd;
                            } else {
                                llAddCardLayout.setVisibility(View.VISIBLE);
                                llBankCardLayout.setVisibility(View.GONE);
                                tvLimitView.setVisibility(View.INVISIBLE);
                                isSetPwd = model.isHasTranPwd;
                            }
                            cet_get_money_time.setText(model.arriveDate);
                            String strLimit = getString(R.string.card_limit);
                            // Example: balance "80" and arriveMoney "200" gives 80 < 200, so
                            // maxAmount is "80"; with balance "500" the limit becomes "200".
                            if (StringUtil.isNotEmpty(model.balance)) {
                                if (StringUtil.string2double(model.balance) < StringUtil.string2double(model.arriveMoney)) {
                                    maxAmount = model.balance;
                                    tvLimitView.setText(String.format(strLimit, model.balance));
                                } else {
                                    maxAmount = model.arriveMoney;
                                    tvLimitView.setText(String.format(strLimit, model.arriveMoney));
                                }
                            } else {
                                maxAmount = "0";
                                tvLimitView.setText(String.format(strLimit, maxAmount));
                            }

                        } else {
                            ToastUtil.showToast(fromActivity, model.respmsg);
                        }
                    }

                    @Override
                    public void onFail(String msg) {
                        DialogDisplay.getInstance().dialogCloseLoading(fromActivity);
                        ToastUtil.showToast(fromActivity, getString(R.string.net_error_l));
                    }
                });
    }


    @Override
    public void onClick(View v) {

        int id = v.getId();
        if (id == R.id.btn_next) {
            // Rapid repeated taps are dropped so only one withdrawal flow starts.
            if (!NoDoubleClickUtils.isDoubleClick()) {
                getDeposit();
            }

        } else if (id == R.id.ll_add_card) {
            // Adding a card also goes through password verification; operationType tells verifyPsw
            // to open AddAccountActivity afterwards.
            operationType = AccountAction.AddAccount;
            showDialog("");

        } else if (id == R.id.ll_bankCard) {
            showBottomDialog();

        } else if (id == R.id.iv_quit) {
            // iv_quit is the close icon inside the bottom sheet; its click listener is set in
            // showBottomDialog, so bottomDialog exists by the time this runs.
            bottomDialog.dismiss();

        } else if (id == R.id.tv_all_money) {//全部金额点击
            if (StringUtil.isNotEmpty(maxAmount)) {
                // Fills the field with the formatted limit, which also triggers checkOverMoney
                // through the text watcher.
                etMoneyEdit.setText(StringUtil.formatMoney(maxAmount));
                etMoneyEdit.setSelection(maxAmount.length());
            }
        }
    }

    /**
     * 提现
     */
    private void getDeposit() {

        // The bound-card list, not cardId, decides whether a withdrawal may start; with no cards a
        // "no card bound" toast is shown.
        if (datas != null && datas.size() > 0) {
            String amount = etMoneyEdit.getText().toString().trim();
            if (StringUtil.isEmpty(amount)) {
                ToastUtil.showToast(fromActivity, getString(R.string.no_input_amount));
                return;
            } else if (amount.endsWith(".")) {
                ToastUtil.showToast(fromActivity, "金额格式错误");
                return;
            }
            // Example: maxAmount "80" rejects "100"; "0" or "-1" fall to the next check and are
            // rejected as invalid.
            if (Double.valueOf(amount) > Double.valueOf(maxAmount)) {
                ToastUtil.showNoWaitToast(fromActivity, getString(R.string.get_deposit_over));
                return;
            } else if (Double.valueOf(amount) <= 0) {
                ToastUtil.showToast(fromActivity, getString(R.string.input_amount_error));
                return;
            }

            // 跳转到设置密码页面
            if (SPManager.getInstance().getInt(fromActivity, "isHasPwd", -1) == 0) {
                SetPayPwdActivity.start(fromActivity);
            } else {
                // Without a selected card id nothing happens.
                if (cardId != null) {
                    operationType = AccountAction.withdraw;
                    showDialog("");
                }
            }
        } else {
            ToastUtil.showToast(fromActivity, getString(R.string.no_card_bind));
        }
    }

    /**
     * 提现
     */
    private void reqDeposit(final String amount, String password) {
        // This loading dialog reports cancellation to the host activity rather than to this
        // fragment's onCancel.
        DialogDisplay.getInstance().dialogLoading(fromActivity, getString(R.string.jrmf_e_loading), (LoadingDialogFragment.LoadingDialogListener) fromActivity);
        HttpManager.withdraw(getActivity(), userId, thirdToken, amount, cardId, password,
                new OkHttpModelCallBack<BaseModel>() {

                    @Override
                    public void onSuccess(BaseModel model) {
                        DialogDisplay.getInstance().dialogCloseLoading(fromActivity);
                        if (model == null) {
                            ToastUtil.showToast(fromActivity, getString(R.string.net_error_l));
                            return;
                        }

                        if (model.isSuccess()) {
                            // Refreshes the wallet screen if it is still in the activity stack, so
                            // its balance reflects the withdrawal when the user returns.
                            MyeWalletActivity walletActivity = (MyeWalletActivity) CusActivityManager.getInstance().findActivity(MyeWalletActivity.class);
                            if (walletActivity != null) {
                                walletActivity.refresh();
                            }

                            pwdDialog.dismiss();
                            getActivity().startActivity(new Intent(getActivity(), WithdrawSuccessActivity.class));
                            // After a successful withdrawal the success screen is opened and the
                            // host activity finishes, so the user cannot go back to this form.
                            getActivity().finish();
                        } else {
                            // On a server rejection only the password dialog is closed and the
                            // message is shown; the form stays for another try.
                            pwdDialog.dismiss();
                            ToastUtil.showLongToast(getActivity(), model.respmsg);
                        }
                    }

                    @Override
                    public void onFail(String msg) {
                        DialogDisplay.getInstance().dialogCloseLoading(fromActivity);
                        ToastUtil.showToast(fromActivity, getString(R.string.net_error_l));
                    }
                });
    }

    public void showBottomDialog() {
        // The sheet and its layout are built once and reused; later calls only rebuild the rows
        // inside it.
        if (bottomDialog == null) {
            bottomDialog = new Dialog(fromActivity,
                    R.style.Jrmf_e_ActionSheetDialogStyle);
            contentLayout = LayoutInflater.from(fromActivity).inflate(
                    R.layout.jrmf_e_dialog_select_pay_type, null);
            ll_paytype_container = contentLayout.findViewById(R.id.ll_paytype_container);
            ((TextView) contentLayout.findViewById(R.id.tv_title)).setText(getString(R.string.select_bank_card));
            contentLayout.findViewById(R.id.iv_quit).setOnClickListener(this);
            refreshCardList();

            // These are the window's own attribute params, so the 300 dp height and full-screen
            // width set below take effect when setAttributes is called.
            WindowManager.LayoutParams lp_bcDialog = bottomDialog.getWindow()
                    .getAttributes();
            bottomDialog.setContentView(contentLayout);
            Window window = bottomDialog.getWindow();
            window.setGravity(Gravity.BOTTOM);
            lp_bcDialog.height = ScreenUtil.dp2px(fromActivity, 300);
            lp_bcDialog.width = ScreenUtil.getScreenWidth(fromActivity);
            window.setAttributes(window.getAttributes());
        } else {
            refreshCardList();
        }
        bottomDialog.show();
    }

    /**
     * type 4 is the "new card" row and starts the add-account flow with the password dialog; any
     * other type shows the card at position in datas and makes its id the new cardId.
     */
    private void selectedCard(int type, int position) {
        selectedPosition = position;
        bottomDialog.dismiss();
        selectedType = type;
        if (selectedType == 4) {
            operationType = AccountAction.AddAccount;
            showDialog("");
        } else {
            // position is only used here, so the -1 passed with type 4 never reaches datas.get.
            AddAccountModel addAccountModel = datas.get(position);
            tvCardNameView.setText(addAccountModel.bankName);
            tvCardTypeView.setText(String.format(getString(R.string.card_des), StringUtil.getAfterFour(addAccountModel.accountId)));
            if (StringUtil.isNotEmpty(addAccountModel.logoUrl)) {
                ImageLoadUtil.getInstance().loadImage(ivBankIconView, addAccountModel.logoUrl);
            }
            cardId = addAccountModel.id;
        }
    }


    private void refreshCardList() {
        // All rows are removed first, so calling this again never duplicates rows.
        ll_paytype_container.removeAllViews();
        // With no cards the sheet stays empty, including the "new card" row.
        if (datas != null && datas.size() > 0) {
            for (int i = 0; i < datas.size(); i++) {
                AddAccountModel addAccountModel = datas.get(i);
                final int position = i;
                RelativeLayout viewGroup = (RelativeLayout) View
                        .inflate(fromActivity, R.layout.jrmf_e_item_select_pay_type, null);
                RelativeLayout rl_pay_type = viewGroup.findViewById(R.id.rl_pay_type);
                ImageView iv_selected = viewGroup.findViewById(R.id.iv_selected);
                ImageView iv_bc_logo = viewGroup.findViewById(R.id.iv_bankCardLogo);
                TextView tv_cardName = viewGroup.findViewById(R.id.tv_cardName);
                tv_cardName.setText(String.format(getString(R.string.cardname_card_des), addAccountModel.bankName, StringUtil.getAfterFour(addAccountModel.accountId)));
                if (StringUtil.isNotEmpty(addAccountModel.logoUrl)) {
                    ImageLoadUtil.getInstance().loadImage(iv_bc_logo, addAccountModel.logoUrl);
                }
                // The check mark follows cardId, so the card chosen last, or the default card from
                // loadInfo, is marked.
                if (cardId != null && cardId.equals(addAccountModel.id)) {
                    iv_selected.setVisibility(View.VISIBLE);
                } else {
                    iv_selected.setVisibility(View.GONE);
                }
                rl_pay_type.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The final copy of i is captured so each row selects its own card.
                        selectedCard(5, position);
                    }
                });
                ll_paytype_container.addView(viewGroup, LinearLayout.LayoutParams.MATCH_PARENT, ScreenUtil.dp2px(fromActivity, 48));
            }

            // After the n card rows, one "new card" row is appended, each row 48 dp high.
            RelativeLayout viewGroup = (RelativeLayout) View
                    .inflate(fromActivity, R.layout.jrmf_e_item_new_card, null);
            RelativeLayout rl_new_card = viewGroup.findViewById(R.id.rl_new_card);
            rl_new_card.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    selectedCard(4, -1);
                }
            });
            ll_paytype_container.addView(viewGroup, LinearLayout.LayoutParams.MATCH_PARENT, ScreenUtil.dp2px(fromActivity, 48));
        }
    }

    /**
     * Every call here passes an empty cardDes.
     */
    private void showDialog(String cardDes) {

        LogUtil.e("tag", "isSetPwd   " + isSetPwd);
        // With no transaction password set, an error dialog of type 1 offers to open
        // SetPayPwdActivity instead of asking for a password.
        if (isSetPwd == 0) {
            showErrorDialog(getString(R.string.not_set_psw), "取消", "去设置", 1);
            return;
        }

        // The dialog and its listener are created once; later calls only replace its arguments
        // before showing it again.
        if (pwdDialog == null) {
            pwdDialog = new InputPwdDialog();
            Bundle bundle = new Bundle();
            bundle.putInt("fromKey", 3);
            bundle.putString("bankDes", cardDes);
            bundle.putString("msg", getString(R.string.please_psw));
            pwdDialog.setArguments(bundle);
            pwdDialog.setListener(new InputPwdDialog.InputPwdListener() {
                @Override
                public void onFinish(GridPasswordView passwordView) {
                    KeyboardUtil.hideKeyboard(getActivity());
                    verifyPsw(passwordView);
                }

                @Override
                public void forgetPwd() {
                    // "Forgot password" opens phone verification in retrieve mode with the mobile
                    // number stored in preferences, or an empty string if none is stored.
                    PhoneVerifyRequest phoneVerifyRequest = new PhoneVerifyRequest();
                    phoneVerifyRequest.mobileNo = SPManager.getInstance().getString(getActivity(), "mobileNo", "");
                    PhoneVerificationActivity.start(getActivity(), PhoneVerifyType.RetrievePsw, phoneVerifyRequest);
                }
            });
        } else {
            Bundle bundle = new Bundle();
            bundle.putInt("fromKey", 3);
            bundle.putString("bankDes", cardDes);
            bundle.putString("msg", getString(R.string.please_psw));
            pwdDialog.setArguments(bundle);
        }
        pwdDialog.show(getActivity().getSupportFragmentManager(), "input_pwd");
    }

    /**
     * 验证密码
     */
    private void verifyPsw(final GridPasswordView passwordView) {
        final String psw = passwordView.getPassWord();

        // Only a six-character password is sent to the server; anything else gets a toast and no
        // request.
        if (StringUtil.isEmpty(psw) || psw.length() != 6) {
            ToastUtil.showToast(getActivity(), getString(R.string.pwd_error));
            return;
        }

        // Passing this fragment as listener makes cancelling the loading dialog call onCancel,
        // which cancels the pending requests.
        DialogDisplay.getInstance().dialogLoading(getActivity(), getString(R.string.jrmf_e_loading), this);
        HttpManager.validateTranPwd(getActivity(), userId, thirdToken, psw,
                new OkHttpModelCallBack<PasswordCheckModel>() {
                    @Override
                    public void onSuccess(PasswordCheckModel model) {
                        DialogDisplay.getInstance().dialogCloseLoading(getActivity());
                        if (model == null) {
                            ToastUtil.showToast(getActivity(), getString(R.string.net_error_l));
                        } else {
                            if (model.isSuccess()) {
                                // After a successful check, operationType picks the next step. For
                                // a withdrawal the field's current text, untrimmed, is sent as the
                                // amount.
                                if (operationType == AccountAction.AddAccount) {
                                    AddAccountActivity.start(fromActivity, AccountAction.AddAccount);
                                } else if (operationType == AccountAction.withdraw) {
                                    reqDeposit(etMoneyEdit.getText().toString(), psw);
                                }
                                if (pwdDialog != null) {
                                    pwdDialog.dismiss();
                                }
                            } else {
                                // On a wrong password the entry is cleared and the dialog closed;
                                // a type 2 error dialog is shown only when the server sent a
                                // message, with its right button leading to password recovery.
                                passwordView.clearPassword();
                                if (pwdDialog != null) {
                                    pwdDialog.dismiss();
                                }
                                if (StringUtil.isNotEmpty(model.respmsg)) {
                                    showErrorDialog(model.respmsg, "取消", "忘记密码", 2);
                                }
                            }
                        }
                    }

                    @Override
                    public void onFail(String msg) {
                        DialogDisplay.getInstance().dialogCloseLoading(getActivity());
                        ToastUtil.showToast(getActivity(), getString(R.string.net_error_l));
                    }
                });
    }

    /**
     * 密码错误弹框
     */
    private void showErrorDialog(String errorMsg, String left, String right, final int type) {
        // A dialog is only built when none is held; both buttons set the field back to null, so
        // the next call builds a fresh one with the current message and type.
        if (inputErrorDialog == null) {
            inputErrorDialog = DialogDisplay.getInstance().dialogLeftAndRight(getActivity(), errorMsg, left, right,
                    new InputPwdErrorDialogFragment.InputPwdErrorListener() {
                        @Override
                        public void onRight() {
                            inputErrorDialog.dismiss();
                            // type 1 opens the set-password screen; any other type opens phone
                            // verification for password retrieval.
                            if (type == 1) {
                                SetPayPwdActivity.start(getActivity());
                            } else {
                                PhoneVerifyRequest phoneVerifyRequest = new PhoneVerifyRequest();
                                phoneVerifyRequest.mobileNo = SPManager.getInstance().getString(getActivity(), "mobileNo", "");
                                PhoneVerificationActivity.start(getActivity(), PhoneVerifyType.RetrievePsw, phoneVerifyRequest);
                            }
                            inputErrorDialog = null;
                        }

                        @Override
                        public void onLeft() {
                            inputErrorDialog.dismiss();
                            inputErrorDialog = null;
                        }
                    });
        }
        inputErrorDialog.show(getActivity().getSupportFragmentManager(), "input_pwd_error");
    }

    /**
     * 获取绑定的银行卡列表
     */
    private void loadHttpData() {
        HttpManager.queryAccountList(getActivity(), userId, thirdToken, new OkHttpModelCallBack<BankCardListModel>() {
            @Override
            public void onSuccess(BankCardListModel model) {
                DialogDisplay.getInstance().dialogCloseLoading(getActivity());
                if (model == null) {
                    ToastUtil.showToast(getActivity(), getString(R.string.net_error_l));
                } else {
                    if (model.isSuccess()) {
                        if (model.cardList != null && model.cardList.size() > 0) {
                            // Fetched cards are inserted at the front of datas; refresh clears it
                            // before each reload.
                            datas.addAll(0, model.cardList);
                        }
                    } else {
                        // A server-side failure leaves datas empty, so getDeposit will report that
                        // no card is bound.
                        ToastUtil.showToast(getActivity(), model.respmsg);
                    }
                }
            }

            @Override
            public void onFail(String msg) {
                DialogDisplay.getInstance().dialogCloseLoading(getActivity());
                ToastUtil.showToast(getActivity(), getString(R.string.net_error_l));
            }
        });
    }

    @Override
    public void onCancel() {
        // Cancels the network calls tagged with the host activity, not only the password check.
        OkHttpWork.getInstance().cancel(getActivity());
    }
}
