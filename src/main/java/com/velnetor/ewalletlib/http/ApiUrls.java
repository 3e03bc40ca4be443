/*
 * Holds the wallet server endpoint addresses as interface constants. Each one is built by
 * appending an "api/v1/wallet/" or "api/v3/wallet/" path to the base URL that JrmfClient returns,
 * and HttpManager posts its requests to them.
 */
package com.velnetor.ewalletlib.http;

import com.velnetor.tools.JrmfClient;

public interface ApiUrls {

    /**
     * Interface fields are implicitly static final. This one is not a compile-time constant, so
     * JrmfClient.getBaseUrl() is read once, when ApiUrls is first used. The base URL must be set
     * before that, and must end with a slash, because the paths are appended directly.
     */
    String baseUrl = JrmfClient.getBaseUrl();

    String chargeInfoUrl = baseUrl + "api/v1/wallet/" + "account/chargeInfo.shtml";

    String chargeSendCodeUrl = baseUrl + "api/v1/wallet/" + "account/chargeSendCode.shtml";

    String chargeValiCodeUrl = baseUrl + "api/v1/wallet/" + "account/chargeValiCode.shtml";

    /**
     * This is the same string as baseUrl, so v1 and v3 endpoints differ only in their path
     * segment.
     */
    String v3BaseUrl = baseUrl;

    String microBaseInfoUrl = v3BaseUrl + "api/v3/wallet/" + "microBBaseInfo.shtml";

    /**
     * This concatenates to exactly the same address as microBaseInfoUrl.
     */
    String microBaseInfoAltUrl = v3BaseUrl + "api/v3/wallet/" + "microBBaseInfo.shtml";

    String mobileSendCodeUrl = v3BaseUrl + "api/v3/wallet/" + "setMicroBMobileSendCode.shtml";

    String checkModelAndTranPwdUrl = v3BaseUrl + "api/v3/wallet/" + "ifModelAndTransPwd.shtml";

    String validateTranPwdUrl = v3BaseUrl + "api/v3/wallet/" + "account/mBValiTranPwd.shtml";

    String updateTranPwdUrl = v3BaseUrl + "api/v3/wallet/" + "mBModifyUpdateTranPwd.shtml";

    String modifyTranPwdUrl = v3BaseUrl + "api/v3/wallet/" + "mBModifyTranPwd.shtml";

    String accountListUrl = v3BaseUrl + "api/v3/wallet/" + "microBAccountList.shtml";

    String createAccountUrl = v3BaseUrl + "api/v3/wallet/" + "createMBAccount.shtml";

    String modifyAccountUrl = v3BaseUrl + "api/v3/wallet/" + "modifyMBAccount.shtml";

    String checkWalletOpenedUrl = v3BaseUrl + "api/v3/wallet/" + "ifOpenWallet.shtml";

    String bankCardListUrl = v3BaseUrl + "api/v3/wallet/" + "microBbankCardList.shtml";

    String setMobileValiCodeUrl = v3BaseUrl + "api/v3/wallet/" + "setMicroBMobileValiCode.shtml";

    String validateMobileUrl = v3BaseUrl + "api/v3/wallet/" + "mBValiMobile.shtml";

    String modifyMobileNoUrl = v3BaseUrl + "api/v3/wallet/" + "mBModifyMobileNo.shtml";

    String deleteAccountUrl = v3BaseUrl + "api/v3/wallet/" + "deleteMBAccount.shtml";

    String defaultAccountUrl = v3BaseUrl + "api/v3/wallet/" + "microBAccountDefault.shtml";

    String withdrawUrl = v3BaseUrl + "api/v3/wallet/" + "mBWithdrawOut.shtml";

    String tradeHistoryUrl = v3BaseUrl + "api/v3/wallet/" + "tradeMBHistory.shtml";
}
