/*
 * Adds nothing to AppCompatEditText; the three constructors pass straight through so layouts can
 * inflate it with or without a style attribute.
 */
package com.bm.surveyor.templates.materialedittext;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * The form's text field, a plain AppCompatEditText built from XML.
 */
public class MaterialEditText extends AppCompatEditText {

    public MaterialEditText(Context context) {
        super(context);
    }

    public MaterialEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MaterialEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
