// Stand-in for AndroidPicker's bottom dialog base: a bottom sheet with 取消 / title / 确定 over a row of wheels
// (Wheel); 确定 hands the picked values to onOk() and closes.
package com.github.gzuliyujiang.wheelpicker;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.github.gzuliyujiang.wheelpicker.widget.Wheel;

public abstract class PickerDialog extends Dialog {
    protected final Activity activity;
    protected final LinearLayout body;
    private final TextView titleView;
    private int bodyWidth;

    protected PickerDialog(Activity activity) {
        super(activity);
        this.activity = activity;
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        LinearLayout header = new LinearLayout(activity);
        TextView cancel = button("取消"), ok = button("确定");
        titleView = button(null);
        titleView.setTextColor(Color.BLACK);
        header.addView(cancel);
        header.addView(titleView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        header.addView(ok);
        body = new LinearLayout(activity);
        root.addView(header);
        root.addView(body);
        setContentView(root);
        cancel.setOnClickListener(v -> dismiss());
        ok.setOnClickListener(v -> { onOk(); dismiss(); });
    }

    private TextView button(String text) {
        TextView view = new TextView(activity);
        view.setText(text);
        view.setGravity(Gravity.CENTER);
        view.setTextSize(16);
        int pad = dp(14);
        view.setPadding(pad, pad, pad, pad);
        return view;
    }

    protected int dp(int dp) { return Math.round(dp * activity.getResources().getDisplayMetrics().density); }

    protected abstract void onOk();

    @Override public void setTitle(CharSequence title) { titleView.setText(title); }

    public int getBodyWidth() { return bodyWidth; }

    /** Width of the sheet in dp; 0 fills the screen width. */
    public void setBodyWidth(int dp) { bodyWidth = dp; }

    @Override protected void onStart() {
        super.onStart();
        getWindow().setLayout(bodyWidth > 0 ? dp(bodyWidth) : ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        getWindow().setGravity(Gravity.BOTTOM);
    }

    protected Wheel addWheel() {
        Wheel wheel = new Wheel(activity);
        body.addView(wheel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        return wheel;
    }
}
