// Stand-in for DanmakuFlameMaster (not served): what a loader read.
package master.flame.danmaku.danmaku.parser;

public interface IDataSource<T> {
    T data();
}
