/*
 * Keeps LockService.callActive in step with the phone call state, which the screen-on receiver
 * reads before raising the lock. Ringing sets the flag and refreshes the lock, off-hook only sets
 * it, and idle clears it and activates the lock again.
 */
package com.pelvinex.applock.walllockscreen.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.pelvinex.applock.walllockscreen.manager.ScreenLockManager;
import com.pelvinex.applock.walllockscreen.service.LockService;

public class PhoneStateReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {

		// The state extra is compared case-insensitively against the TelephonyManager state
		// constants, and at most one branch matches.
		String state = intent.getStringExtra("state");
		if (state.equalsIgnoreCase(TelephonyManager.EXTRA_STATE_IDLE)) {
			LockService.callActive = false;
			ScreenLockManager.getInstance(context).activateScreenLock();
		}

		if (state.equalsIgnoreCase(TelephonyManager.EXTRA_STATE_OFFHOOK)) {
			LockService.callActive = true;
		}

		if (state.equalsIgnoreCase(TelephonyManager.EXTRA_STATE_RINGING)) {
			LockService.callActive = true;
			ScreenLockManager.getInstance(context).refreshScreenLock();
		}
	}
}
