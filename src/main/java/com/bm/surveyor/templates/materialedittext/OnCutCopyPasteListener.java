package com.bm.surveyor.templates.materialedittext;

/**
 * None of the callbacks carries text or a range; each only reports that the event happened.
 */
public interface OnCutCopyPasteListener {
	/**
     * Called when text is cut.
     */
    void onCut();

    /**
     * Called when text is copied.
     */
    void onCopy();

    /**
     * Called when text is pasted.
     */
    void onPaste();
	
}
