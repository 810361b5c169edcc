// Stand-in for DanmakuFlameMaster (not served): thrown when a loader cannot read its input.
package master.flame.danmaku.danmaku.loader;

public class IllegalDataException extends Exception {

    public IllegalDataException(Throwable cause) {
        super(cause);
    }
}
