package d.g.a.b;

import android.content.Context;

import com.google.android.exoplayer2.offline.Download;
import com.google.android.exoplayer2.offline.DownloadManager;

import java.util.concurrent.CopyOnWriteArraySet;

import d.app.common.player.PlayerUtil;

/**
 * The download tracker: passes every change of the shared download manager on to its listeners.
 */
public final class c_2 {
    private static c_2 instance;
    private final CopyOnWriteArraySet<d_2.c_2> listeners = new CopyOnWriteArraySet<>();

    private c_2(Context context) {
        PlayerUtil.getDownloadManager(context).addListener(new DownloadManager.Listener() {
            @Override
            public void onDownloadChanged(DownloadManager downloadManager, Download download, Exception finalException) {
                for (d_2.c_2 listener : listeners) {
                    listener.a();
                }
            }

            @Override
            public void onDownloadRemoved(DownloadManager downloadManager, Download download) {
                for (d_2.c_2 listener : listeners) {
                    listener.a();
                }
            }
        });
    }

    public static synchronized c_2 i(Context context) {
        if (instance == null) {
            instance = new c_2(context);
        }
        return instance;
    }

    public void c(d_2.c_2 listener) {
        listeners.add(listener);
    }

    public void removeListener(d_2.c_2 listener) {
        listeners.remove(listener);
    }
}
