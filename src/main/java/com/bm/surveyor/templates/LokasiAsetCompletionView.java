/*
 * Binds the token completion text view built for asset entries to DataAsetModel.Response_value
 * items. Each of the three standard Android view constructors is passed unchanged to the parent,
 * so the view can be created in code or inflated from XML, with or without a default style.
 */
package com.bm.surveyor.templates;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.bm.surveyor.models.DataAsetModel;
import com.bm.surveyor.templates.tokenautocomplete.TokenAsetCompleteTextView;

public class LokasiAsetCompletionView extends TokenAsetCompleteTextView<DataAsetModel.Response_value> {

    public LokasiAsetCompletionView(Context context) {
        super(context);
    }

    public LokasiAsetCompletionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LokasiAsetCompletionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected View getViewForObject(DataAsetModel.Response_value object) {
        return null;
    }

    @Override
    protected DataAsetModel.Response_value defaultObject(String completionText) {
        return null;
    }
}
