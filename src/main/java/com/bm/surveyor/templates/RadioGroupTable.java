package com.bm.surveyor.templates;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioGroup;

/**
 * Group of radio buttons, one of them checked at a time, read through getCheckedRadioButtonId().
 */
public class RadioGroupTable extends RadioGroup {

    public RadioGroupTable(Context context) {
        super(context);
    }

    /**
     * Layout inflation uses the two-argument constructor, so it is needed for XML.
     */
    public RadioGroupTable(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
