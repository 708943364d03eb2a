/*
 * Stand-in for the permissions library's callback, which no registry here serves.
 */
package com.nabinbhandari.android.permissions;

public abstract class PermissionHandler {

    public abstract void onGranted();

}
