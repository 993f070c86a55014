/*
 * Watches outgoing calls for one dialled code. On a match, setting the result data to null cancels
 * the call, and the launcher activity starts in a new task, which a start from a receiver's
 * context requires.
 */
package com.pelvinex.applock.walllockscreen.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pelvinex.applock.walllockscreen.HiddenAppLauncher;

/**
 * Dialling #666#6 cancels the call and opens the app, so it stays reachable with its icon hidden.
 */
public class OutgoingCallReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		if ("#666#6".equals(intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER))) {
			setResultData(null);
			Intent launcher = new Intent(context, HiddenAppLauncher.class);
			launcher.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(launcher);
		}
	}
}
