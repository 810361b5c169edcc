// Stand-in for DanmakuFlameMaster (not served): a view that holds and times danmaku items without
// drawing them.
package master.flame.danmaku.ui.widget;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import master.flame.danmaku.controller.DrawHandler;
import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;
import master.flame.danmaku.danmaku.model.android.Danmakus;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;

public class DanmakuView extends View {

    private DrawHandler.Callback callback;
    private Danmakus danmakus;
    private boolean running;
    private long position;
    private long mark;

    public DanmakuView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCallback(DrawHandler.Callback callback) {
        this.callback = callback;
    }

    public void prepare(BaseDanmakuParser parser, DanmakuContext config) {
        // Parsing and prepared() run at once on the calling thread here, and no other callback
        // ever fires; DanmakuFlameMaster prepares on its own handler thread.
        danmakus = parser.setConfig(config).getDanmakus();
        if (callback != null) {
            callback.prepared();
        }
    }

    public boolean isPrepared() {
        return danmakus != null;
    }

    public void enableDanmakuDrawingCache(boolean enable) {
        // nothing is drawn, so there is nothing to cache
    }

    public void start() {
        position = 0;
        resume();
    }

    public void seekTo(Long ms) {
        position = ms;
        mark = SystemClock.uptimeMillis();
    }

    public void pause() {
        position = getCurrentTime();
        running = false;
    }

    public void resume() {
        mark = SystemClock.uptimeMillis();
        running = isPrepared();
    }

    public void release() {
        pause();
        danmakus = null;
    }

    public long getCurrentTime() {
        return running ? position + SystemClock.uptimeMillis() - mark : position;
    }

    public void addDanmaku(BaseDanmaku item) {
        if (danmakus != null) {
            danmakus.addItem(item);
        }
    }
}
