/*
 * Asks XXPermissions for write and read external storage access for an activity, passing a
 * PermissionCallback that reacts to the result.
 */
package app.video.util;

import android.app.Activity;
import android.widget.Toast;

import com.hjq.permissions.XXPermissions;
import com.lanridor.kboxth.R;

public final class PermissionHelper {
    public static final PermissionHelper INSTANCE = new PermissionHelper();

    public final void requestStoragePermission(Activity activity) {
        try {
            XXPermissions.with(activity)
                    .constantRequest()
                    .permission("android.permission.WRITE_EXTERNAL_STORAGE",
                            "android.permission.READ_EXTERNAL_STORAGE")
                    .request(new PermissionCallback(activity));
        } catch (Exception e) {
            // If building or starting the request throws, the same toast the callback uses is
            // shown, and the caller gets no other sign that the request never started.
            Toast.makeText(activity, activity.getString(R.string.allow_the_app_to_travel_to_read_storage_again), Toast.LENGTH_SHORT).show();
        }
    }
}
