// Stand-in for ConvenientBanner's Holder: one page's view holder; initView once, updateUI per bound item.
package com.bigkoo.convenientbanner.holder;

import android.view.View;
import androidx.recyclerview.widget.RecyclerView;

public abstract class Holder<T> extends RecyclerView.ViewHolder {
    public Holder(View itemView) { super(itemView); }

    public abstract void initView(View itemView);

    public abstract void updateUI(T data);
}
