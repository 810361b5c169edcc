// Stand-in for DanmakuFlameMaster (not served): one danmaku item, its time in milliseconds.
package master.flame.danmaku.danmaku.model;

public class BaseDanmaku {

    public CharSequence text;
    public int padding;
    public byte priority;
    public boolean isLive;
    public float textSize;
    public int textColor;
    private final int type;
    private long time;

    public BaseDanmaku(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
