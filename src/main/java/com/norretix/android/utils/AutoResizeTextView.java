package com.norretix.android.utils;

import android.content.Context;
import android.support.v4.widget.TextViewCompat;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

/**
 * A text view whose text shrinks to fit its bounds.
 */
public class AutoResizeTextView extends AppCompatTextView
{
    public AutoResizeTextView (Context context, AttributeSet attrs)
    {
        super(context, attrs);
        // Uniform auto-sizing scales the text up or down within the default range to fill the
        // view.
        TextViewCompat.setAutoSizeTextTypeWithDefaults(this, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM);
    }
}
