// Stand-in for ConvenientBanner: a ViewPager2 over the given list (kept by reference; notifyDataSetChanged re-reads
// it) with pages from a CBViewHolderCreator and a row of indicator images (unselected, selected).
package com.bigkoo.convenientbanner;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.holder.Holder;
import java.util.List;

/**
 * Pages here neither loop round nor turn on their own, while the library's banner loops by default
 * and offers startTurning for automatic paging.
 */
public class ConvenientBanner<T> extends FrameLayout {
    /**
     * Only right alignment exists here, while the library also offers left and centre alignment.
     */
    public enum PageIndicatorAlign {
        ALIGN_PARENT_RIGHT(Gravity.END);
        final int gravity;

        PageIndicatorAlign(int gravity) { this.gravity = gravity; }
    }

    private final ViewPager2 pager;
    private final LinearLayout indicator;
    private final RecyclerView.Adapter<Holder<?>> adapter = new RecyclerView.Adapter<Holder<?>>() {
        @Override public Holder<?> onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(creator.getLayoutId(), parent, false);
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            Holder<?> holder = creator.createHolder(view);
            holder.initView(view);
            return holder;
        }

        @SuppressWarnings("unchecked")
        @Override public void onBindViewHolder(Holder<?> holder, int position) { ((Holder<T>) holder).updateUI(data.get(position)); }

        @Override public int getItemCount() { return data == null ? 0 : data.size(); }
    };
    private CBViewHolderCreator creator;
    private List<T> data;
    private int[] indicatorIds;

    public ConvenientBanner(Context context) { this(context, null); }

    public ConvenientBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        pager = new ViewPager2(context);
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        indicator = new LinearLayout(context);
        int pad = Math.round(8 * getResources().getDisplayMetrics().density);
        indicator.setPadding(pad, pad, pad, pad);
        addView(indicator, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        pager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override public void onPageSelected(int position) { updateIndicator(); }
        });
    }

    public ConvenientBanner<T> setPages(CBViewHolderCreator creator, List<T> data) {
        this.creator = creator;
        this.data = data;
        pager.setAdapter(adapter);
        updateIndicator();
        return this;
    }

    public ConvenientBanner<T> setPageIndicator(int[] ids) {
        indicatorIds = ids;
        updateIndicator();
        return this;
    }

    public ConvenientBanner<T> setPageIndicatorAlign(PageIndicatorAlign align) {
        ((LayoutParams) indicator.getLayoutParams()).gravity = Gravity.BOTTOM | align.gravity;
        indicator.requestLayout();
        return this;
    }

    public void notifyDataSetChanged() {
        adapter.notifyDataSetChanged();
        updateIndicator();
    }

    public int getCurrentItem() { return pager.getCurrentItem(); }

    private void updateIndicator() {
        int n = indicatorIds == null ? 0 : adapter.getItemCount();
        while (indicator.getChildCount() > n) indicator.removeViewAt(n);
        while (indicator.getChildCount() < n) indicator.addView(new ImageView(getContext()));
        for (int i = 0; i < n; i++) {
            ((ImageView) indicator.getChildAt(i)).setImageResource(indicatorIds[i == pager.getCurrentItem() ? 1 : 0]);
        }
    }
}
