/*
 * Holds one process-wide boolean flag, true until changed, in a public static field. The Companion
 * methods only forward to the static getter and setter.
 */
package app.video.util;

public final class AppSettings {
    public static final class Companion {
        public Companion() {
        }

        public final boolean isEnabled() {
            return AppSettings.isEnabled();
        }

        public final void setEnabled(boolean value) {
            AppSettings.setEnabled(value);
        }
    }

    public static final boolean isEnabled() {
        return enabled;
    }
    public static boolean enabled = true;
    public static final Companion Companion = new Companion();

    public static final void setEnabled(boolean value) {
        enabled = value;
    }


}
