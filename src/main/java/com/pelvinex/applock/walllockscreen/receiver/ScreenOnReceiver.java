/*
 * On screen-on, activates the lock only when no alarm is ringing and no call is active. Both
 * conditions come from the static LockService flags that the alarm and phone-state receivers set.
 */
package com.pelvinex.applock.walllockscreen.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pelvinex.applock.walllockscreen.manager.ScreenLockManager;
import com.pelvinex.applock.walllockscreen.service.LockService;

public class ScreenOnReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		if (!LockService.alarmRinging) {
			if (LockService.callActive == false) {
				System.out.println("ScreenOnReceiver.onReceive()");
				ScreenLockManager.getInstance(context).activateScreenLock();
			}
		}
	}
}
