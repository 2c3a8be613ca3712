// Stand-in for AndroidPicker's wheel view: a NumberPicker over item labels (value = index) or a number range;
// the change callback runs on scrolls and on setValue.
package com.github.gzuliyujiang.wheelpicker.widget;

import android.content.Context;
import android.widget.NumberPicker;
import java.util.List;

public class Wheel extends NumberPicker {
    private Runnable onChange;

    public Wheel(Context context) {
        super(context);
        setWrapSelectorWheel(false);
        setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
        setOnValueChangedListener((picker, oldValue, newValue) -> changed());
    }

    public void setOnChange(Runnable onChange) { this.onChange = onChange; }

    private void changed() { if (onChange != null) onChange.run(); }

    @Override public void setValue(int value) {
        int old = getValue();
        super.setValue(value);
        if (old != getValue()) changed();
    }

    public void setItems(List<?> items) {
        String[] labels = new String[Math.max(1, items == null ? 0 : items.size())];
        labels[0] = "";
        for (int i = 0; items != null && i < items.size(); i++) labels[i] = String.valueOf(items.get(i));
        setDisplayedValues(null);
        setMinValue(0);
        setMaxValue(labels.length - 1);
        setDisplayedValues(labels);
    }
}
