/*
 * Turns the daily alarm set in Settings into a start of the autoclean service, which deletes on
 * its worker thread.
 */
package com.briberia.briberia;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class autocleanbroadcast extends BroadcastReceiver{
	
	@Override
	public void onReceive(Context context, Intent intent) {
		
	
		Intent autoclean = new Intent(context, com.briberia.briberia.autoclean.class);
		
		context.startService(autoclean);
		
	}

	
}
