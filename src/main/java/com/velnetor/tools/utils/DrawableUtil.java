package com.velnetor.tools.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

public class DrawableUtil {

    /**
     * A solid rectangle in the given colour ("#157efb") with corners of radiusDp.
     */
    public static Drawable generateDrawable(Context context, String color, int radiusDp) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(Color.parseColor(color));
        drawable.setCornerRadius(ScreenUtil.dp2px(context, radiusDp));
        return drawable;
    }
}
