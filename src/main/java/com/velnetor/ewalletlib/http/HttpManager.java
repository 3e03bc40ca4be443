/*
 * Builds and sends the wallet's HTTP requests. Every request method gets a fresh map from
 * buildBaseParams and adds custUid and thirdToken plus its own fields. It then posts the map to
 * one ApiUrls endpoint through the OkHttpWork singleton, which hands the reply to the supplied
 * callback. buildBaseParams stamps each map with partner id, device type, timestamp and an
 * optional valiAuth flag, and throws when no partner id is set. init stands apart: it gathers
 * device details on a worker thread and uploads them to the collect URL without a callback.
 */
package com.velnetor.ewalletlib.http;

import android.annotation.SuppressLint;
import android.content.Context;

import com.velnetor.ewalletlib.device.DeviceInfoHelper;
import com.velnetor.ewalletlib.http.model.AccountInfoModel;
import com.velnetor.ewalletlib.http.model.AddAccountModel;
import com.velnetor.ewalletlib.http.model.BankCardListModel;
import com.velnetor.ewalletlib.http.model.BaseInfoModel;
import com.velnetor.ewalletlib.http.model.BaseModel;
import com.velnetor.ewalletlib.http.model.CommonResponse;
import com.velnetor.ewalletlib.http.model.MobileSendCodeModel;
import com.velnetor.ewalletlib.http.model.PasswordCheckModel;
import com.velnetor.ewalletlib.http.model.PhoneVerifyRequest;
import com.velnetor.ewalletlib.http.model.SupportBankListModel;
import com.velnetor.ewalletlib.http.model.TradeHistoryModel;
import com.velnetor.tools.JrmfClient;
import com.velnetor.tools.http.OkHttpModelCallBack;
import com.velnetor.tools.http.OkHttpWork;
import com.velnetor.tools.utils.DesUtil;
import com.velnetor.tools.utils.DeviceUUIDUtil;
import com.velnetor.tools.utils.StringUtil;
import com.velnetor.tools.utils.ThreadUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class HttpManager {
    /**
     * Posts custUid and thirdToken to microBaseInfoUrl, and the callback is typed to receive a
     * BaseInfoModel.
     */
    public static void queryMicroBaseInfo(Context context, String orgId_outUserId,
                                          String thirdToken, OkHttpModelCallBack<BaseInfoModel> callBack) {
        // buildBaseParams throws IllegalStateException here, before any network call, when the
        // partner id is empty. The caller therefore sees that failure as a thrown exception, not
        // through the callback.
        Map<String, Object> params = buildBaseParams();
        params.put("custUid", orgId_outUserId);
        params.put("thirdToken", thirdToken);
        OkHttpWork.getInstance().post(context, ApiUrls.microBaseInfoUrl, params, callBack);
    }

    /**
     * The callback is a raw OkHttpModelCallBack, so no result type is declared for the charge info
     * reply.
     */
    public static void queryChargeInfo(Context context, String orgId_outUserId,
                                       String thirdToken, OkHttpModelCallBack callBack) {
        Map<String, Object> params = buildBaseParams();
        params.put("custUid", orgId_outUserId);
        params.put("thirdToken", thirdToken);
        OkHttpWork.getInstance().post(context, ApiUrls.chargeInfoUrl, params, callBack);
    }

    /**
     * The card number and amount are sent as the caller's strings, without formatting or range
     * checks.
     */
    public static void sendChargeCode(Context context, String orgId_outUserId,
                                      String thirdToken, String bankCardNo, String amount, OkHttpModelCallBack callBack) {
        Map<String, Object> params = buildBaseParams();
        params.put("custUid", orgId_outUserId);
        params.put("thirdToken", thirdToken);
        params.put("bankCardNo", bankCardNo);
        params.put("amount", amount);
        OkHttpWork.getInstance().post(context, ApiUrls.chargeSendCodeUrl, params, callBack);
    }

    /**
     * The tradeId and tradeCode pair is posted to chargeValiCodeUrl unchanged, and the reply is
     * read as a BaseModel.
     */
    public static void validateChargeCode(Context context, String orgId_outUserId,
                                          String thirdToken, String tradeId, String tradeCode,
                                          OkHttpModelCallBack<BaseModel> callBack) {
        Map<String, Object> params = buildBaseParams();
        params.put("custUid", orgId_outUserId);
        params.put("thirdToken", thirdToken);
        params.put("tradeId", tradeId);
        params.put("tradeCode", tradeCode);
        OkHttpWork.getInstance().post(context, ApiUrls.chargeValiCodeUrl, params, callBack);
    }

    /**
     * Copies each AddAccountModel field into the map, so addAccountModel must be non-null or a
     * NullPointerException is thrown. The model's province and city fields are sent under the keys
     * provinceName and cityName.
     */
    public static void createAccount(Context context, String orgId_outUserId, String thirdToken,
                                     AddAccountModel addAccountModel,
                                     OkHttpModelCallBack<CommonResponse> callBack) {
        Map<String, Object> params = buildBaseParams();
        params.put("thirdToken", thirdToken);
        params.put("custUid", orgId_outUserId);

        params.put("bankName", addAccountModel.bankName);
        params.put("logoUrl", addAccountModel.logoUrl);
        params.put("accountId", addAccountModel.accountId);
        params.put("provinceName", addAccountModel.province);
        params.put("cityName", addAccountModel.city);
        params.put("subBranch", addAccountModel.subBranch);
        params.put("netLine", addAccountModel.netLine);

        params.put("certificateType", addAccountModel.certificateType);
        params.put("socialCreditCode", addAccountModel.socialCreditCode);

        OkHttpWork.getInstance().post(context, ApiUrls.createAccountUrl, params, callBack);
    }

    /**
     * Sends the same account fields as createAccount, adds tranPwd and the model's id, and posts
     * to modifyAccountUrl.
     */
    public static void modifyAccount(Context context, String orgId_outUserId, String thirdToken, AddAccountModel accountModel,
                                     String tranPwd, OkHttpModelCallBack<CommonResponse> callBack) {
        Map<String, Object> params = buildBaseParams();
        params.put("thirdToken", thirdToken);
        params.put("custUid", orgId_outUserId);


        params.put("bankName", accountModel.bankName);
        params.put("accountId", accountModel.accountId);
        params.put("provinceName", accountModel.province);
        params.put("cityName", accountModel.city);
        params.put("subBranch", accountModel.subBranch);
        params.put("logoUrl", accountModel.logoUrl);
        params.put("netLine", accountModel.netLine);
        params.put("certificateType", accountModel.certificateType);
        params.put("socialCreditCode", accountModel.socialCreditCode);

        // tranPwd is put into the map as received.
        params.put("tranPwd", tranPwd);
        params.put("id", accountModel.id);

        OkHttpWork.getInstance().post(context, ApiUrls.modifyAccountUrl, params, callBack);
    }

    /**
     * The list reply is parsed into a BankCardListModel.
     */
    public static void queryAccountList(Context context, String orgId_outUserId, String thirdToken,
                                        OkHttpModelCallBack<BankCardListModel> callBack) {
        Map<String, Object> params = buildBaseParams();
        params.put("custUid", orgId_outUserId);
        params.put("thirdToken", thirdToken);
        OkHttpWork.getInstance().post(context, ApiUrls.accountListUrl, params, callBack);
    }

    /**
     * Fetches from bankCardListUrl into a SupportBankListModel, which is a different endpoint and
     * model from queryAccountList.
     */
    public static void queryBankCardList(Context context, String orgId_outUserId, String thirdToken,
                                         OkHttpModelCallBack<SupportBankListModel> callBack) {
        Map<String, Object> params = buildBaseParams();
        params.put("custUid", orgId_outUserId);
        params.put("thirdToken", thirdToken);
        OkHttpWork.getInstance().post(context, ApiUrls.bankCardListUrl, params, callBack);
    }

    /**
     * The reply is read as a PhoneVerifyRequest.
     */
    public static void checkModelAndTranPwd(Context context, String orgId_outUserId, String thirdToken,
                                            OkHttpModelCallBack<PhoneVerifyRequest> callBack) {
        Map<String, Object> params = buildBaseParams();
        params.put("custUid", orgId_outUserId);
        params.put("thirdToken", thirdToken);
        OkHttpWork.getInstance().post(context, ApiUrls.checkModelAndTranPwdUrl, params, callBack);
    }

    /**
     * Removes the account with the given id. The request is authorized by the transaction
     * password.
     */
    public static void deleteAccount(Context context, String orgId_outUserId, String thirdToken,
                                     String id, String oldTranPwd,
                                     OkHttpModelCallBack<BaseModel> callBack) {
        Map<String, Object> params = buildBaseParams();
        params.put("custUid", orgId_outUserId);
        params.put("thirdToken", thirdToken);
        params.put("id", id);
        // The password is DES-encrypted with DesUtil under a fixed key string, so only ciphertext
        // goes into the map.
        params.put("tranPwd", DesUtil.encrypt(oldTranPwd, "YOUR_DES_KEY"));
        OkHttpWork.getInstance().post(context, ApiUrls.deleteAccountUrl, params, callBack);
    }


    /**
     * Posts mobileNo together with the mobileToken and code pair and the DES-encrypted transaction
     * password.
     */
    public static void setMobileValiCode(Context context, String orgId_outUserId, String thirdToken,
                                         String mobileNo, String mobileToken, String code,
                                         String tranPwd, OkHttpModelCallBack<BaseModel> callBack) {
        Map<String, Object> params = buildBaseParams();
        params.put("custUid", orgId_outUserId);
        params.put("thirdToken", thirdToken);
        params.put("mobileToken", mobileToken);
        params.put("code", code);
        params.put("mobileNo", mobileNo);
        params.put("tranPwd", DesUtil.encrypt(tranPwd, "YOUR_DES_KEY"));
        OkHttpWork.getInstance().post(context, ApiUrls.setMobileValiCodeUrl, params, callBack);
    }

    /**
     * dateType, page and accountType are boxed into Integer values in the map, while pageSize is
     * put as an empty string.
     */
    public static void queryTradeHistory(Context context, String orgId_outUserId,
                                         String thirdToken, int dateType, int page, int accountType,
                                         OkHttpModelCallBack<TradeHistoryModel> callBack) {
        Map<String, Object> params = buildBaseParams();
        params.put("custUid", orgId_outUserId);
        params.put("thirdToken", thirdToken);
        params.put("dateType", dateType);
        params.put("page", page);
        params.put("pageSize", "");
        params.put("accountType", accountType);

        OkHttpWork.getInstance().post(context, ApiUrls.tradeHistoryUrl, params, callBack);
    }

    /**
     * Posts only the target mobileNo, and the reply is read as a MobileSendCodeModel.
     */
    public static void sendMobileCode(Context context, String orgId_outUserId, String thirdToken,
                                      String mobileNo, OkHttpModelCallBack<MobileSendCodeModel> callBack) {
        Map<String, Object> params = buildBaseParams();
        params.put("custUid", orgId_outUserId);
        params.put("thirdToken", thirdToken);
        params.put("mobileNo", mobileNo);
        OkHttpWork.getInstance().post(context, ApiUrls.mobileSendCodeUrl, params, callBack);
    }

    /**
     * Sends the mobileToken and code pair without a mobile number, and reads the reply as a
     * PasswordCheckModel.
     */
    public static void validateMobile(Context context, String orgId_outUserId, String thirdToken,
                                      String mobileToken, String code,
                                      OkHttpModelCallBack<PasswordCheckModel> callBack) {
        Map<String, Object> params = buildBaseParams();
        params.put("custUid", orgId_outUserId);
        params.put("thirdToken", thirdToken);
        params.put("mobileToken", mobileToken);
        params.put("code", code);
        OkHttpWork.getInstance().post(context, ApiUrls.validateMobileUrl, params, callBack);
    }

    /**
     * The new number is sent under the key mobileNo, together with the mobileToken and code pair.
     */
    public static void modifyMobileNo(Context context, String orgId_outUserId, String thirdToken,
                                      String mobileToken, String code, String newMobile,
                                      OkHttpModelCallBack<PasswordCheckModel> callBack) {
        Map<String, Object> params = buildBaseParams();
        params.put("custUid", orgId_outUserId);
        params.put("thirdToken", thirdToken);
        params.put("mobileToken", mobileToken);
        params.put("code", code);
        params.put("mobileNo", newMobile);
        OkHttpWork.getInstance().post(context, ApiUrls.modifyMobileNoUrl, params, callBack);
    }

    /**
     * Posts to microBaseInfoAltUrl, which is the same address as the one queryMicroBaseInfo uses.
     * Here the reply is read as a PhoneVerifyRequest instead of a BaseInfoModel.
     */
    public static void queryWalletBaseInfo(Context mContext, String orgId_outUserId, String thirdToken,
                                           OkHttpModelCallBack<PhoneVerifyRequest> okHttpModelCallBack) {
        Map<String, Object> params = buildBaseParams();
        params.put("custUid", orgId_outUserId);
        params.put("thirdToken", thirdToken);
        OkHttpWork.getInstance().post(mContext, ApiUrls.microBaseInfoAltUrl, params, okHttpModelCallBack);
    }

    /**
     * The reply is read as an AccountInfoModel.
     */
    public static void queryDefaultAccount(Context mContext, String orgId_outUserId, String thirdToken,
                                           OkHttpModelCallBack<AccountInfoModel> okHttpModelCallBack) {
        Map<String, Object> params = buildBaseParams();
        params.put("custUid", orgId_outUserId);
        params.put("thirdToken", thirdToken);
        OkHttpWork.getInstance().post(mContext, ApiUrls.defaultAccountUrl, params, okHttpModelCallBack);
    }

    /**
     * The amount is sent under the key money and the bank card id under id. The transaction
     * password is DES-encrypted before sending.
     */
    public static void withdraw(Context context, String orgId_outUserId, String thirdToken, String withdrawAmount,
                                String bankCardId, String tranPwd,
                                OkHttpModelCallBack<BaseModel> callBack) {
        Map<String, Object> params = buildBaseParams();
        params.put("custUid", orgId_outUserId);
        params.put("thirdToken", thirdToken);
        params.put("money", withdrawAmount);
        params.put("id", bankCardId);
        params.put("tranPwd", DesUtil.encrypt(tranPwd, "YOUR_DES_KEY"));
        OkHttpWork.getInstance().post(context, ApiUrls.withdrawUrl, params, callBack);
    }

    /**
     * The DES-encrypted password is sent under the key aesTranPwd.
     */
    public static void validateTranPwd(Context context, String orgId_outUserId, String thirdToken, String tranPwd,
                                       OkHttpModelCallBack<PasswordCheckModel> callBack) {
        Map<String, Object> params = buildBaseParams();
        params.put("custUid", orgId_outUserId);
        params.put("thirdToken", thirdToken);
        params.put("aesTranPwd", DesUtil.encrypt(tranPwd, "YOUR_DES_KEY"));
        OkHttpWork.getInstance().post(context, ApiUrls.validateTranPwdUrl, params, callBack);
    }

    /**
     * Each password is encrypted separately with the same key, and the two values go under
     * oldTranPwd and newTranPwd.
     */
    public static void updateTranPwd(Context context, String orgId_outUserId, String thirdToken,
                                     String oldTranPwd, String newTranPwd,
                                     OkHttpModelCallBack<PasswordCheckModel> callBack) {
        Map<String, Object> params = buildBaseParams();
        params.put("custUid", orgId_outUserId);
        params.put("thirdToken", thirdToken);
        params.put("oldTranPwd", DesUtil.encrypt(oldTranPwd, "YOUR_DES_KEY"));
        params.put("newTranPwd", DesUtil.encrypt(newTranPwd, "YOUR_DES_KEY"));
        OkHttpWork.getInstance().post(context, ApiUrls.updateTranPwdUrl, params, callBack);
    }

    /**
     * The change is authorized by the mobileToken and code pair, and no old password is sent. Only
     * the new password is DES-encrypted.
     */
    public static void modifyTranPwd(Context context, String orgId_outUserId, String thirdToken,
                                     String mobileToken, String code, String newTranPwd,
                                     OkHttpModelCallBack<PasswordCheckModel> callBack) {
        Map<String, Object> params = buildBaseParams();
        params.put("custUid", orgId_outUserId);
        params.put("thirdToken", thirdToken);
        params.put("code", code);
        params.put("mobileToken", mobileToken);
        params.put("newTranPwd", DesUtil.encrypt(newTranPwd, "YOUR_DES_KEY"));

        OkHttpWork.getInstance().post(context, ApiUrls.modifyTranPwdUrl, params, callBack);
    }

    /**
     * Returns a new HashMap on each call, so requests never share a map. Callers add their keys
     * after this, so a caller key with the same name would replace a base value.
     */
    private static Map<String, Object> buildBaseParams() {
        Map<String, Object> params = new HashMap<>();
        // Reads the partner id on every call, so a change made through JrmfClient applies to the
        // next request.
        String partnerId = JrmfClient.getPartnerid();
        if (StringUtil.isEmpty(partnerId))
            throw new IllegalStateException("partner_id 不能为空");

        params.put("partnerId", partnerId);
        params.put("deviceType", "android");
        params.put("timeStamp", currentTimeStamp());
        // When dynamic validation is off, the valiAuth key is absent from the map rather than set
        // to another value.
        if (JrmfClient.isDynamicVail())
            params.put("valiAuth", "1");
        return params;
    }

    /**
     * Returns at once after handing the work to ThreadUtil. The device lookups and upload
     * therefore run off the calling thread, and nothing reports their result.
     */
    public static void init(final Context context) {
        ThreadUtil.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // These lookups take the Context captured by the Runnable, so it is held until the
                // task runs.
                String deviceIMEI = DeviceInfoHelper.getDeviceIMEI(context);
                String deviceType = DeviceInfoHelper.getDeviceType();
                String sysVersion = DeviceInfoHelper.getSysVersion(context);
                String appName = DeviceInfoHelper.getAppName(context);
                String location = DeviceInfoHelper.getLocation(context);
                String partnerId = DeviceInfoHelper.getPartnerId();
                String custUid = DeviceInfoHelper.getCustUid(context);
                String deviceUUID = new DeviceUUIDUtil(context).getDeviceUUID();

                String sdkName = "企业钱包SDK";
                String sdkVersion = "1.1.0";

                // This map is built directly, not through buildBaseParams. It skips the empty
                // partner id check and the timestamp, and takes partnerId from DeviceInfoHelper.
                Map<String, Object> params = new HashMap<>();
                params.put("deviceIMEI", deviceIMEI);
                params.put("deviceType", deviceType);
                params.put("sysVersion", sysVersion);
                params.put("sdkVersion", sdkVersion);
                params.put("appName", appName);
                params.put("location", location);
                params.put("partnerId", partnerId);
                params.put("custUid", custUid);
                params.put("deviceuuid", deviceUUID);
                params.put("sdkName", sdkName);
                // uploadContent takes no callback, so a failed upload is not reported to init's
                // caller.
                OkHttpWork.getInstance().uploadContent(JrmfClient.getCollectUrl(), params);
            }
        });
    }

    /**
     * The lint suppression covers constructing SimpleDateFormat without an explicit Locale. The
     * device's default locale and time zone are used.
     */
    @SuppressLint("SimpleDateFormat")
    private static String currentTimeStamp() {
        // A new formatter is made per call because SimpleDateFormat is not thread-safe. The output
        // is 14 digits: a four-digit year, then two digits each for month, day, hour on a 24-hour
        // clock, minute and second.
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
        return df.format(new Date(System.currentTimeMillis()));
    }

    /**
     * 检查用户钱包状态
     */
    public static void checkWalletOpened(Context mContext, String orgId_outUserId,
                                         String thirdToken, OkHttpModelCallBack<BaseModel> callback) {
        // Like the other requests, this throws before posting if no partner id is configured.
        Map<String, Object> params = buildBaseParams();
        params.put("custUid", orgId_outUserId);
        params.put("thirdToken", thirdToken);
        OkHttpWork.getInstance().post(mContext, ApiUrls.checkWalletOpenedUrl, params, callback);
    }
}
