package com.bm.surveyor.templates.tokenautocomplete;

/**
 * A span of token text, the element type of Tokenizer.findTokenRanges. No implementation of
 * Tokenizer exists, so the type has no members.
 */
public class Range {
}
