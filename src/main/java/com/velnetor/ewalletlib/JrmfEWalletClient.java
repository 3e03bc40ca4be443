/*
 * Opens the wallet screen only after the server confirms that the user's wallet is open. A loading
 * dialog stays up while the check request runs. Its callback closes the dialog and then either
 * starts MyeWalletActivity with the same user id and token or shows a toast.
 */
package com.velnetor.ewalletlib;

import android.app.Activity;

import com.velnetor.ewalletlib.http.HttpManager;
import com.velnetor.ewalletlib.http.model.BaseModel;
import com.velnetor.ewalletlib.ui.MyeWalletActivity;
import com.velnetor.tools.fragment.DialogDisplay;
import com.velnetor.tools.http.OkHttpModelCallBack;
import com.velnetor.tools.utils.SPManager;
import com.velnetor.tools.utils.ToastUtil;

public class JrmfEWalletClient {


    /**
     * The id is written to shared preferences under "userId" before any request, so it stays
     * stored even when the check later fails.
     */
    public static void intentWalletfirm(Activity fromActivity, String userId, String thirdToken) {
        SPManager.getInstance().putString(fromActivity, "userId", userId);
        checkAccount(fromActivity, userId, thirdToken);
    }

    private static void checkAccount(final Activity fromActivity, final String userId, final String thirdToken) {
        DialogDisplay.getInstance().dialogLoading(fromActivity, fromActivity.getString(R.string.jrmf_e_loading));
        HttpManager.checkWalletOpened(fromActivity, userId, thirdToken,
                new OkHttpModelCallBack<BaseModel>() {

                    @Override
                    public void onSuccess(BaseModel model) {
                        // A finishing caller makes the callback return at once, without closing
                        // the dialog or starting a screen; onFail does the same.
                        if (fromActivity.isFinishing()) {
                            return;
                        }
                        DialogDisplay.getInstance().dialogCloseLoading(fromActivity);
                        // On a server-side failure the response's respmsg is shown; only onFail
                        // uses the generic network error text.
                        if (model.isSuccess()) {
                            MyeWalletActivity.start(fromActivity, userId, thirdToken);
                        } else {
                            ToastUtil.showToast(fromActivity, model.respmsg);
                        }
                    }

                    @Override
                    public void onFail(String msg) {
                        if (fromActivity.isFinishing()) {
                            return;
                        }
                        DialogDisplay.getInstance().dialogCloseLoading(fromActivity);
                        ToastUtil.showToast(fromActivity, fromActivity.getString(R.string.net_error_l));
                    }
                });
    }
}
