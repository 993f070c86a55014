/*
 * After boot, clears the is_tar2off_enable preference and starts LockService with an
 * is_boot_completed extra set to true.
 */
package com.pelvinex.applock.walllockscreen.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pelvinex.applock.walllockscreen.service.LockService;

public class BootCompleteReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		// commit writes synchronously, so the flag is stored before the service is started.
		context.getSharedPreferences("knock_lock_pref", Context.MODE_PRIVATE).edit()
				.putBoolean("is_tar2off_enable", false).commit();
		Intent locker = new Intent(context, LockService.class);
		locker.putExtra("is_boot_completed", true);
		context.startService(locker);
	}
}
