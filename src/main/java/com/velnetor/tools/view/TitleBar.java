/*
 * Inflates the title bar layout into itself and exposes the back image and a title setter; the
 * layout's right text view is not held here.
 */
package com.velnetor.tools.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velnetor.tools.R;

/**
 * 标题栏: back image (iv_back), title, right text (titleBar_tv_right).
 */
public class TitleBar extends RelativeLayout {
    private final ImageView ivBack;
    private final TextView tvTitle;

    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // With attachToRoot set to true, the layout's views are added under this RelativeLayout,
        // which is why findViewById works right after.
        LayoutInflater.from(context).inflate(R.layout.jrmf_t_title_bar, this, true);
        ivBack = findViewById(R.id.iv_back);
        tvTitle = findViewById(R.id.tv_title);
    }

    public ImageView getIvBack() {
        return ivBack;
    }

    public void setTitle(String title) {
        tvTitle.setText(title);
    }
}
