/*
 * Bank picker. On open it shows a loading dialog and asks HttpManager.queryBankCardList for the
 * supported banks, using the static userId and thirdToken, then fills the banks list that
 * BankAdapter draws. The choice is not returned as an activity result. A tapped row is handed
 * straight to the AddAccountActivity that CusActivityManager finds, and the picker then finishes.
 * Both callbacks close the loading dialog before doing anything else.
 */
package com.velnetor.ewalletlib.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.velnetor.ewalletlib.R;
import com.velnetor.ewalletlib.http.HttpManager;
import com.velnetor.ewalletlib.http.model.SupportBankListModel;
import com.velnetor.ewalletlib.http.model.SupportBankModel;
import com.velnetor.tools.adapter.ViewHolder;
import com.velnetor.tools.fragment.DialogDisplay;
import com.velnetor.tools.http.OkHttpModelCallBack;
import com.velnetor.tools.manager.CusActivityManager;
import com.velnetor.tools.utils.ImageLoadUtil;
import com.velnetor.tools.utils.StringUtil;
import com.velnetor.tools.utils.ToastUtil;
import com.velnetor.tools.view.TitleBar;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择银行: a tap hands the bank to the open AddAccountActivity and closes the list.
 */
public class SupportBankCardActivity extends BaseActivity {
    private ListView bankListView;
    /**
     * Filled by the query; the adapter and the item click both index into it, so a row's position
     * is its index here.
     */
    private final List<SupportBankModel> banks = new ArrayList<>();
    private BankAdapter bankAdapter;

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, SupportBankCardActivity.class));
    }

    @Override
    public int getLayoutId() {
        return R.layout.jrmf_e_activity_support_bank;
    }

    @Override
    public void initView() {
        titleBar = findViewById(R.id.titleBar);
        bankListView = findViewById(R.id.listView);
    }

    @Override
    public void initListener() {
        titleBar.getIvBack().setOnClickListener(this);
        bankListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The picker is opened with startActivity, so the choice goes to the open
                // AddAccountActivity directly. When none is found, the tap only closes the list.
                AddAccountActivity addAccountActivity = (AddAccountActivity) CusActivityManager.getInstance().findActivity(AddAccountActivity.class);
                if (addAccountActivity != null) {
                    addAccountActivity.onBankSelected(banks.get(position));
                }
                finish();
            }
        });
    }

    @Override
    protected void initData(Bundle extras) {
        titleBar.setTitle(getString(R.string.support_bank_title));
        bankAdapter = new BankAdapter();
        bankListView.setAdapter(bankAdapter);
        // Passing this as the listener makes a cancel call BaseActivity.onCancel, which cancels
        // this screen's requests.
        DialogDisplay.getInstance().dialogLoading(this, getString(R.string.jrmf_e_loading), this);
        HttpManager.queryBankCardList(context, userId, thirdToken, new OkHttpModelCallBack<SupportBankListModel>() {
            @Override
            public void onSuccess(SupportBankListModel result) {
                // Closed first in every branch, so the dialog never outlives the answer.
                DialogDisplay.getInstance().dialogCloseLoading(context);
                // A null result is reported like a network failure.
                if (result == null) {
                    ToastUtil.showToast(context, getString(R.string.net_error_l));
                    return;
                }
                if (result.isSuccess()) {
                    // A successful answer without bankList leaves the list empty instead of
                    // failing.
                    if (result.bankList != null) {
                        banks.addAll(result.bankList);
                        bankAdapter.notifyDataSetChanged();
                    }
                } else {
                    // A server refusal shows its respmsg as it came.
                    ToastUtil.showToast(context, result.respmsg);
                }
            }

            @Override
            public void onFail(String msg) {
                DialogDisplay.getInstance().dialogCloseLoading(context);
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

    // 银行适配器
    class BankAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return banks.size();
        }

        @Override
        public Object getItem(int position) {
            return banks.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as the item id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SupportBankModel bank = banks.get(position);
            // Reuses the holder stored on a recycled row; otherwise it inflates
            // jrmf_e_item_support_bank for a new one.
            ViewHolder holder = ViewHolder.get(context, convertView, parent, R.layout.jrmf_e_item_support_bank, position);
            ((TextView) holder.getView(R.id.tv_bankCardName)).setText(bank.bankName);
            // The image loader is only called when there is a logo to load.
            if (StringUtil.isNotEmpty(bank.bankLogo)) {
                ImageLoadUtil.getInstance().loadImage((ImageView) holder.getView(R.id.iv_bankCardLogo), bank.bankLogo);
            }
            return holder.getConvertView();
        }
    }
}
