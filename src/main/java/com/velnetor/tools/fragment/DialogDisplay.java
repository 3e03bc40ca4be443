/*
 * Singleton that keeps at most one loading dialog per screen, in a WeakHashMap keyed by the
 * context. dialogLoading closes any dialog already recorded for that screen before adding a new
 * one. dialogCloseLoading removes the entry and dismisses it. Both add and dismiss allow state
 * loss, so they can run after the screen has saved its state.
 */
package com.velnetor.tools.fragment;

import android.content.Context;
import android.support.v4.app.FragmentActivity;

import java.util.WeakHashMap;

/**
 * Shows and closes each screen's loading dialog, and builds the two-button dialog.
 */
public class DialogDisplay {
    private static DialogDisplay instance;
    private final WeakHashMap<Context, LoadingDialogFragment> loadingDialogs = new WeakHashMap<>();

    /**
     * Synchronized, so two threads asking at once still share one instance.
     */
    public static synchronized DialogDisplay getInstance() {
        if (instance == null) {
            instance = new DialogDisplay();
        }
        return instance;
    }

    public void dialogLoading(Context context, String msg) {
        dialogLoading(context, msg, null);
    }

    /**
     * Shows the loading dialog on the screen (a FragmentActivity); the listener hears a cancel.
     */
    public void dialogLoading(Context context, String msg, LoadingDialogFragment.LoadingDialogListener listener) {
        // The context must be a FragmentActivity; any other context throws ClassCastException.
        FragmentActivity activity = (FragmentActivity) context;
        // A finishing screen gets neither a dialog nor a map entry.
        if (activity.isFinishing()) {
            return;
        }
        // Replaces rather than stacks: a second call on the same screen dismisses the first
        // dialog.
        dialogCloseLoading(context);
        LoadingDialogFragment dialog = LoadingDialogFragment.newInstance(msg, listener);
        loadingDialogs.put(context, dialog);
        activity.getSupportFragmentManager().beginTransaction()
                .add(dialog, "loading").commitAllowingStateLoss();
    }

    public void dialogCloseLoading(Context context) {
        // Does nothing when no dialog is recorded for the screen.
        LoadingDialogFragment dialog = loadingDialogs.remove(context);
        if (dialog != null) {
            dialog.dismissAllowingStateLoss();
        }
    }

    /**
     * Builds the dialog; the caller shows it.
     */
    public InputPwdErrorDialogFragment dialogLeftAndRight(Context context, String msg, String left, String right,
                                                          InputPwdErrorDialogFragment.InputPwdErrorListener listener) {
        return InputPwdErrorDialogFragment.newInstance(msg, left, right, listener);
    }
}
