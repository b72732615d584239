/*
 * Expects a single child whose own children are the pages, each as wide as this view, and
 * pageCount counts them. setParent must be called before generateIndicator, which builds one dot
 * per page in the parent and colours the current one. When a touch ends, onTouchEvent snaps the
 * scroll to the nearest page and recolours the dots.
 */
package com.solnolix.osts200.customUI;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Pages of an info overlay side by side: a swipe moves one page at a time, and a row of dots in
 * the parent marks the page shown.
 */
public class CustomHorizontalScroll extends HorizontalScrollView {
    private LinearLayout parent;
    private LinearLayout indicator;
    /**
     * Zero-based index of the page shown, updated only when a touch ends.
     */
    private int page = 0;

    public CustomHorizontalScroll(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setParent(LinearLayout parent) {
        this.parent = parent;
    }

    private int pageCount() {
        return ((ViewGroup) getChildAt(0)).getChildCount();
    }

    /** Adds a dot per page to the parent. */
    public void generateIndicator() {
        indicator = new LinearLayout(getContext());
        indicator.setGravity(Gravity.CENTER);
        for (int i = 0; i < pageCount(); i++) {
            TextView dot = new TextView(getContext());
            dot.setText("\u25CF");
            dot.setPadding(8, 0, 8, 0);
            indicator.addView(dot);
        }
        parent.addView(indicator);
        markPage();
    }

    private void markPage() {
        for (int i = 0; i < indicator.getChildCount(); i++) {
            ((TextView) indicator.getChildAt(i)).setTextColor(i == page ? Color.WHITE : Color.GRAY);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = super.onTouchEvent(event);
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            // At least 1, so the division below cannot be by zero before layout has given the view
            // a width.
            int width = Math.max(getWidth(), 1);
            // Rounds to the nearest page and clamps it to the valid range: with width 1000 and
            // scrollX 1600, (1600 + 500) / 1000 = 2; with scrollX 400 the result is 0.
            page = Math.max(0, Math.min(pageCount() - 1, (getScrollX() + width / 2) / width));
            smoothScrollTo(page * width, 0);
            // The dots exist only after generateIndicator has run.
            if (indicator != null) markPage();
            // The end of the touch is always consumed, whatever the default scroll handling
            // returned.
            return true;
        }
        return handled;
    }
}
