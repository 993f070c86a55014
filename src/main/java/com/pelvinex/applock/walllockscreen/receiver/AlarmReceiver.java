/*
 * Tracks a ringing alarm in a static LockService flag. An action containing ALARM_ALERT sets the
 * flag and refreshes the lock, and one containing ALARM_DONE activates the lock and then clears
 * the flag.
 */
package com.pelvinex.applock.walllockscreen.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pelvinex.applock.walllockscreen.manager.ScreenLockManager;
import com.pelvinex.applock.walllockscreen.service.LockService;

public class AlarmReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		// A substring match, so any action name containing the marker is handled.
		if (intent.getAction().contains("ALARM_ALERT")) {
			LockService.alarmRinging = true;
			ScreenLockManager.getInstance(context).refreshScreenLock();
		}

		if (intent.getAction().contains("ALARM_DONE")) {
			ScreenLockManager.getInstance(context).activateScreenLock();
			LockService.alarmRinging = false;
		}
	}
}
