// Stand-in for AndroidPicker's OptionPicker: one wheel over a list; 确定 reports the picked position and item.
package com.github.gzuliyujiang.wheelpicker;

import android.app.Activity;
import com.github.gzuliyujiang.wheelpicker.widget.Wheel;
import java.util.List;

public class OptionPicker extends PickerDialog {
    public interface OnOptionPickedListener {
        void onOptionPicked(int position, Object item);
    }

    private final Wheel wheel;
    private List<?> data;
    private OnOptionPickedListener listener;

    public OptionPicker(Activity activity) {
        super(activity);
        wheel = addWheel();
        wheel.setItems(null);
    }

    public void setData(List<?> data) {
        this.data = data;
        wheel.setItems(data);
    }

    public void setDefaultPosition(int position) { wheel.setValue(position); }

    public void setOnOptionPickedListener(OnOptionPickedListener listener) { this.listener = listener; }

    @Override protected void onOk() {
        int position = wheel.getValue();
        if (listener != null && data != null && position < data.size()) listener.onOptionPicked(position, data.get(position));
    }
}
