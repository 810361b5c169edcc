package d.g.a.b;

public final class d_2 {
    /**
     * Told when a download is added, changes state or is removed.
     */
    public interface c_2 {
        void a();
    }
}
