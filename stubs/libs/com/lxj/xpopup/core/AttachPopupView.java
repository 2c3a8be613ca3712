// Stand-in for XPopup's AttachPopupView: the content hangs under the Builder's atView (centered without one).
package com.lxj.xpopup.core;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

public class AttachPopupView extends BasePopupView {
    public AttachPopupView(Context context) {
        super(context);
    }

    @Override
    protected void layoutPopup(FrameLayout.LayoutParams self, FrameLayout.LayoutParams content) {
        View anchor = popupInfo.atView;
        if (anchor == null) return;
        int[] at = new int[2];
        anchor.getLocationInWindow(at);
        content.gravity = Gravity.TOP | Gravity.START;
        content.leftMargin = at[0];
        // The content always goes below the anchor, even without room; XPopup can place it above.
        content.topMargin = at[1] + anchor.getHeight();
    }
}
