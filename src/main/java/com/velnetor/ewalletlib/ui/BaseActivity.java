package com.velnetor.ewalletlib.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.velnetor.tools.fragment.LoadingDialogFragment;
import com.velnetor.tools.http.OkHttpWork;
import com.velnetor.tools.manager.CusActivityManager;
import com.velnetor.tools.view.TitleBar;

/**
 * Every wallet screen: sets its layout, then calls initView, initListener and initData with the
 * intent's extras.
 */
public abstract class BaseActivity extends FragmentActivity implements View.OnClickListener,
        LoadingDialogFragment.LoadingDialogListener {
    /**
     * Shared by every screen: MyeWalletActivity gets them from the host, the other screens read
     * them here. Each screen's saved state keeps them for a new process.
     */
    protected static String userId;
    protected static String thirdToken;
    protected Context context;
    protected TitleBar titleBar;

    public abstract int getLayoutId();

    public abstract void initView();

    public abstract void initListener();

    protected abstract void initData(Bundle extras);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        CusActivityManager.getInstance().addActivity(this);
        Bundle extras = getIntent().getExtras();
        if (extras != null && extras.containsKey("userId")) {
            userId = extras.getString("userId");
            thirdToken = extras.getString("thirdToken");
        } else if (userId == null && savedInstanceState != null) {
            userId = savedInstanceState.getString("userId");
            thirdToken = savedInstanceState.getString("thirdToken");
        }
        setContentView(getLayoutId());
        initView();
        initListener();
        initData(extras);
    }

    /**
     * The loading dialog was cancelled: stop this screen's requests.
     */
    @Override
    public void onCancel() {
        OkHttpWork.getInstance().cancel(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("userId", userId);
        outState.putString("thirdToken", thirdToken);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        CusActivityManager.getInstance().removeActivity(this);
    }
}
