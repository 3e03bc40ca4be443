/*
 * Lists the user's bound bank cards with an add-card row at the end, and puts every card action
 * behind the transaction password. Every onStart reloads the list from the server and keeps one
 * placeholder model as the last entry, so the adapter can draw it as the add row. Tapping unbind,
 * details or add records selectedIndex and pendingAction, and showPasswordDialog then either
 * offers password setup or opens the input dialog. verifyPassword checks the entered code on the
 * server and dispatches on pendingAction, and the code kept in the static password field is reused
 * by the unbind request and the details screen.
 */
package com.velnetor.ewalletlib.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.velnetor.ewalletlib.R;
import com.velnetor.ewalletlib.constants.AccountAction;
import com.velnetor.ewalletlib.constants.BankCardAction;
import com.velnetor.ewalletlib.constants.PhoneVerifyType;
import com.velnetor.ewalletlib.http.HttpManager;
import com.velnetor.ewalletlib.http.model.AddAccountModel;
import com.velnetor.ewalletlib.http.model.BankCardListModel;
import com.velnetor.ewalletlib.http.model.BaseModel;
import com.velnetor.ewalletlib.http.model.PasswordCheckModel;
import com.velnetor.ewalletlib.http.model.PhoneVerifyRequest;
import com.velnetor.ewalletlib.withdraw.InputPwdDialog;
import com.velnetor.tools.adapter.ViewHolder;
import com.velnetor.tools.fragment.DialogDisplay;
import com.velnetor.tools.fragment.InputPwdErrorDialogFragment;
import com.velnetor.tools.http.OkHttpModelCallBack;
import com.velnetor.tools.manager.CusActivityManager;
import com.velnetor.tools.utils.DrawableUtil;
import com.velnetor.tools.utils.ImageLoadUtil;
import com.velnetor.tools.utils.KeyboardUtil;
import com.velnetor.tools.utils.SPManager;
import com.velnetor.tools.utils.StringUtil;
import com.velnetor.tools.utils.ToastUtil;
import com.velnetor.tools.view.TitleBar;
import com.velnetor.tools.view.passwordview.GridPasswordView;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述:我的银行卡
 */
public class BankSettingActivity extends BaseActivity {
    /**
     * Built on the first showPasswordDialog call and kept; later calls only replace its arguments
     * and keep the listener from that first build.
     */
    private InputPwdDialog passwordDialog;
    /**
     * Held only while an error dialog is up; both of its buttons set it back to null, so the next
     * showErrorDialog call builds a new one.
     */
    private InputPwdErrorDialogFragment errorDialog;
    private ListView bankListView;
    /**
     * Server cards followed by one empty placeholder AddAccountModel, which has to stay last
     * because the adapter draws the final position as the add-card row.
     */
    private List<AddAccountModel> cards;
    private BankCardAdapter cardAdapter;
    /**
     * Position in cards of the last tapped card, read after password verification to pick the card
     * for details or unbind.
     */
    private int selectedIndex;
    /**
     * Action to run once the password checks out; the row click handlers set it before they open
     * the dialog.
     */
    private BankCardAction pendingAction;
    /**
     * Copied from the card list response; 0 makes showPasswordDialog offer password setup instead
     * of the input dialog, and it is also 0 until the first load succeeds.
     */
    private int hasTranPwd;
    /**
     * Static, so it outlives this instance; verifyPassword writes each entry here before its
     * length check, and a server rejection blanks it.
     */
    private static String password;

    public static void start(Activity activity) {
        Intent intent = new Intent(activity, BankSettingActivity.class);
        activity.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.jrmf_e_activity_bank_setting;
    }

    @Override
    public void initView() {
        titleBar = findViewById(R.id.titleBar);
        bankListView = findViewById(R.id.listView);
    }

    @Override
    public void initListener() {
        titleBar.getIvBack().setOnClickListener(this);
    }

