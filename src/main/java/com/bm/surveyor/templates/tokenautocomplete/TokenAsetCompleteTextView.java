package com.bm.surveyor.templates.tokenautocomplete;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The asset search field's base: the same field as TokenCompleteTextView, whose TokenListener and
 * TokenClickStyle it inherits.
 */
public abstract class TokenAsetCompleteTextView<T> extends TokenCompleteTextView<T> {

    /**
     * Adds nothing of its own. Subclasses still supply getViewForObject and defaultObject from
     * TokenCompleteTextView.
     */
    public TokenAsetCompleteTextView(Context context) {
        super(context);
    }

    public TokenAsetCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TokenAsetCompleteTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
