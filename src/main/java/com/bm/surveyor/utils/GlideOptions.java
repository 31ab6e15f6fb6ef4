package com.bm.surveyor.utils;

import com.bumptech.glide.request.RequestOptions;

/**
 * The options type GlideRequests wraps plain RequestOptions in; it adds no options of its own.
 */
public final class GlideOptions extends RequestOptions {
}
