/*
 * Shows a message dialog with two buttons that report to a listener: the left text sits on the
 * negative button and calls onLeft, and the right text sits on the positive button and calls
 * onRight. All its state comes from newInstance and is held only in fields. A fragment the system
 * rebuilds therefore has none of it, and onStart closes such a fragment before it can be used.
 */
package com.velnetor.tools.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * A message with a left and a right button, e.g. a wrong password with "取消" and "忘记密码".
 */
public class InputPwdErrorDialogFragment extends DialogFragment {
    /**
     * These four are set only by newInstance and are not kept in the arguments bundle, so all of
     * them are null after the system recreates the fragment.
     */
    private String message;
    private String leftText;
    private String rightText;
    private InputPwdErrorListener listener;

    public interface InputPwdErrorListener {
        void onLeft();

        void onRight();
    }

    public static InputPwdErrorDialogFragment newInstance(String message, String leftText, String rightText,
                                                          InputPwdErrorListener listener) {
        InputPwdErrorDialogFragment fragment = new InputPwdErrorDialogFragment();
        fragment.message = message;
        fragment.leftText = leftText;
        fragment.rightText = rightText;
        fragment.listener = listener;
        return fragment;
    }

    /**
     * Brought back by the system without its texts and listener: closes.
     */
    @Override
    public void onStart() {
        super.onStart();
        // A null listener marks a recreated fragment. Closing it here keeps the buttons from ever
        // calling a null listener, and the state-loss variant also works after the activity has
        // saved its state.
        if (listener == null) {
            dismissAllowingStateLoss();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setMessage(message)
                .setNegativeButton(leftText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onLeft();
                    }
                })
                .setPositiveButton(rightText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onRight();
                    }
                })
                .create();
    }
}
