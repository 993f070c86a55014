package com.pelvinex.applock.walllockscreen.receiver;

import android.app.admin.DeviceAdminReceiver;

/**
 * The device admin whose force-lock policy (res/xml/device_admin.xml) lets LockService call
 * DevicePolicyManager.lockNow.
 */
public class DeviceAdmin extends DeviceAdminReceiver {
}
