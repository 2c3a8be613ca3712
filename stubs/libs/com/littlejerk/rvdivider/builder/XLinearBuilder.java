// Stand-in for rvdivider's XLinearBuilder: builds an ItemDecoration that leaves a gap of the given spacing (dp)
// between the items of a linear list, along the list's orientation.
package com.littlejerk.rvdivider.builder;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class XLinearBuilder {
    private final float density;
    private float spacing;

    public XLinearBuilder(Context context) { density = context.getResources().getDisplayMetrics().density; }

    public XLinearBuilder setSpacing(float dp) { spacing = dp; return this; }

    public RecyclerView.ItemDecoration build() {
        final int gap = Math.round(spacing * density);
        return new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect out, View view, RecyclerView parent, RecyclerView.State state) {
                if (parent.getChildAdapterPosition(view) <= 0) return;
                RecyclerView.LayoutManager lm = parent.getLayoutManager();
                boolean horizontal = lm instanceof LinearLayoutManager && ((LinearLayoutManager) lm).getOrientation() == RecyclerView.HORIZONTAL;
                if (horizontal) out.left = gap; else out.top = gap;
            }
        };
    }
}
