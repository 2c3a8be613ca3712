// Stand-in for XPopup's PopupInfo: the options an XPopup.Builder hands to its popup.
package com.lxj.xpopup.core;

import android.view.View;

public class PopupInfo {
    public View atView;
    public boolean isDismissOnBackPressed = true, isDismissOnTouchOutside = true, isDestroyOnDismiss;
    public boolean autoOpenSoftInput, autoFocusEditText, moveUpToKeyboard = true, isLightStatusBar;
    public int popupHeight, maxHeight;
}
