/*
 * Form screen for entering, or viewing and editing, a company bank account, in a mode taken from
 * AccountAction. In AddAccount mode the fields start empty and editable. In AccountDetails mode
 * initData fills them from a serialized AddAccountModel and locks them, and the title-bar right
 * text unlocks them. Both modes fetch the business name for display. submitForm checks the fields
 * in screen order, builds a new AddAccountModel, and sends it to createAccount, or to
 * modifyAccount together with the stored card id and transaction password.
 */
package com.velnetor.ewalletlib.ui;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.velnetor.ewalletlib.R;
import com.velnetor.ewalletlib.constants.AccountAction;
import com.velnetor.ewalletlib.http.HttpManager;
import com.velnetor.ewalletlib.http.model.AddAccountModel;
import com.velnetor.ewalletlib.http.model.CommonResponse;
import com.velnetor.ewalletlib.http.model.PhoneVerifyRequest;
import com.velnetor.ewalletlib.http.model.SupportBankModel;
import com.velnetor.tools.fragment.DialogDisplay;
import com.velnetor.tools.http.OkHttpModelCallBack;
import com.velnetor.tools.utils.ImageLoadUtil;
import com.velnetor.tools.utils.KeyboardUtil;
import com.velnetor.tools.utils.LimitInputTextWatcher;
import com.velnetor.tools.utils.StringUtil;
import com.velnetor.tools.utils.ToastUtil;
import com.velnetor.tools.view.ClearEditText;
import com.velnetor.tools.view.TitleBar;

public class AddAccountActivity extends BaseActivity {
    private ClearEditText cetFirmAccount;
    private ClearEditText cetOpenregion;
    private ClearEditText cetOpencity;
    private ClearEditText cetBankCardNum;
    private ClearEditText cetAscriptionbranch;
    private ClearEditText cetUnifiedpaperwork;
    private TextView titleBarTvRight;
    private Button btnNext;
    private TextView tvSupport;
    private TextView tvFirmname;
    private FrameLayout flyCertificateType;
    private ImageView ivSupportIcon;
    private ImageView ivSupportRight;
    private ImageView ivCertificateRight;
    private TextView tvUnifiedpaperwork;
    private Spinner spCertificateType;

    /**
     * Set only by onBankSelected or copied from the details model. submitForm refuses to send
     * while either this or logoUrl is empty.
     */
    private String bankName;
    private String logoUrl;
    /**
     * Static, so start or startWithDetails sets it just before launch and initData reads it. It
     * holds whichever mode was set last; the intent carries it too, for a new process.
     */
    private static AccountAction accountPageType;
    /**
     * Id of the account loaded in details mode. submitForm sends an edit only when this is
     * non-empty.
     */
    private String cardId;
    /**
     * Read from the "tranPwd" entry in details mode and passed to modifyAccount; it stays null in
     * add mode.
     */
    private String tranPassword;

    /**
     * Only the mode reaches the new screen, through the static field and the intent. The bundle
     * put under "bundle" carries nothing.
     */
    public static void start(Activity activity,AccountAction type){
        Intent intent = new Intent(activity,AddAccountActivity.class);
        Bundle bundle = new Bundle();
        accountPageType = type;
        intent.putExtra("accountPageType",type);
        intent.putExtra("bundle",bundle);
        activity.startActivity(intent);
    }

