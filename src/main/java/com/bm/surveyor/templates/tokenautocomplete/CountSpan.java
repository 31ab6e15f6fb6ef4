/*
 * Character style that draws nothing itself but holds a " +N" suffix and can measure that suffix's
 * width for a given paint.
 */
package com.bm.surveyor.templates.tokenautocomplete;

import android.text.Layout;
import android.text.TextPaint;
import android.text.style.CharacterStyle;

import java.util.Locale;

class CountSpan extends CharacterStyle {
    private String countText = "";

    @Override
    public void updateDrawState(TextPaint tp) {
        // Do nothing.
    }

    /**
     * Zero or a negative count clears the text; for example, 3 gives " +3", with digits formatted
     * for the default locale.
     */
    void setCount(int count) {
        if (count > 0) {
            this.countText = String.format(Locale.getDefault(), " +%d", count);
        } else {
            this.countText = "";
        }
    }

    String getCountText() {
        return this.countText;
    }

    float getCountTextWidthForPaint(TextPaint textPaint) {
        return Layout.getDesiredWidth(countText, 0, countText.length(), textPaint);
    }
}
