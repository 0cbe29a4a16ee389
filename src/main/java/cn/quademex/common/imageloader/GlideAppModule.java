package cn.quademex.common.imageloader;

import android.content.Context;

import com.bumptech.glide.GlideBuilder;

import l3.GlideModuleBase;

import z2.DiskCacheFactory;
import z2.LruMemoryCache;
import z2.MemoryCalculator;

/**
 * Glide options for the whole app: memory cache size, disk cache size and log level.
 */
public class GlideAppModule extends GlideModuleBase {

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        super.applyOptions(context, builder);

        //  LRU内存缓存
        int memoryCacheSizeBytes = new MemoryCalculator.Builder(context).build().getPoolSize() / 2;
        builder.setMemoryCache(new LruMemoryCache(memoryCacheSizeBytes));

        // 磁盘缓存（100M）
        final long diskCacheSizeBytes = 104857600L;
        builder.setDiskCache(new DiskCacheFactory(context, diskCacheSizeBytes));

        // 6 即 Log.ERROR
        builder.setLogLevel(6);
    }
}
