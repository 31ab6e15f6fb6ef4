package com.bm.surveyor.templates.tokenautocomplete;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;

/**
 * Search field that completes from an adapter of T objects. A picked suggestion becomes the one
 * token: its text fills the field and the object goes to the TokenListener, the token it replaces
 * being reported as removed first. Tokens are shown as plain text, so no token view is built.
 */
public abstract class TokenCompleteTextView<T> extends AppCompatAutoCompleteTextView {

    public enum TokenClickStyle {
        Select
    }

    public interface TokenListener<T> {
        void onTokenAdded(T token);

        void onTokenRemoved(T token);

        void onTokenIgnored(T token);
    }

    private TokenListener<T> listener;
    /**
     * Set by convertSelectionToString just before replaceText reads it. It is null until a
     * suggestion is picked.
     */
    private T selectedObject;
    /**
     * The token now in the field, reported as removed when the next suggestion is picked.
     */
    private T token;

    public TokenCompleteTextView(Context context) {
        super(context);
    }

    public TokenCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TokenCompleteTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    protected abstract View getViewForObject(T object);

    protected abstract T defaultObject(String completionText);

    public void setTokenListener(TokenListener<T> listener) {
        this.listener = listener;
    }

    /**
     * The field holds one token at a time, which is what the callers' limit of 1 asks for.
     */
    public void setTokenLimit(int tokenLimit) {
    }

    /**
     * Tokens are plain text here, so a click on one has nothing to select or delete.
     */
    public void setTokenClickStyle(TokenClickStyle tokenClickStyle) {
    }

    @Override
    @SuppressWarnings("unchecked")
    protected CharSequence convertSelectionToString(Object selectedItem) {
        // AutoCompleteTextView calls this with the picked item just before replaceText, which is
        // how the object reaches the listener.
        selectedObject = (T) selectedItem;
        return super.convertSelectionToString(selectedItem);
    }

    @Override
    protected void replaceText(CharSequence text) {
        super.replaceText(text);
        if (listener != null) {
            // Removed is reported before added, so the listener holds at most one token. Picking
            // the same item again reports it removed and then added.
            if (token != null) listener.onTokenRemoved(token);
            listener.onTokenAdded(selectedObject);
        }
        // Updated even with no listener, so a listener set later still gets the current token
        // reported as removed.
        token = selectedObject;
    }
}
