// Stand-in for XPopup's BasePopupView: show() lays the popup over the Activity's decor view as a
// full-screen dimmed overlay holding the inflated getImplLayoutId() content; dismiss() removes it.
package com.lxj.xpopup.core;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;

public abstract class BasePopupView extends FrameLayout {
    public PopupInfo popupInfo;
    private FrameLayout content;
    private boolean showing;

    public BasePopupView(Context context) {
        super(context);
    }

    protected int getImplLayoutId() {
        return 0;
    }

    protected void onCreate() {
    }

    protected int getPopupWidth() {
        return 0;
    }

    /**
     * This always gives 0 in this stub and ignores PopupInfo.popupHeight, which XPopup's
     * BasePopupView returns here.
     */
    protected int getPopupHeight() {
        return 0;
    }

    protected int getMaxWidth() {
        return 0;
    }

    /**
     * This always gives 0 in this stub and ignores PopupInfo.maxHeight, which XPopup returns here.
     */
    protected int getMaxHeight() {
        return 0;
    }

    /** Places the content inside the overlay (self: the overlay in the decor view). Centered by default. */
    protected void layoutPopup(FrameLayout.LayoutParams self, FrameLayout.LayoutParams content) {
    }

    public Activity getActivity() {
        Context c = getContext();
        while (!(c instanceof Activity) && c instanceof ContextWrapper) c = ((ContextWrapper) c).getBaseContext();
        return c instanceof Activity ? (Activity) c : null;
    }

    /**
     * The overlay appears at once with no enter animation, unlike XPopup, which animates the popup
     * in.
     */
    public BasePopupView show() {
        Activity activity = getActivity();
        if (showing || activity == null) return this;
        if (popupInfo == null) popupInfo = new PopupInfo();
        if (content == null) {
            content = new FrameLayout(getContext()) {
                @Override
                protected void onMeasure(int widthSpec, int heightSpec) {
                    super.onMeasure(cap(widthSpec, BasePopupView.this.getMaxWidth()), cap(heightSpec, BasePopupView.this.getMaxHeight()));
                }
            };
            content.setClickable(true);
            if (getImplLayoutId() != 0) LayoutInflater.from(getContext()).inflate(getImplLayoutId(), content, true);
            addView(content);
            setBackgroundColor(0x7F000000);
            setOnClickListener(v -> {
                if (popupInfo.isDismissOnTouchOutside) dismiss();
            });
            setFocusableInTouchMode(true);
            onCreate();
        }
        LayoutParams self = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        LayoutParams lp = new LayoutParams(getPopupWidth() != 0 ? getPopupWidth() : LayoutParams.WRAP_CONTENT,
                getPopupHeight() != 0 ? getPopupHeight() : LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        layoutPopup(self, lp);
        content.setLayoutParams(lp);
        ((ViewGroup) activity.getWindow().getDecorView()).addView(this, self);
        showing = true;
        requestFocus();
        EditText edit = popupInfo.autoFocusEditText ? firstEditText(this) : null;
        if (edit != null) {
            edit.requestFocus();
            if (popupInfo.autoOpenSoftInput) ((InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(edit, 0);
        }
        return this;
    }

    /**
     * The overlay is removed at once with no exit animation; XPopup animates the popup out before
     * removing it.
     */
    public void dismiss() {
        if (!showing) return;
        showing = false;
        if (getParent() != null) ((ViewGroup) getParent()).removeView(this);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (showing && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_UP && popupInfo.isDismissOnBackPressed) dismiss();
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    private static int cap(int spec, int max) {
        if (max <= 0) return spec;
        int mode = MeasureSpec.getMode(spec);
        return mode == MeasureSpec.UNSPECIFIED ? MeasureSpec.makeMeasureSpec(max, MeasureSpec.AT_MOST)
                : MeasureSpec.makeMeasureSpec(Math.min(MeasureSpec.getSize(spec), max), mode);
    }

    private static EditText firstEditText(View view) {
        if (view instanceof EditText) return (EditText) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = firstEditText(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
