/*
 * Per-row cache for list adapters. get() either inflates a new row and stores the holder as that
 * row's tag, or reads the holder back from a recycled row's tag. getView() then looks each id up
 * once and keeps it in a SparseArray.
 */
package com.velnetor.tools.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Holds a list row's views so that a recycled row is not searched again.
 */
public class ViewHolder {
    private final SparseArray<View> views = new SparseArray<>();
    private final View convertView;

    private ViewHolder(Context context, ViewGroup parent, int layoutId) {
        convertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        convertView.setTag(this);
    }

    public static ViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId, int position) {
        if (convertView == null) {
            return new ViewHolder(context, parent, layoutId);
        }
        // A recycled convertView must have been made by this class, or the tag cast fails.
        return (ViewHolder) convertView.getTag();
    }

    public View getView(int viewId) {
        View view = views.get(viewId);
        // A found view is kept, so later calls on the same row skip findViewById.
        if (view == null) {
            view = convertView.findViewById(viewId);
            views.put(viewId, view);
        }
        return view;
    }

    public View getConvertView() {
        return convertView;
    }
}
