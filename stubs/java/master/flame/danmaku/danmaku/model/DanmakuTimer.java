// Stand-in for DanmakuFlameMaster (not served): the timer type named by DrawHandler.Callback.
package master.flame.danmaku.danmaku.model;

public class DanmakuTimer {
}
