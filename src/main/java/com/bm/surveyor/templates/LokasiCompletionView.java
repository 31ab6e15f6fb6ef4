/*
 * Binds the generic token completion text view to DataRoadModel.Response_value items. Each of the
 * three standard Android view constructors is passed unchanged to the parent, so the view can be
 * created in code or inflated from XML, with or without a default style.
 */
package com.bm.surveyor.templates;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.bm.surveyor.models.DataRoadModel;
import com.bm.surveyor.templates.tokenautocomplete.TokenCompleteTextView;

public class LokasiCompletionView extends TokenCompleteTextView<DataRoadModel.Response_value> {

    public LokasiCompletionView(Context context) {
        super(context);
    }

    public LokasiCompletionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LokasiCompletionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected View getViewForObject(DataRoadModel.Response_value object) {
        return null;
    }

    @Override
    protected DataRoadModel.Response_value defaultObject(String completionText) {
        return null;
    }
}
