/*
 * Lazily builds one SimpleCache over the app's files/downloads folder and one DownloadManager over
 * it, both sharing a single database provider. Both getters are synchronized on the class, so
 * concurrent first calls create only one of each. Playback reads through a CacheDataSource over
 * the same cache, fetching uncached data over HTTP without writing it back.
 */
package d.app.common.player;

import android.content.Context;

import com.google.android.exoplayer2.database.DatabaseProvider;
import com.google.android.exoplayer2.database.ExoDatabaseProvider;
import com.google.android.exoplayer2.offline.DownloadManager;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.upstream.cache.Cache;
import com.google.android.exoplayer2.upstream.cache.CacheDataSource;
import com.google.android.exoplayer2.upstream.cache.NoOpCacheEvictor;
import com.google.android.exoplayer2.upstream.cache.SimpleCache;

import java.io.File;

/**
 * Holds the one download cache and download manager of the process; downloaded media is read back
 * from that cache.
 */
public class PlayerUtil {
    private static DatabaseProvider databaseProvider;
    private static Cache downloadCache;
    private static DownloadManager downloadManager;

    private static synchronized Cache getDownloadCache(Context context) {
        if (downloadCache == null) {
            databaseProvider = new ExoDatabaseProvider(context);
            // NoOpCacheEvictor never deletes, so downloaded media stays until removed; SimpleCache
            // allows only one instance per folder, hence the single lazily built field.
            downloadCache = new SimpleCache(new File(context.getFilesDir(), "downloads"), new NoOpCacheEvictor(), databaseProvider);
        }
        return downloadCache;
    }

    public static synchronized DownloadManager getDownloadManager(Context context) {
        if (downloadManager == null) {
            // The application context is kept instead of the caller's, since the manager outlives
            // any activity or service.
            Context app = context.getApplicationContext();
            // Must run before the manager is built, because it is also what sets databaseProvider.
            Cache cache = getDownloadCache(app);
            // Runnable::run as the executor runs each download task directly on the thread that
            // hands it over, with no thread pool.
            downloadManager = new DownloadManager(app, databaseProvider, cache, new DefaultHttpDataSource.Factory(), Runnable::run);
        }
        return downloadManager;
    }

    /**
     * Not synchronized itself, but the cache comes from the synchronized getter, so it is the same
     * instance the manager uses.
     */
    public static DataSource.Factory buildCacheDataSourceFactory(Context context) {
        return new CacheDataSource.Factory()
                .setCache(getDownloadCache(context.getApplicationContext()))
                .setUpstreamDataSourceFactory(new DefaultHttpDataSource.Factory())
                .setCacheWriteDataSinkFactory(null);
    }
}
