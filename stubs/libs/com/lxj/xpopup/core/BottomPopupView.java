// Stand-in for XPopup's BottomPopupView: the content spans the width at the bottom of the overlay.
package com.lxj.xpopup.core;

import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;

public class BottomPopupView extends BasePopupView {
    public BottomPopupView(Context context) {
        super(context);
    }

    @Override
    protected void layoutPopup(FrameLayout.LayoutParams self, FrameLayout.LayoutParams content) {
        content.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        if (getPopupWidth() == 0) content.width = FrameLayout.LayoutParams.MATCH_PARENT;
    }
}
