// Stand-in for XEditText (com.xw.repo): an EditText whose getTextEx() gives its text as a String.
package com.xw.repo;

import android.content.Context;
import android.util.AttributeSet;
import androidx.appcompat.widget.AppCompatEditText;

public class XEditText extends AppCompatEditText {
    public XEditText(Context context) { super(context); }

    public XEditText(Context context, AttributeSet attrs) { super(context, attrs); }

    public String getTextEx() { return getText() == null ? "" : getText().toString(); }
}
