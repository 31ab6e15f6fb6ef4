/*
 * Glide app module that sets process-wide image loading defaults and sends URL loads through a
 * custom OkHttp client. Glide calls applyOptions while building its instance and
 * registerComponents while setting up its registry. These settings therefore apply to every
 * request unless that request overrides them.
 */
package com.bm.surveyor.utils;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Registry;
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.bitmap_recycle.LruBitmapPool;
import com.bumptech.glide.load.engine.cache.InternalCacheDiskCacheFactory;
import com.bumptech.glide.load.engine.cache.LruResourceCache;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.module.AppGlideModule;
import com.bumptech.glide.request.RequestOptions;

import java.io.InputStream;
import java.util.concurrent.TimeUnit;

import okhttp3.ConnectionPool;
import okhttp3.OkHttpClient;

public class GlideConfiguration extends AppGlideModule {


    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        // PREFER_RGB_565 allows 2 bytes per pixel instead of 4 when the image needs no alpha.
        builder.setDefaultRequestOptions(
                new RequestOptions()
                        .format(DecodeFormat.PREFER_RGB_565)
                        .disallowHardwareConfig());

        int memoryCacheSizeBytes = 1024 * 1024 * 20; // 20mb
        builder.setMemoryCache(new LruResourceCache(memoryCacheSizeBytes));

        // The same 20,971,520-byte figure sizes the memory cache, the disk cache and the bitmap
        // pool, so changing it changes all three.
        builder.setDiskCache(new InternalCacheDiskCacheFactory(context, memoryCacheSizeBytes));

        builder.setBitmapPool(new LruBitmapPool(memoryCacheSizeBytes));

    }

    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();

        builder.connectTimeout(5, TimeUnit.MINUTES);
        builder.readTimeout(5, TimeUnit.MINUTES);
        builder.writeTimeout(5, TimeUnit.MINUTES);
        builder.retryOnConnectionFailure(true);

        // Keeps up to 100 idle connections, each for at most 20 seconds.
        ConnectionPool pool = new ConnectionPool(100, 20, TimeUnit.SECONDS);
        builder.connectionPool(pool);

        OkHttpClient client = builder.build();

        OkHttpUrlLoader.Factory factory = new OkHttpUrlLoader.Factory(client);

        // append adds this loader after Glide's existing GlideUrl loaders instead of replacing
        // them.
        registry.append(GlideUrl.class, InputStream.class, factory);
    }
}
