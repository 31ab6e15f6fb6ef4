/*
 * Parcelable contract for splitting text into token ranges, detecting terminators and wrapping
 * finished token text.
 */
package com.bm.surveyor.templates.tokenautocomplete;

import android.os.Parcelable;

import java.util.List;

public interface Tokenizer extends Parcelable {

    List<Range> findTokenRanges(CharSequence text, int start, int end);

    boolean containsTokenTerminator(CharSequence text);

    CharSequence wrapTokenValue(CharSequence text);
}
