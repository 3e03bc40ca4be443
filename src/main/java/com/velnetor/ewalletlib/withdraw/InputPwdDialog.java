package com.velnetor.ewalletlib.withdraw;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velnetor.ewalletlib.R;
import com.velnetor.tools.view.passwordview.GridPasswordView;

/**
 * 6-digit input dialog. fromKey 0: the recharge amount ("jrmf_e_recharge"), the SMS code and a
 * resend link. fromKey 3: the "msg" title, the payment password and a forgot-password link.
 */
public class InputPwdDialog extends DialogFragment {
    private InputPwdListener listener;

    public interface InputPwdListener {
        /**
         * All 6 digits are in.
         */
        void onFinish(GridPasswordView pwdView);

        /**
         * The link under the input: resend the code (fromKey 0) or forgot the password (fromKey 3).
         */
        void forgetPwd();
    }

    public void setListener(InputPwdListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, 0);
    }

    /**
     * Brought back by the system without the listener that its screen set: closes, and the
     * screen opens a new one on the next request.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (listener == null) {
            dismissAllowingStateLoss();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.jrmf_e_dialog_input_pwd, container, false);
        TextView titleView = view.findViewById(R.id.tv_title);
        TextView moneyView = view.findViewById(R.id.tv_money);
        TextView linkView = view.findViewById(R.id.tv_forget_pwd);
        final GridPasswordView passwordView = view.findViewById(R.id.gpv_pswd);

        Bundle bundle = getArguments();
        if (bundle.getInt("fromKey") == 0) {
            titleView.setText(getString(R.string.input_pwd_code));
            moneyView.setVisibility(View.VISIBLE);
            moneyView.setText(String.format(getString(R.string.recharge_amount), bundle.getString("jrmf_e_recharge")));
            linkView.setText(getString(R.string.resend_code));
        } else {
            titleView.setText(bundle.getString("msg"));
            linkView.setText(getString(R.string.forget_pwd));
        }
        linkView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.forgetPwd();
            }
        });
        passwordView.setOnPasswordChangedListener(new GridPasswordView.OnPasswordChangedListener() {
            @Override
            public void onTextChanged(String psw) {
            }

            @Override
            public void onInputFinish(String psw) {
                listener.onFinish(passwordView);
            }
        });
        return view;
    }
}
