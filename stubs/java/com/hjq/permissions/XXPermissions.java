// Stand-in for the XXPermissions library's old OnPermission API (not the real library).
package com.hjq.permissions;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public final class XXPermissions implements ActivityResultCallback<Map<String, Boolean>> {
    private final Activity activity;
    private final List<String> permissions = new ArrayList<>();
    private boolean constant;
    private OnPermission callback;
    private ActivityResultLauncher<String[]> launcher;

    private XXPermissions(Activity activity) {
        this.activity = activity;
    }

    public static XXPermissions with(Activity activity) {
        return new XXPermissions(activity);
    }

    /** Asks again after each refusal until the user grants or refuses for good. */
    public XXPermissions constantRequest() {
        constant = true;
        return this;
    }

    public XXPermissions permission(String... permissions) {
        Collections.addAll(this.permissions, permissions);
        return this;
    }

    public void request(OnPermission callback) {
        this.callback = callback;
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                // The cast needs a ComponentActivity and throws ClassCastException for any other
                // Activity; XXPermissions itself asks through a fragment it adds to the activity.
                launcher = ((ComponentActivity) activity).getActivityResultRegistry()
                        .register("XXPermissions", new ActivityResultContracts.RequestMultiplePermissions(), this);
                // All listed permissions go out together as runtime requests. Special ones that
                // XXPermissions sends to a settings page, such as SYSTEM_ALERT_WINDOW, come back
                // refused here.
                launcher.launch(permissions.toArray(new String[0]));
                return;
            }
        }
        callback.hasPermission(new ArrayList<>(permissions), true);
    }

    @Override
    public void onActivityResult(Map<String, Boolean> result) {
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        boolean never = false;
        for (String permission : permissions) {
            if (Boolean.TRUE.equals(result.get(permission))) {
                granted.add(permission);
            } else {
                denied.add(permission);
                never |= !ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
            }
        }
        if (constant && !denied.isEmpty() && !never) {
            launcher.launch(permissions.toArray(new String[0]));
            return;
        }
        launcher.unregister();
        if (!granted.isEmpty()) {
            callback.hasPermission(granted, denied.isEmpty());
        }
        if (!denied.isEmpty()) {
            callback.noPermission(denied, never);
        }
    }

    public static void gotoPermissionSettings(Context context) {
        context.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", context.getPackageName(), null)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
