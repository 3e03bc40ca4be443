/*
 * Shows short or long toasts. The no-wait variant keeps one static toast, so a new message
 * replaces the last one instead of waiting behind it.
 */
package com.velnetor.tools.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {
    private static Toast noWaitToast;

    public static void showToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public static void showLongToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
    }

    /**
     * Replaces the toast that this method showed last instead of queueing behind it.
     */
    public static void showNoWaitToast(Context context, String msg) {
        if (noWaitToast != null) {
            noWaitToast.cancel();
        }
        // The static field holds this toast, and the context it was built with, until the next
        // call replaces it.
        noWaitToast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
        noWaitToast.show();
    }
}
