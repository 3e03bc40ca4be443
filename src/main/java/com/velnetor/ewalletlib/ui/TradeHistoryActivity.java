/*
 * Trade list screen. initData shows a loading dialog and asks HttpManager.queryTradeHistory for
 * the first page. On success, showTrades turns each Trade into a two-line row. A null answer, a
 * refusal or a failure ends in a toast once the dialog has closed.
 */
package com.velnetor.ewalletlib.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.velnetor.ewalletlib.R;
import com.velnetor.ewalletlib.http.HttpManager;
import com.velnetor.ewalletlib.http.model.TradeHistoryModel;
import com.velnetor.tools.fragment.DialogDisplay;
import com.velnetor.tools.http.OkHttpModelCallBack;
import com.velnetor.tools.utils.ToastUtil;
import com.velnetor.tools.view.TitleBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 交易记录: the wallet's trades, newest first.
 */
public class TradeHistoryActivity extends BaseActivity {
    private ListView tradeListView;

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, TradeHistoryActivity.class));
    }

    @Override
    public int getLayoutId() {
        return R.layout.jrmf_e_activity_trade_history;
    }

    @Override
    public void initView() {
        titleBar = findViewById(R.id.titleBar);
        tradeListView = findViewById(R.id.listView);
        // Until showTrades sets an adapter, and whenever that adapter has no rows, tv_empty is
        // shown instead of the list.
        tradeListView.setEmptyView(findViewById(R.id.tv_empty));
    }

    @Override
    public void initListener() {
        titleBar.getIvBack().setOnClickListener(this);
    }

    @Override
    protected void initData(Bundle extras) {
        titleBar.setTitle(getString(R.string.trade_history_title));
        DialogDisplay.getInstance().dialogLoading(this, getString(R.string.jrmf_e_loading), this);
        // dateType 0 and accountType 0: every trade of the wallet, first page
        HttpManager.queryTradeHistory(context, userId, thirdToken, 0, 1, 0, new OkHttpModelCallBack<TradeHistoryModel>() {
            @Override
            public void onSuccess(TradeHistoryModel result) {
                // Closed before any branch, so a toast never appears under a still-spinning
                // dialog.
                DialogDisplay.getInstance().dialogCloseLoading(context);
                if (result == null) {
                    ToastUtil.showToast(context, getString(R.string.net_error_l));
                    return;
                }
                if (result.isSuccess()) {
                    // tradeList may be null here; showTrades treats that as zero rows.
                    showTrades(result.tradeList);
                } else {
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

    /**
     * Builds a fresh SimpleAdapter on each call; a null list gives zero rows, which brings up
     * tv_empty.
     */
    private void showTrades(List<TradeHistoryModel.Trade> trades) {
        List<Map<String, String>> rows = new ArrayList<>();
        if (trades != null) {
            for (TradeHistoryModel.Trade trade : trades) {
                Map<String, String> row = new HashMap<>();
                // For example, tradeName 提现 and amount 100.00 give "提现  ¥ 100.00", with the two
                // spaces kept.
                row.put("title", trade.tradeName + "  ¥ " + trade.amount);
                row.put("time", trade.tradeTime);
                rows.add(row);
            }
        }
        // title goes to text1 and time to text2 of the platform's two-line list row.
        tradeListView.setAdapter(new SimpleAdapter(this, rows, android.R.layout.simple_list_item_2,
                new String[]{"title", "time"}, new int[]{android.R.id.text1, android.R.id.text2}));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_back) {
            finish();
        }
    }
}
