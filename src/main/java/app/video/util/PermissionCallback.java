/*
 * Handles the result of an XXPermissions request for the given activity by showing one fixed short
 * toast. The toast appears on a partial grant. On denial it appears and the app's permission
 * settings screen opens.
 */
package app.video.util;

import android.app.Activity;
import android.widget.Toast;

import com.hjq.permissions.OnPermission;
import com.hjq.permissions.XXPermissions;
import com.lanridor.kboxth.R;

import java.util.List;

public final class PermissionCallback implements OnPermission {
    public final Activity activity;

    public PermissionCallback(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void hasPermission(List<String> granted, boolean all) {
        // A complete grant shows nothing; all is false only when part of the requested list was
        // granted.
        if (!all) {
            Toast.makeText(activity, activity.getString(R.string.allow_the_app_to_travel_to_read_storage_again), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void noPermission(List<String> denied, boolean quick) {
        // The denied list and the quick flag are ignored; every denial leads to the settings
        // screen.
        Toast.makeText(activity, activity.getString(R.string.allow_the_app_to_travel_to_read_storage_again), Toast.LENGTH_SHORT).show();
        XXPermissions.gotoPermissionSettings(activity);
    }
}
