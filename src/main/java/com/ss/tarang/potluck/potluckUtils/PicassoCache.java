package com.ss.tarang.potluck.potluckUtils;

import android.content.Context;

import com.squareup.picasso.LruCache;
import com.squareup.picasso.Picasso;

/**
 * Holds one shared Picasso instance, built by the constructor, whose memory cache is sized from
 * the available heap.
 */
public class PicassoCache {
    private static Picasso mPicasso = null;

    public PicassoCache(Context ctx) {
        Picasso.Builder pBuilder = new Picasso.Builder(ctx);
        pBuilder.memoryCache(new LruCache(ctx));
        mPicasso = pBuilder.build();
    }

    /**
     * Builds the instance on first use only. There is no locking, so two threads calling at once
     * may each build one, and the last build wins.
     */
    public static Picasso getInstance(Context context) {
        if (mPicasso == null)
            new PicassoCache(context);
        return mPicasso;
    }
}