    /**
     * With a null model nothing is put into the intent, so only the static field carries the mode
     * to the new screen.
     */
    public static void startWithDetails(Activity activity,AccountAction type,AddAccountModel model,String payPwd){
        Intent intent = new Intent(activity,AddAccountActivity.class);
        accountPageType = type;
        if(model!=null){
            Bundle bundle = new Bundle();
            bundle.putSerializable("AddAccountModel",model);
            // The password goes in through putSerializable and initData reads it back with
            // getString; a String value works for both.
            bundle.putSerializable("tranPwd",payPwd);
            bundle.putSerializable("accountPageType",type);
            intent.putExtras(bundle);
        }
        activity.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.jrmf_e_activity_add_card_first;
    }

    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void initView() {
        titleBar = findViewById(R.id.titleBar);
        cetFirmAccount = findViewById(R.id.cet_firm_account);
        cetOpenregion = findViewById(R.id.cet_openregion);
        cetOpencity = findViewById(R.id.cet_opencity);
        cetBankCardNum = findViewById(R.id.cet_bankCardNum);
        cetAscriptionbranch = findViewById(R.id.cet_ascriptionbranch);
        cetUnifiedpaperwork = findViewById(R.id.cet_unifiedpaperwork);
        titleBarTvRight = findViewById(R.id.titleBar_tv_right);
        btnNext = findViewById(R.id.btn_next);
        tvSupport = findViewById(R.id.tv_support);
        tvFirmname = findViewById(R.id.tv_firmname);
        flyCertificateType = findViewById(R.id.fly_certificate_type);
        ivSupportIcon = findViewById(R.id.iv_support_icon);
        ivSupportRight = findViewById(R.id.iv_support_right);
        ivCertificateRight = findViewById(R.id.iv_certificate_right);
        tvUnifiedpaperwork = findViewById(R.id.tv_unifiedpaperwork);
        spCertificateType = findViewById(R.id.sp_certificate_type);

        // The entries come from the certificate_type array. initData compares a loaded type with
        // entry 0 of this same array to choose the selection.
        ArrayAdapter<CharSequence> adapter=new ArrayAdapter<>(this, R.layout.jrmf_e_item_sp_certificate,getResources().getStringArray(R.array.certificate_type));
        spCertificateType.setAdapter(adapter);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            //noinspection ResourceType
            spCertificateType.setDropDownVerticalOffset((int) getResources().getDimension(R.dimen.spinner_spacing8));
        } else {
            //noinspection ResourceType
            spCertificateType.setDropDownVerticalOffset((int) getResources().getDimension(R.dimen.spinner_spacing32));
        }
    }

    @Override
    public void initListener() {
        titleBar.getIvBack().setOnClickListener(this);
        btnNext.setOnClickListener(this);
        tvSupport.setOnClickListener(this);
        titleBarTvRight.setOnClickListener(this);


        spCertificateType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // A restored spinner reports its selection before it has made the item view.
                if(view != null){
                    ((TextView)view).setTextColor(getResources().getColor(R.color.jrmf_b_black));
                    ((TextView) view).setTextSize(TypedValue.COMPLEX_UNIT_PX,getResources().getDimensionPixelSize(R.dimen.text_size));
                }
                // The label gets the chosen entry plus a colon. submitForm reads this label back
                // as the certificate type and strips the colon, so the label, not the spinner, is
                // the value that gets sent.
                tvUnifiedpaperwork.setText(parent.getItemAtPosition(position).toString()+":");
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Each of the region, city and branch fields gets its own watcher bound to that field; the
        // account, line-number and certificate fields get none.
        cetOpenregion.addTextChangedListener(new LimitInputTextWatcher(cetOpenregion));
        cetOpencity.addTextChangedListener(new LimitInputTextWatcher(cetOpencity));
        cetAscriptionbranch.addTextChangedListener(new LimitInputTextWatcher(cetAscriptionbranch));

    }

    @Override
    protected void initData(Bundle bundle) {
        // A mode found in the bundle replaces the static value, so the screen uses the mode stored
        // with its own launch data over one left by a later start call.
        if(bundle != null && bundle.containsKey("accountPageType")){
            accountPageType = (AccountAction) bundle.getSerializable("accountPageType");
        }
        // The business name is fetched in both modes, before the mode-specific setup.
        loadFirmName();
        // Any other value, null included, gets neither a title nor the details-mode locking.
        if(accountPageType == AccountAction.AddAccount ){
            KeyboardUtil.popInputMethod(cetFirmAccount);
            titleBar.setTitle(getString(R.string.add_account));
        }else if(accountPageType == AccountAction.AccountDetails){
            titleBarTvRight.setVisibility(View.VISIBLE);
            titleBar.setTitle(getString(R.string.account_details));
            spCertificateType.setEnabled(false);
            tvSupport.setClickable(false);
            btnNext.setVisibility(View.GONE);
            // Details mode starts read-only: the spinner, the bank picker and all six fields are
            // locked and the next button is hidden until the right title-bar text is tapped.
            setEditable(false,cetBankCardNum, cetFirmAccount, cetAscriptionbranch, cetOpencity, cetOpenregion,cetUnifiedpaperwork);
            ivSupportRight.setVisibility(View.GONE);
            ivCertificateRight.setVisibility(View.GONE);
            ivSupportIcon.setVisibility(View.VISIBLE);
            if(bundle == null){
                return;
            }
            // Details mode needs the "AddAccountModel" entry whenever a bundle is present, because
            // cardInfo is used without a null check.
            AddAccountModel cardInfo = (AddAccountModel) bundle.getSerializable("AddAccountModel");
            tranPassword = bundle.getString("tranPwd");
            cetFirmAccount.setText(cardInfo.accountId);
            tvSupport.setText(cardInfo.bankName);
            if(StringUtil.isNotEmpty(cardInfo.logoUrl)){
                ImageLoadUtil.getInstance().loadImage(ivSupportIcon,cardInfo.logoUrl);
            }
            flyCertificateType.setBackgroundResource(R.color.jrmf_e_white);

            cetOpenregion.setText(cardInfo.province);
            cetOpencity.setText(cardInfo.city);
            cetBankCardNum.setText(cardInfo.netLine);
            cetAscriptionbranch.setText(cardInfo.subBranch);
            cetUnifiedpaperwork.setText(cardInfo.socialCreditCode);

            // Keeping these copies lets an unchanged bank pass submitForm's bank check, and gives
            // submitForm the id it needs before it calls updateAccount.
            bankName = cardInfo.bankName;
            logoUrl = cardInfo.logoUrl;
            cardId = cardInfo.id;
            // Only entry 0 is matched exactly; any other stored type selects entry 1.
            // certificateType must be non-null here.
            if(cardInfo.certificateType.equals(getResources().getStringArray(R.array.certificate_type)[0])){
                spCertificateType.setSelection(0);
            }else{
                spCertificateType.setSelection(1);
            }
        }
    }

    /**
     * Switches each given field between an editable look (selectbank shape, focusable) and a
     * locked look (white background). Both focus flags are cleared when locking, so a locked field
     * can't take focus by touch or by key navigation.
     */
    private void setEditable(boolean state ,ClearEditText... cetEditTexts) {
        if(state){
            for (ClearEditText cet:cetEditTexts) {
                cet.setBackgroundResource(R.drawable.jrmf_e_shape_selectbank);
                cet.setFocusable(true);
                cet.setFocusableInTouchMode(true);
            }
        }else{
            for (ClearEditText cet:cetEditTexts) {
                cet.setBackgroundResource(R.color.jrmf_b_white);
                cet.setFocusable(false);
                cet.setFocusableInTouchMode(false);
            }
        }

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if(id ==R.id.iv_back){
            finish();
        }else if(id ==R.id.btn_next){
            submitForm();
        }else if(id ==R.id.tv_support){
            SupportBankCardActivity.start(this);
        }else if(id ==R.id.titleBar_tv_right){
            //点击编辑
            titleBarTvRight.setVisibility(View.GONE);
            // Undoes each lock applied in initData. The mode stays AccountDetails, so a later
            // submit goes to updateAccount with the stored card id.
            spCertificateType.setEnabled(true);
            tvSupport.setClickable(true);
            ivSupportRight.setVisibility(View.VISIBLE);
            btnNext.setVisibility(View.VISIBLE);
            flyCertificateType.setBackgroundResource(R.drawable.jrmf_e_shape_selectbank);
            ivCertificateRight.setVisibility(View.VISIBLE);
            setEditable(true,cetBankCardNum, cetFirmAccount, cetAscriptionbranch, cetOpencity, cetOpenregion,cetUnifiedpaperwork);
            KeyboardUtil.popInputMethod(cetFirmAccount);
        }
    }

    /**
     * 查询企业的名字
     */
    private void loadFirmName(){
        // Only businessName is used from the response. On failure or a null model a toast appears
        // and the firm name view is left as it was.
        DialogDisplay.getInstance().dialogLoading(this, "加载中...", this);
        HttpManager.queryWalletBaseInfo(context, userId, thirdToken, new OkHttpModelCallBack<PhoneVerifyRequest>() {

            @Override
            public void onSuccess(PhoneVerifyRequest info) {
                DialogDisplay.getInstance().dialogCloseLoading(AddAccountActivity.this);
                if (info == null) {
                    ToastUtil.showToast(context, getString(R.string.account_net_error));
                    return;
                }
                if(!StringUtil.isEmpty(info.businessName)){
                    tvFirmname.setText(info.businessName);
                }
            }

            @Override
            public void onFail(String msg) {
                DialogDisplay.getInstance().dialogCloseLoading(AddAccountActivity.this);
                ToastUtil.showToast(context, getString(R.string.account_net_error));
            }
        });
    }

    /**
     * 添加一个新的账户
     */
    private void addAccount(AddAccountModel model){
        DialogDisplay.getInstance().dialogLoading(context, "", this);
        // On success the screen finishes. On a server rejection the server's respmsg is shown and
        // the form stays open for another try.
        HttpManager.createAccount(context, userId, thirdToken,model,
                new OkHttpModelCallBack<CommonResponse>() {
                    @Override
                    public void onSuccess(CommonResponse response) {
                        DialogDisplay.getInstance().dialogCloseLoading(context);
                        if(response ==null){
                            ToastUtil.showToast(context, getString(R.string.net_error_l));
                            return;
                        }
                        if (response.isSuccess()) {
                            ToastUtil.showToast(context, getString(R.string.add_account_ok));
                            finish();
                        } else {
                            ToastUtil.showToast(context, response.respmsg);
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
     * 修改一个有账户的消息
     */
    private void updateAccount(AddAccountModel model) {
        DialogDisplay.getInstance().dialogLoading(context, "", this);
        // Same handling as addAccount, including the same success toast, but it also sends the
        // stored transaction password; model.id was set by submitForm.
        HttpManager.modifyAccount(context, userId, thirdToken,model,tranPassword,
                new OkHttpModelCallBack<CommonResponse>() {
                    @Override
                    public void onSuccess(CommonResponse response) {
                        DialogDisplay.getInstance().dialogCloseLoading(context);
                        if(response ==null){
                            ToastUtil.showToast(context, getString(R.string.net_error_l));
                            return;
                        }
                        if (response.isSuccess()) {
                            ToastUtil.showToast(context, getString(R.string.add_account_ok));
                            finish();
                        } else {
                            ToastUtil.showToast(context, response.respmsg);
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
     * 提交表格
     */
    private void submitForm() {

        // Checks run in screen order and stop at the first empty field, so each tap shows at most
        // one message.
        String firmAccount = cetFirmAccount.getText().toString();
        if(StringUtil.isEmpty(firmAccount)){
            ToastUtil.showLongToast(this,"请输入企业账号");
            return;
        }

        // Both name and logo must be set. Choosing a bank whose logo is empty keeps any earlier
        // logo, and with none earlier the submit is blocked here.
        if(StringUtil.isEmpty(bankName) || StringUtil.isEmpty(logoUrl)){
            ToastUtil.showLongToast(this,"请选择所属银行");
            return;
        }

        String openregion = cetOpenregion.getText().toString();
        if(StringUtil.isEmpty(openregion)){
            ToastUtil.showLongToast(this,"请输入开户地区");
            return;
        }

        String opencity = cetOpencity.getText().toString();
        if(StringUtil.isEmpty(opencity)){
            ToastUtil.showLongToast(this,"请输入开户城市");
            return;
        }

        String numberBank = cetBankCardNum.getText().toString();
        if(StringUtil.isEmpty(numberBank)){
            ToastUtil.showLongToast(this,"请输入联行号");
            return;
        }

        String branch = cetAscriptionbranch.getText().toString();
        if(StringUtil.isEmpty(branch)){
            ToastUtil.showLongToast(this,"请输入所属支行");
            return;
        }


        // The type is read from the label, so it carries the colon added in onItemSelected. The
        // label is empty only if no item has ever been selected.
        String certificateType = tvUnifiedpaperwork.getText().toString();
        if(StringUtil.isEmpty(certificateType)){
            ToastUtil.showLongToast(this,"请选择证件类型");
            return;
        }

        String certinfo = cetUnifiedpaperwork.getText().toString();
        if(StringUtil.isEmpty(certinfo)){
            ToastUtil.showLongToast(this,"请输入证件号");
            return;
        }

        AddAccountModel model = new AddAccountModel();
        model.logoUrl = logoUrl;
        model.bankName = bankName;
        model.accountId = firmAccount;
        model.province = openregion;
        model.city = opencity;
        model.subBranch = branch;
        model.netLine = numberBank;
        // For example, a label "X:" becomes "X". replaceAll removes every colon, including any
        // inside the entry's own text.
        if(certificateType.contains(":")){
            model.certificateType = certificateType.replaceAll(":","");
        }else{
            model.certificateType = certificateType;
        }
        model.socialCreditCode = certinfo;

        // In a null or any other mode the model is built but nothing is sent.
        if(accountPageType == AccountAction.AddAccount){
            addAccount(model);
        }else if(accountPageType == AccountAction.AccountDetails){
            // Without a card id an edit is neither sent nor reported to the user.
            if(StringUtil.isNotEmpty(cardId)){
                model.id = cardId;
               updateAccount(model);
            }
        }
    }

    /**
     * 设置所属银行的UI
     * @param bank
     */
    public void onBankSelected(Object bank) {
        // Anything other than a SupportBankModel is ignored. An empty name or logo keeps the
        // previous value, so the stored name and logo can then come from different selections.
        if (bank instanceof SupportBankModel) {
            SupportBankModel supportBankModel = (SupportBankModel) bank;
            tvSupport.setGravity(Gravity.CENTER_VERTICAL);
            ivSupportIcon.setVisibility(View.VISIBLE);
            if (StringUtil.isNotEmpty(supportBankModel.bankName)) {
                tvSupport.setText(supportBankModel.bankName);
                bankName = supportBankModel.bankName;
            }
            if (StringUtil.isNotEmpty(supportBankModel.bankLogo)) {
                logoUrl = supportBankModel.bankLogo;
                ImageLoadUtil.getInstance().loadImage(ivSupportIcon, supportBankModel.bankLogo);
            }
        }
    }
}
