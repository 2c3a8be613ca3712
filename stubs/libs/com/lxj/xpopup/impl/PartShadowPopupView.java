// Stand-in for XPopup's PartShadowPopupView: a full-width drop-down under the Builder's atView; only the
// area below the anchor is dimmed.
package com.lxj.xpopup.impl;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import com.lxj.xpopup.core.BasePopupView;

public class PartShadowPopupView extends BasePopupView {
    public PartShadowPopupView(Context context) {
        super(context);
    }

    @Override
    protected void layoutPopup(FrameLayout.LayoutParams self, FrameLayout.LayoutParams content) {
        content.gravity = Gravity.TOP;
        if (getPopupWidth() == 0) content.width = FrameLayout.LayoutParams.MATCH_PARENT;
        View anchor = popupInfo.atView;
        if (anchor == null) return;
        int[] at = new int[2];
        anchor.getLocationInWindow(at);
        self.topMargin = at[1] + anchor.getHeight();
    }
}
