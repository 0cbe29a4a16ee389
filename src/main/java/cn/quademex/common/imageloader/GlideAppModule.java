/*
 * Sets app-wide Glide options, which Glide picks up through the @GlideModule annotation: a memory
 * cache half the size Glide's calculator would choose, a disk cache in the app's internal cache
 * directory, and error-only logging.
 */
package cn.quademex.common.imageloader;

import android.content.Context;
import android.util.Log;

import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.load.engine.cache.InternalCacheDiskCacheFactory;
import com.bumptech.glide.load.engine.cache.LruResourceCache;
import com.bumptech.glide.load.engine.cache.MemorySizeCalculator;
import com.bumptech.glide.module.AppGlideModule;

@GlideModule
public class GlideAppModule extends AppGlideModule {

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        super.applyOptions(context, builder);

        //  LRU内存缓存
        int memoryCacheSizeBytes = new MemorySizeCalculator.Builder(context).build().getMemoryCacheSize() / 2;
        // For example, a calculated default of 64 MB gives a 32 MB LRU cache.
        builder.setMemoryCache(new LruResourceCache(memoryCacheSizeBytes));

        // 磁盘缓存（100M）
        final long diskCacheSizeBytes = 104857600L;
        builder.setDiskCache(new InternalCacheDiskCacheFactory(context, diskCacheSizeBytes));

        builder.setLogLevel(Log.ERROR);
    }
}
