/*
 * Keeps one tracker per process that registers a single listener on PlayerUtil's download manager
 * and passes its change and removal events on to its own listeners as a bare signal carrying no
 * download details. Screens add themselves and must remove themselves later, since the set holds
 * them for as long as the tracker lives. The copy-on-write set lets a listener be added or removed
 * during a callback without breaking the loop.
 */
package d.g.a.b;

import android.content.Context;

import com.google.android.exoplayer2.offline.Download;
import com.google.android.exoplayer2.offline.DownloadManager;

import java.util.concurrent.CopyOnWriteArraySet;

import d.app.common.player.PlayerUtil;

/**
 * The download tracker: passes every change of the shared download manager on to its listeners.
 */
public final class DownloadTracker {
    /**
     * Told when a download is added, changes state or is removed.
     */
    public interface Listener {
        void onDownloadsChanged();
    }

    private static DownloadTracker instance;
    private final CopyOnWriteArraySet<Listener> listeners = new CopyOnWriteArraySet<>();

    private DownloadTracker(Context context) {
        PlayerUtil.getDownloadManager(context).addListener(new DownloadManager.Listener() {
            @Override
            public void onDownloadChanged(DownloadManager downloadManager, Download download, Exception finalException) {
                for (Listener listener : listeners) {
                    listener.onDownloadsChanged();
                }
            }

            @Override
            public void onDownloadRemoved(DownloadManager downloadManager, Download download) {
                for (Listener listener : listeners) {
                    listener.onDownloadsChanged();
                }
            }
        });
    }

    /**
     * Synchronized so two first calls create one tracker and register one manager listener; only
     * the context of the first call is used.
     */
    public static synchronized DownloadTracker getInstance(Context context) {
        if (instance == null) {
            instance = new DownloadTracker(context);
        }
        return instance;
    }

    public void addListener(Listener listener) {
        // A set, so adding the same listener twice still gives it one call per change.
        listeners.add(listener);
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }
}
