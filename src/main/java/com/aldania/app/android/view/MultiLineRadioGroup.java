/*
 * A wrapping FlexboxLayout that wires each CompoundButton child as it is added. A checked-change
 * listener enforces single choice when it is enabled and reports a checked id. A click listener
 * lets a click uncheck a button in label mode. justChanged links the two listeners, because a
 * click that changes the state fires the change listener before the click listener.
 */
package com.aldania.app.android.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;
import com.google.android.flexbox.FlexWrap;
import com.google.android.flexbox.FlexboxLayout;
import java.util.ArrayList;
import java.util.List;

/**
 * Radio buttons that wrap onto several lines. With android:choiceMode="singleChoice" one button is checked at a
 * time; otherwise each button toggles on its own (labels).
 */
public class MultiLineRadioGroup extends FlexboxLayout {
    public interface OnCheckedChangeListener {
        void onCheckedChanged(MultiLineRadioGroup group, int checkedId);
    }

    private final boolean single;
    private OnCheckedChangeListener listener;
    private boolean justChanged;

    public MultiLineRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFlexWrap(FlexWrap.WRAP);
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.choiceMode});
        // choiceMode 1 is singleChoice; a missing attribute reads as 2, so the buttons toggle on
        // their own.
        single = a.getInt(0, 2) == 1;
        a.recycle();
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        if (!(child instanceof CompoundButton)) return;
        CompoundButton button = (CompoundButton) child;
        // Gives id-less buttons a generated id so that they can be reported.
        if (button.getId() == View.NO_ID) button.setId(View.generateViewId());
        button.setOnCheckedChangeListener((b, isChecked) -> {
            justChanged = true;
            if (single && isChecked) {
                // Unchecking the others fires their own change listeners, and each of those
                // reports again.
                for (CompoundButton other : getCheckedRadioButtons()) if (other != b) other.setChecked(false);
            }
            if (listener != null) listener.onCheckedChanged(this, getCheckedRadioButtonId());
        });
        // A RadioButton does not uncheck itself on a click; in label mode a click on a checked one unchecks it.
        button.setOnClickListener(v -> {
            // A click on an unchecked RadioButton checks it and sets justChanged first, so nothing
            // more happens. A click on a checked one changes nothing and leaves the flag false, so
            // in label mode the button is unchecked.
            if (!justChanged && !single) button.setChecked(false);
            justChanged = false;
        });
    }

    public List<CompoundButton> getCheckedRadioButtons() {
        List<CompoundButton> checked = new ArrayList<>();
        for (int i = 0; i < getChildCount(); i++) {
            View v = getChildAt(i);
            if (v instanceof CompoundButton && ((CompoundButton) v).isChecked()) checked.add((CompoundButton) v);
        }
        return checked;
    }

    public int getCheckedRadioButtonId() {
        List<CompoundButton> checked = getCheckedRadioButtons();
        // Reports the first checked child in layout order, or NO_ID if none is checked, even when
        // several are checked.
        return checked.isEmpty() ? View.NO_ID : checked.get(0).getId();
    }

    public void selectLabels(List<String> labels) {
        for (int i = 0; i < getChildCount(); i++) {
            View v = getChildAt(i);
            if (v instanceof CompoundButton) {
                CompoundButton b = (CompoundButton) v;
                // Matches on the button's shown text; a null list unchecks every button.
                b.setChecked(labels != null && labels.contains(b.getText().toString()));
            }
        }
        // Clears the flag set by the checks above; otherwise the next click on a checked label
        // would not uncheck it.
        justChanged = false;
    }
}
