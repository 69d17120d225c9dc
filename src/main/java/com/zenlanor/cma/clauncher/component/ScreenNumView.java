/*
 * Draws page indicator dots. Callers set pageCount, currentIndex, the two drawables and gap on the
 * public fields, then call updateIndicators, which rebuilds every dot.
 */
package com.zenlanor.cma.clauncher.component;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * 页面指示小点
 */
public class ScreenNumView extends LinearLayout {
    public Context context;
    public int currentIndex;
    public int pageCount;
    public Drawable normalDrawable;
    public Drawable currentDrawable;
    public int gap;

    public ScreenNumView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public void updateIndicators() {
        // Clearing first keeps stale dots from lingering when pageCount shrinks; a pageCount of 0
        // leaves the view empty.
        removeAllViews();
        for (int i = 0; i < pageCount; i++) {
            ImageView dot = new ImageView(getContext());
            dot.setImageDrawable(i == currentIndex ? currentDrawable : normalDrawable);
            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            // The margin goes only before dots after the first, so 3 dots with a gap of 8 have two
            // 8-pixel gaps and none at the edges.
            params.leftMargin = i == 0 ? 0 : gap;
            addView(dot, params);
        }
    }
}
