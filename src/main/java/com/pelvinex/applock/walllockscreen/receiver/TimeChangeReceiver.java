/*
 * Clears the alarm-ringing flag on any broadcast it receives, so screen-on locking resumes, but it
 * does not activate the lock itself.
 */
package com.pelvinex.applock.walllockscreen.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pelvinex.applock.walllockscreen.service.LockService;

public class TimeChangeReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		LockService.alarmRinging = false;
	}
}
