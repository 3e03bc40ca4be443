/*
 * Shows a progress dialog with a message that an outside touch cannot close; cancelling it, for
 * example with back, is reported to the optional listener.
 */
package com.velnetor.tools.fragment;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * 加载框: back cancels it and tells the listener.
 */
public class LoadingDialogFragment extends DialogFragment {
    private String message;
    private LoadingDialogListener listener;

    public interface LoadingDialogListener {
        void onCancel();
    }

    public static LoadingDialogFragment newInstance(String message, LoadingDialogListener listener) {
        LoadingDialogFragment fragment = new LoadingDialogFragment();
        fragment.message = message;
        fragment.listener = listener;
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setMessage(message);
        // Only outside touches are blocked. The dialog stays cancelable, which is what lets
        // onCancel run.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // The listener is null when none was given, or after the system recreated the fragment,
        // since it lives only in a field.
        if (listener != null) {
            listener.onCancel();
        }
    }
}
