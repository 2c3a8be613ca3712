// Stand-in for rvdivider's XGridBuilder: builds an ItemDecoration for a grid that leaves gaps (dp) between
// columns (vertical lines) and between rows (horizontal lines), shared evenly among the cells of a row.
package com.littlejerk.rvdivider.builder;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class XGridBuilder {
    private final float density;
    private float vSpacing, hSpacing;

    public XGridBuilder(Context context) { density = context.getResources().getDisplayMetrics().density; }

    public XGridBuilder setSpacing(float dp) { vSpacing = hSpacing = dp; return this; }

    public XGridBuilder setVLineSpacing(float dp) { vSpacing = dp; return this; }

    public XGridBuilder setHLineSpacing(float dp) { hSpacing = dp; return this; }

    public RecyclerView.ItemDecoration build() {
        final int v = Math.round(vSpacing * density), h = Math.round(hSpacing * density);
        return new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect out, View view, RecyclerView parent, RecyclerView.State state) {
                int position = parent.getChildAdapterPosition(view);
                if (position < 0) return;
                int spans = 1, column = 0, row = position;
                if (parent.getLayoutManager() instanceof GridLayoutManager) {
                    GridLayoutManager lm = (GridLayoutManager) parent.getLayoutManager();
                    spans = lm.getSpanCount();
                    column = lm.getSpanSizeLookup().getSpanIndex(position, spans);
                    row = lm.getSpanSizeLookup().getSpanGroupIndex(position, spans);
                }
                out.left = column * v / spans;
                out.right = v - (column + 1) * v / spans;
                out.top = row > 0 ? h : 0;
            }
        };
    }
}
