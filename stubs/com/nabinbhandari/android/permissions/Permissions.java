/*
 * Stand-in for the permissions library, which no registry here serves: check() calls onGranted()
 * at once when all permissions are held, else asks the system through its own small activity and
 * calls onGranted() once the user grants them all.
 */
package com.nabinbhandari.android.permissions;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class Permissions {

    private static PermissionHandler pending;

    public static void check(Context context, String[] permissions, String rationale, Object options, PermissionHandler handler) {
        for (String permission : permissions) {
            if (context.checkCallingOrSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                pending = handler;
                context.startActivity(new Intent(context, Request.class).putExtra("permissions", permissions));
                return;
            }
        }
        handler.onGranted();
    }

    public static class Request extends Activity {

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            requestPermissions(getIntent().getStringArrayExtra("permissions"), 1);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            finish();
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) return;
            }
            pending.onGranted();
        }

    }

}
