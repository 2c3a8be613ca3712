// Stand-in for SuperTextView's SuperButton: a button whose shape settings (solid, stroke) become its background on setUseShape().
package com.allen.library;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import androidx.appcompat.widget.AppCompatButton;

public class SuperButton extends AppCompatButton {
    private int solidColor, strokeColor, strokeWidth;

    public SuperButton(Context context) { super(context); }

    /**
     * Shape attributes set in XML through attrs are not read here, unlike the library's
     * SuperButton, which builds its shape from them.
     */
    public SuperButton(Context context, AttributeSet attrs) { super(context, attrs); }

    public SuperButton setShapeSolidColor(int color) { solidColor = color; return this; }

    public SuperButton setShapeStrokeColor(int color) { strokeColor = color; return this; }

    public SuperButton setShapeStrokeWidth(int width) { strokeWidth = width; return this; }

    public void setUseShape() {
        GradientDrawable shape = new GradientDrawable();
        shape.setColor(solidColor);
        shape.setStroke(strokeWidth, strokeColor);
        setBackground(shape);
    }
}
