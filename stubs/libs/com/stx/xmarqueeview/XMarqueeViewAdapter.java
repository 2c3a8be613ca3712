// Stand-in for XMarqueeView's adapter: holds the pages' data and makes and binds one view per page.
package com.stx.xmarqueeview;

import android.view.View;
import java.util.ArrayList;
import java.util.List;

public abstract class XMarqueeViewAdapter<T> {
    protected List<T> mDatas;
    XMarqueeView marqueeView;

    public XMarqueeViewAdapter(List<T> datas) { mDatas = datas == null ? new ArrayList<>() : datas; }

    public void setData(List<T> datas) {
        mDatas = datas == null ? new ArrayList<>() : datas;
        if (marqueeView != null) marqueeView.refresh();
    }

    public int getItemCount() { return mDatas.size(); }

    public abstract View onCreateView(XMarqueeView parent);

    public abstract void onBindView(View parent, View view, int position);
}
