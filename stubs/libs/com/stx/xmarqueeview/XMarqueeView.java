// Stand-in for XMarqueeView: a ViewAnimator holding one view per adapter page, showing the next page every 3 s
// while flipping is started and the view is attached.
package com.stx.xmarqueeview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ViewAnimator;

public class XMarqueeView extends ViewAnimator {
    /**
     * The interval is fixed at 3 s and no custom layout attributes are read in this stub, unlike
     * XMarqueeView, which takes its flip interval from its layout attributes.
     */
    private static final int INTERVAL = 3000;
    private XMarqueeViewAdapter<?> adapter;
    private boolean flipping;
    private final Runnable flip = new Runnable() {
        @Override public void run() {
            showNext();
            postDelayed(this, INTERVAL);
        }
    };

    public XMarqueeView(Context context) { super(context); }

    public XMarqueeView(Context context, AttributeSet attrs) { super(context, attrs); }

    public XMarqueeViewAdapter<?> getAdapter() { return adapter; }

    public void setAdapter(XMarqueeViewAdapter<?> adapter) {
        this.adapter = adapter;
        adapter.marqueeView = this;
        refresh();
    }

    void refresh() {
        removeAllViews();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            View view = adapter.onCreateView(this);
            adapter.onBindView(this, view, i);
            addView(view);
        }
    }

    public void startFlipping() {
        flipping = true;
        removeCallbacks(flip);
        postDelayed(flip, INTERVAL);
    }

    public void stopFlipping() {
        flipping = false;
        removeCallbacks(flip);
    }

    public boolean isFlipping() { return flipping; }

    @Override protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (flipping) startFlipping();
    }

    @Override protected void onDetachedFromWindow() {
        removeCallbacks(flip);
        super.onDetachedFromWindow();
    }
}
