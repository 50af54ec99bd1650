/*
 * Receives broadcasts and matches the boot-completed action case-insensitively; the matching
 * branch is empty, so receiving it has no effect.
 */
package com.briberia.briberia;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BootupListener extends BroadcastReceiver{
	@Override
	public void onReceive(Context context, Intent intent) {
		 if (intent.getAction().equalsIgnoreCase(Intent.ACTION_BOOT_COMPLETED)) {
		 }
	}   
}
