// Stand-in for BannerViewPager (com.zhpan.bannerview): a ViewPager2 (id vp_main) showing the adapter's pages,
// an optional dot indicator, page clicks, and auto-play every interval ms while the lifecycle is resumed.
package com.zhpan.bannerview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.viewpager2.widget.ViewPager2;
import java.util.List;

public class BannerViewPager<T> extends FrameLayout {
    public interface OnPageClickListener {
        void onPageClick(View clickedView, int position);
    }

    private final ViewPager2 pager;
    private final Indicator indicator;
    private BaseBannerAdapter<T> adapter;
    private OnPageClickListener clickListener;
    private boolean autoPlay = true, disallowParent, stopWhenDetached = true, resumed = true;
    private int interval = 3000;
    private final Runnable next = new Runnable() {
        @Override public void run() {
            int n = adapter == null ? 0 : adapter.getItemCount();
            // The last page scrolls back to the first in this stub, unlike BannerViewPager's
            // default endless loop, which keeps moving forward.
            if (n > 1) pager.setCurrentItem((pager.getCurrentItem() + 1) % n, true);
            startLoop();
        }
    };
    private final LifecycleEventObserver lifecycleObserver = (owner, event) -> {
        if (event == Lifecycle.Event.ON_RESUME) { resumed = true; startLoop(); }
        else if (event == Lifecycle.Event.ON_PAUSE) { resumed = false; stopLoop(); }
    };

    public BannerViewPager(Context context) { this(context, null); }

    public BannerViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        pager = new ViewPager2(context);
        pager.setId(context.getResources().getIdentifier("vp_main", "id", context.getPackageName()));
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        indicator = new Indicator(context);
        addView(indicator, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        float dp = getResources().getDisplayMetrics().density;
        indicator.height = indicator.width = indicator.radius = Math.round(6 * dp);
        indicator.radius /= 2;
        ((LayoutParams) indicator.getLayoutParams()).bottomMargin = Math.round(10 * dp);
        pager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override public void onPageSelected(int position) { indicator.invalidate(); }
        });
    }

    public BannerViewPager<T> setAdapter(BaseBannerAdapter<T> adapter) { this.adapter = adapter; return this; }

    public BaseBannerAdapter<T> getAdapter() { return adapter; }

    public BannerViewPager<T> setOnPageClickListener(OnPageClickListener listener) {
        clickListener = listener;
        if (adapter != null) adapter.pageClickListener = listener;
        return this;
    }

    public BannerViewPager<T> registerOnPageChangeCallback(ViewPager2.OnPageChangeCallback callback) {
        pager.registerOnPageChangeCallback(callback);
        return this;
    }

    public BannerViewPager<T> registerLifecycleObserver(Lifecycle lifecycle) {
        lifecycle.addObserver(lifecycleObserver);
        return this;
    }

    public BannerViewPager<T> setAutoPlay(boolean autoPlay) { this.autoPlay = autoPlay; return this; }

    public BannerViewPager<T> setInterval(int interval) { this.interval = interval; return this; }

    /** Kept for the callers: ViewPager2's own smooth scroll is used. */
    public BannerViewPager<T> setScrollDuration(int duration) { return this; }

    public BannerViewPager<T> disallowParentInterceptDownEvent(boolean disallow) { disallowParent = disallow; return this; }

    public BannerViewPager<T> stopLoopWhenDetachedFromWindow(boolean stop) { stopWhenDetached = stop; return this; }

    public BannerViewPager<T> setIndicatorVisibility(int visibility) { indicator.setVisibility(visibility); return this; }

    /** One style is drawn: rounded sliders side by side. */
    public BannerViewPager<T> setIndicatorStyle(int style) { return this; }

    /**
     * The slide mode is ignored in this stub; in BannerViewPager it chooses how the indicator
     * slider moves between pages.
     */
    public BannerViewPager<T> setIndicatorSlideMode(int mode) { return this; }

    /** 0 centre, 2 start, 4 end. */
    public BannerViewPager<T> setIndicatorGravity(int gravity) {
        LayoutParams lp = (LayoutParams) indicator.getLayoutParams();
        lp.gravity = Gravity.BOTTOM | (gravity == 2 ? Gravity.START : gravity == 4 ? Gravity.END : Gravity.CENTER_HORIZONTAL);
        lp.leftMargin = lp.rightMargin = lp.bottomMargin;
        indicator.setLayoutParams(lp);
        return this;
    }

    public BannerViewPager<T> setIndicatorSliderRadius(int radius) { indicator.radius = radius; return this; }

    public BannerViewPager<T> setIndicatorHeight(int height) { indicator.height = height; indicator.requestLayout(); return this; }

    public BannerViewPager<T> setIndicatorSliderWidth(int width) { indicator.width = width; indicator.requestLayout(); return this; }

    public BannerViewPager<T> setIndicatorSliderColor(int normalColor, int checkedColor) {
        indicator.normalColor = normalColor;
        indicator.checkedColor = checkedColor;
        indicator.invalidate();
        return this;
    }

    public void create() { create(null); }

    public void create(List<T> data) {
        adapter.pageClickListener = clickListener;
        adapter.setData(data);
        if (pager.getAdapter() != adapter) pager.setAdapter(adapter);
        afterData();
    }

    public void refreshData(List<T> data) {
        if (adapter == null) return;
        adapter.setData(data);
        afterData();
    }

    public List<T> getData() { return adapter == null ? null : adapter.mList; }

    public int getCurrentItem() { return pager.getCurrentItem(); }

    public void setCurrentItem(int item) { pager.setCurrentItem(item); }

    public void startLoop() {
        removeCallbacks(next);
        if (autoPlay && resumed && adapter != null && adapter.getItemCount() > 1) postDelayed(next, interval);
    }

    public void stopLoop() { removeCallbacks(next); }

    private void afterData() {
        if (pager.getCurrentItem() >= adapter.getItemCount()) pager.setCurrentItem(0, false);
        indicator.requestLayout();
        indicator.invalidate();
        startLoop();
    }

    @Override public boolean dispatchTouchEvent(MotionEvent ev) {
        if (disallowParent && ev.getAction() == MotionEvent.ACTION_DOWN && getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
        return super.dispatchTouchEvent(ev);
    }

    @Override protected void onAttachedToWindow() { super.onAttachedToWindow(); startLoop(); }

    @Override protected void onDetachedFromWindow() {
        if (stopWhenDetached) stopLoop();
        super.onDetachedFromWindow();
    }

    private class Indicator extends View {
        int width, height, radius, normalColor = 0x88FFFFFF, checkedColor = 0xFFFFFFFF;
        final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        Indicator(Context context) { super(context); }

        int count() { return adapter == null ? 0 : adapter.getItemCount(); }

        @Override protected void onMeasure(int w, int h) {
            int n = count();
            setMeasuredDimension(n > 1 ? width * (2 * n - 1) : 0, n > 1 ? height : 0);
        }

        @Override protected void onDraw(Canvas canvas) {
            for (int i = 0; i < count(); i++) {
                paint.setColor(i == pager.getCurrentItem() ? checkedColor : normalColor);
                canvas.drawRoundRect(2 * i * width, 0, 2 * i * width + width, height, radius, radius, paint);
            }
        }
    }
}
