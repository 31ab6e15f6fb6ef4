package com.bm.surveyor.utils;

import android.text.TextUtils;

import com.bm.surveyor.templates.materialedittext.MaterialEditText;

/**
 * Form checks shared by the add and edit screens.
 */
public class Validate {

    /**
     * True when the field holds more than blanks; otherwise msg is shown as the field's error.
     */
    public static boolean checkEmptyEditText(MaterialEditText editText, String msg) {
        // A field holding only spaces, such as "   ", is trimmed to "" and refused.
        if (TextUtils.isEmpty(editText.getText().toString().trim())) {
            editText.setError(msg);
            return false;
        }
        return true;
    }
}