    @Override
    protected void initData(Bundle bundle) {
        titleBar.setTitle(getString(R.string.my_bank_title));
        cards = new ArrayList<>();
        cards.add(new AddAccountModel());//新增银行的占位model
        // 卡列表适配器
        cardAdapter = new BankCardAdapter();
        bankListView.setAdapter(cardAdapter);
        // The loading dialog opened here is closed by the callbacks of the first loadCards call,
        // which onStart triggers.
        DialogDisplay.getInstance().dialogLoading(this, "加载中...", this);
    }

    /**
     * 刷新数据
     */
    public void refresh() {
        // Clearing the list and adding the placeholder again before each load keeps exactly one
        // add row; otherwise repeated onStart calls would stack old cards and placeholders.
        cards.clear();
        cards.add(new AddAccountModel());//新增银行的占位model
        loadCards();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every return to this screen, so the list reloads after a card is added or a
        // password is set in another screen.
        refresh();
    }


    /**************************  网络请求 *************************/
    /**
     * 加载卡列表
     */
    private void loadCards() {
        HttpManager.queryAccountList(context, userId, thirdToken, new OkHttpModelCallBack<BankCardListModel>() {
            @Override
            public void onSuccess(BankCardListModel result) {
                DialogDisplay.getInstance().dialogCloseLoading(BankSettingActivity.this);
                if (result == null) {
                    ToastUtil.showToast(context, getString(R.string.net_error_l));
                    return;
                }
                if (result.isSuccess()) {
                    // Stored even when the card list is empty, so a user with no cards still gets
                    // the right prompt when tapping the add row.
                    hasTranPwd = result.isHasTranPwd;
                    if (result.cardList != null && result.cardList.size() > 0) {
                        // Inserting at index 0 keeps the placeholder at the end; with two cards
                        // the list becomes card, card, placeholder.
                        cards.addAll(0, result.cardList);
                        cardAdapter.notifyDataSetChanged();
                    }
                } else {
                    ToastUtil.showToast(context, result.respmsg);
                }

            }

            @Override
            public void onFail(String error) {
                DialogDisplay.getInstance().dialogCloseLoading(BankSettingActivity.this);
                ToastUtil.showToast(context, getString(R.string.net_error_l));
            }
        });
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_back) {
            finish();
        }
    }

    /**
     * 显示密码框
     */
    private void showPasswordDialog() {
        // Zero means no password is set, so the type 1 error dialog opens instead; its right
        // button leads to SetPayPwdActivity.
        if (hasTranPwd == 0) {
            showErrorDialog(getString(R.string.not_set_psw), "取消", "去设置", 1);
            return;
        }
        if (passwordDialog == null) {
            passwordDialog = new InputPwdDialog();
            Bundle bundle = new Bundle();
            bundle.putInt("fromKey", 3);
            bundle.putString("msg", getString(R.string.please_psw));
            passwordDialog.setArguments(bundle);
            passwordDialog.setListener(new InputPwdDialog.InputPwdListener() {
                @Override
                public void onFinish(GridPasswordView pwdView) {
                    KeyboardUtil.hideKeyboard(BankSettingActivity.this);
                    verifyPassword(pwdView);
                }

                @Override
                public void forgetPwd() {
                    PhoneVerifyRequest request = new PhoneVerifyRequest();
                    // Mobile number that the wallet home screen cached; an empty string if it was
                    // never saved.
                    request.mobileNo = SPManager.getInstance().getString(BankSettingActivity.this, "mobileNo", "");
                    PhoneVerificationActivity.start(BankSettingActivity.this, PhoneVerifyType.RetrievePsw, request);

                }
            });
        } else {
            // The dialog already exists, so only its arguments are set again.
            Bundle bundle = new Bundle();
            bundle.putInt("fromKey", 3);
            bundle.putString("msg", getString(R.string.please_psw));
            passwordDialog.setArguments(bundle);
        }
        passwordDialog.show(getSupportFragmentManager(), "input_pwd");
    }


    /**
     * 解绑
     */
    protected void unbindCard(final AddAccountModel addModel) {
        // Returns without a request when there is no model, or when the list is empty, which
        // cannot happen while the placeholder is present.
        if (cards == null || cards.size() <= 0 || addModel == null) {
            return;
        }
        DialogDisplay.getInstance().dialogLoading(this, "解绑中...", this);
        // Sends the card id together with the code that verifyPassword stored.
        HttpManager.deleteAccount(context, userId, thirdToken, addModel.id, password, new OkHttpModelCallBack<BaseModel>() {
            @Override
            public void onSuccess(BaseModel result) {
                DialogDisplay.getInstance().dialogCloseLoading(context);
                if (result == null) {
                    ToastUtil.showToast(context, getString(R.string.net_error_l));
                    return;
                }

                if (result.isSuccess()) {
                    ToastUtil.showToast(context, getString(R.string.unbind_suc));
                    //刷新界面
                    cards.remove(selectedIndex);
                    cardAdapter.notifyDataSetChanged();
                    passwordDialog.dismiss();

                    //刷新钱包首页
                    MyeWalletActivity walletActivity = (MyeWalletActivity) CusActivityManager.getInstance().findActivity(MyeWalletActivity.class);
                    if (walletActivity != null) {
                        walletActivity.refresh();
                    }
                    refresh();
                } else {
                    // Only for the R0012 status, a long toast shows the message and the type 2
                    // error dialog opens with empty texts; its buttons lead to password recovery
                    // or back to the password entry.
                    if ("R0012".equals(result.respstat)) {
                        ToastUtil.showLongToast(context, result.respmsg);
                        showErrorDialog("", "", "", 2);
                        passwordDialog.dismiss();
                    } else {
                        ToastUtil.showToast(context, result.respmsg);
                    }
                }
            }

            @Override
            public void onFail(String error) {
                DialogDisplay.getInstance().dialogCloseLoading(context);
                ToastUtil.showToast(context, getString(R.string.net_error_l));
            }
        });

    }

    /**
     * 验证支付密码
     */
    private void verifyPassword(final GridPasswordView pwdView) {
        String pwd = pwdView.getPassWord();
        // Stored before validation, so even a too-short entry replaces the previous code.
        password = pwd;
        // Needs exactly six characters; an entry like 12345 only shows a toast and sends no
        // request.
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
                if (result.isSuccess()) {
                    // Dispatches on the action the row tap recorded; details gets the selected
                    // card and the verified code, while add needs neither.
                    if (pendingAction == BankCardAction.cardDetails) { //查看卡详情
                        AddAccountActivity.startWithDetails(BankSettingActivity.this, AccountAction.AccountDetails, cards.get(selectedIndex), password);
                    } else if (pendingAction == BankCardAction.addCard) { //添加银行卡
                        AddAccountActivity.start(BankSettingActivity.this, AccountAction.AddAccount);
                    } else if (pendingAction == BankCardAction.unbindCard) { //解绑
                        // unbindCard opens its own loading dialog and sends its own request; the
                        // password dialog is dismissed just below.
                        unbindCard(cards.get(selectedIndex));
                    }

                    if (passwordDialog != null) {
                        passwordDialog.dismiss();
                    }
                } else {
                    // On rejection the view and the stored code are cleared and the dialog is
                    // closed; a type 2 error dialog follows only when the server sent a message.
                    pwdView.clearPassword();
                    password = "";
                    if (passwordDialog != null) {
                        passwordDialog.dismiss();
                    }

                    if (StringUtil.isNotEmpty(result.respmsg)) {
                        showErrorDialog(result.respmsg, "取消", "忘记密码", 2);
                    }
                }
            }

            @Override
            public void onFail(String error) {
                DialogDisplay.getInstance().dialogCloseLoading(context);
                ToastUtil.showToast(context, getString(R.string.net_error_l));
            }
        });
    }


    /**
     * 显示错误框
     */
    private void showErrorDialog(String msg, String left, String right, final int type) {
        // A dialog is built only when none is held, so msg, left, right and type take effect at
        // that build, and its listener keeps the type from that call.
        if (errorDialog == null) {
            errorDialog = DialogDisplay.getInstance().dialogLeftAndRight(context, msg, left, right, new InputPwdErrorDialogFragment.InputPwdErrorListener() {
                @Override
                public void onRight() {
                    errorDialog.dismiss();
                    // Type 1 leads to password setup; any other type leads to phone verification
                    // for password retrieval.
                    if (type == 1) {
                        SetPayPwdActivity.start(BankSettingActivity.this);
                    } else {
                        PhoneVerifyRequest request = new PhoneVerifyRequest();
                        request.mobileNo = SPManager.getInstance().getString(BankSettingActivity.this, "mobileNo", "");
                        PhoneVerificationActivity.start(BankSettingActivity.this, PhoneVerifyType.RetrievePsw, request);
                    }
                    errorDialog = null;
                }

                @Override
                public void onLeft() {
                    errorDialog.dismiss();
                    // For type 2 the left button reopens the password entry so the user can try
                    // again.
                    if (type == 2) {
                        showPasswordDialog();
                    }
                    errorDialog = null;
                }
            });
        }
        errorDialog.show(getSupportFragmentManager(), "input_pwd_error");
    }

    // 银行卡适配器
    class BankCardAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return cards == null ? 0 : cards.size();
        }

        @Override
        public Object getItem(int position) {
            return cards == null ? null : cards.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            // The final position, which holds the placeholder, gets type 1; with three entries
            // position 2 is the add row and positions 0 and 1 are cards.
            if (position == cards.size() - 1) {
                return 1;
            } else {
                return 0;
            }
        }

        @Override
        public int getViewTypeCount() {
            // Two view types let the ListView recycle card rows and the add row separately, so a
            // convertView of one layout is never passed to the other.
            return 2;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (getItemViewType(position) == 0) { //银行卡样式
                final AddAccountModel addModel = cards.get(position);
                ViewHolder itemHolder = ViewHolder.get(context, convertView, parent,
                        R.layout.jrmf_e_item_setting_bank_cark_list, position);

                LinearLayout llItemRoot = (LinearLayout) itemHolder.getView(R.id.ll_item_root);
                ImageView ivCardIcon = (ImageView) itemHolder.getView(R.id.iv_bankCardLogo);
                TextView tvCardName = (TextView) itemHolder.getView(R.id.tv_bankCardName);
                TextView tvCardNum = (TextView) itemHolder.getView(R.id.tv_bankCardNum);

                TextView tvUnbind = (TextView) itemHolder.getView(R.id.tv_unbind);
                TextView tvDetail = (TextView) itemHolder.getView(R.id.tv_detail);

                // The logo is loaded only when the model has a URL.
                if (StringUtil.isNotEmpty(addModel.logoUrl)) {
                    ImageLoadUtil.getInstance().loadImage(ivCardIcon, addModel.logoUrl);
                }
                tvCardName.setText(addModel.bankName);
                // The card number line shows StringUtil.getAfterFour of the account id, wrapped as
                // 尾号(...).
                tvCardNum.setText("尾号(" + StringUtil.getAfterFour(addModel.accountId) + ")");

                llItemRoot.setBackgroundDrawable(DrawableUtil.generateDrawable(context, "#157efb", 6));

                //解绑
                tvUnbind.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Listeners are set again on every bind, so each one captures the position
                        // of the row it is on.
                        selectedIndex = position;
                        pendingAction = BankCardAction.unbindCard;
                        showPasswordDialog();
                    }
                });

                //查看详情
                tvDetail.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectedIndex = position;
                        pendingAction = BankCardAction.cardDetails;
                        showPasswordDialog();
                    }
                });
                return itemHolder.getConvertView();
            } else {
                ViewHolder itemHolder = ViewHolder.get(context, convertView, parent,
                        R.layout.jrmf_e_item_add_bank_card, position);
                LinearLayout llAdd = (LinearLayout) itemHolder.getView(R.id.ll_add_card);

                llAdd.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Adding a card leaves selectedIndex unchanged, because the add branch
                        // never reads the model (the list may have shrunk below it since).
                        pendingAction = BankCardAction.addCard;
                        showPasswordDialog();
                    }
                });
                return itemHolder.getConvertView();
            }
        }
    }
}
