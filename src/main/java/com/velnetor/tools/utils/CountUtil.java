package com.velnetor.tools.utils;

import android.os.CountDownTimer;
import android.widget.TextView;

/**
 * Countdown on a send-code view: it shows the seconds left and cannot be clicked until the end.
 */
public class CountUtil extends CountDownTimer {
    private final TextView textView;
    private final CharSequence originalText;
    private final int finishTextId;

    /**
     * @param finishTextId string shown when the countdown ends; 0 gives the view its text back
     */
    public CountUtil(long millisInFuture, long countDownInterval, TextView textView, int finishTextId) {
        super(millisInFuture, countDownInterval);
        this.textView = textView;
        this.originalText = textView.getText();
        this.finishTextId = finishTextId;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        textView.setClickable(false);
        textView.setText((millisUntilFinished + 999) / 1000 + "s");
    }

    @Override
    public void onFinish() {
        textView.setClickable(true);
        if (finishTextId == 0) {
            textView.setText(originalText);
        } else {
            textView.setText(finishTextId);
        }
    }
}
