/*
 * Deletes call recordings older than a chosen age, and runs when the daily alarm's receiver starts
 * it. onHandleIntent reads the autocleaning setting and maps 1, 2, 3 and 4 to a threshold of 1, 7,
 * 30 or 90 days. The matching method walks every row from display(), estimates each row's age from
 * its calldate, and for rows past the threshold deletes the database entry and starts AsyncDBQuery
 * with the recording location. After a cleanup a notification is posted through the static
 * context, which onHandleIntent sets before anything else.
 */
package com.briberia.briberia;

import android.annotation.SuppressLint;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;

public class autoclean extends IntentService{
	
	private SQLliteHelper sql = null;
	
	private ArrayList<String> recloc = new ArrayList<String>();
			
	/**
	 * Static so that the static notificttion_start can reach a Context; it is valid only once
	 * onHandleIntent has assigned it.
	 */
	private static Context context;
	
	public autoclean() {
		
		// Names the worker thread on which the IntentService runs onHandleIntent.
		super("autoclean");
	
	}
	
	@SuppressLint("UseValueOf")
	@Override
	protected void onHandleIntent(Intent intent) {
		
		context = this;
		
		// With no settings row, or a failed read, there is no choice to act on.
		if (acquiresettings().isEmpty()) {
			return;
		}
			
		// Each comparison calls acquiresettings again and so runs a new settings query; values
		// outside 1 to 4 fall through with no cleanup and no notification.
		if (acquiresettings().get(0) == 1) {
			
			//delete every recording from day before
			create_autoclean_day();
			
			// The notification follows the deletion, and its time uses gettime's HH_mm_ss format.
			notificttion_start("Automatic Call Recorder Autoclean Performed at " + gettime() + " Date: " + getdate());
			
		}
		else if (acquiresettings().get(0) == 2) {
			
			//delete every recording from week before
			create_autoclean_week();
			
			notificttion_start("Automatic Call Recorder Autoclean Performed at " + gettime() + " Date: " + getdate());
			
		}
		else if (acquiresettings().get(0) == 3) {
			
			//delete every recording from a month before
			create_autoclean_month();
			
			notificttion_start("Automatic Call Recorder Autoclean Performed at " + gettime() + " Date: " + getdate());
			
		}
		else if (acquiresettings().get(0) == 4) {
			
			create_autoclean_threemonths();
			
			notificttion_start("Automatic Call Recorder Autoclean Performed at " + gettime() + " Date: " + getdate());
			
		}
				
						
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startid){
		// IntentService queues the intent for onHandleIntent, which does the work above on its
		// worker thread, not on the main thread.
		return super.onStartCommand(intent, flags, startid);
	}
	
	@SuppressLint("UseValueOf")
	public static void notificttion_start(String message) {

		// Depends on the static context, so it must not be called before onHandleIntent has set
		// it.
		NotificationManager nmanager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		
		// This first Notification is used only to supply its when timestamp to the builder below.
		Notification notification = new Notification(R.drawable.record, message,  System.currentTimeMillis());
		
		PendingIntent pending = PendingIntent.getActivity(context, 0, 
				new Intent(context, MainActivity.class),
				0);
		
		notification = new Notification.Builder(context).setSmallIcon(R.drawable.record).setTicker(message).setWhen(notification.when).setContentTitle("Note").setContentText(message).setContentIntent(pending).build();
		
		// Adds the default sound, vibration and lights; auto-cancel removes the notification once
		// it is tapped.
		notification.defaults |= Notification.DEFAULT_ALL;
		
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		
		// The id comes from a Random seeded with 100.
		nmanager.notify(new Random(100).nextInt(), notification);
		
	}
	
	/**
	 * Returns at most one value, the autocleaning column of the first row, and an empty list when
	 * there is no row or the read throws.
	 */
	public ArrayList<Integer> acquiresettings() {
		
		ArrayList<Integer> settingsval = new ArrayList<Integer>();
		
		try {
			
			sql = new SQLliteHelper(autoclean.this);	
		
			Cursor cursor = sql.display_settings();
	
			if (cursor.moveToFirst()) {

				settingsval.add(cursor.getInt(cursor.getColumnIndex("autocleaning")));
	
			}
		
			cursor.close();
			
		} catch (Exception ex) {
			
		} 
		
		
		return settingsval;
				
	}
		
	//queries database to determine which is >1 day before and deletes it from the database
	
	
	public void create_autoclean_day() {
		
		sql = new SQLliteHelper(autoclean.this);
		
		Cursor cursor = sql.display();
		
		// Gives [yyyy, MM, dd] from getdate, in the same order as the stored calldate parts.
		String[] currentdate = getdate().split("-");

		// On an empty cursor isAfterLast is already true, so the loop never runs.
		cursor.moveToFirst();
		
		while (!cursor.isAfterLast()) {
			
			String[] date = cursor.getString(cursor.getColumnIndex("calldate")).split("-");//[yyyy, MM, dd]
			
			// Estimates the age in days by counting 365 per year and 30 per month. For example, a
			// year difference of 0, a month difference of 1 and a day difference of -27 give 30 -
			// 27 = 3 days.
			int days = ((Integer.valueOf(currentdate[0]) - Integer.valueOf(date[0])) * 365) + ((Integer.valueOf(currentdate[1]) - Integer.valueOf(date[1])) * 30) + ((Integer.valueOf(currentdate[2]) - Integer.valueOf(date[2])));
			
			// Strictly greater: a row whose estimate is exactly 1 day is kept.
			if (days > 1) {
				
				// Removes the database row by its recordlocation, and then hands the same location
				// to AsyncDBQuery.
				sql.delete(cursor.getString(cursor.getColumnIndex("recordlocation")));
				
				new AsyncDBQuery(this, cursor.getString(cursor.getColumnIndex("recordlocation"))).execute();
				
			}
			
			cursor.moveToNext();
		
		} 
	
		cursor.close();
		
		sql.close();
		
		
	}
	
	public void create_autoclean_week() {
	
		sql = new SQLliteHelper(autoclean.this);
		
		Cursor cursor = sql.display();
		
		String[] currentdate = getdate().split("-");

		cursor.moveToFirst();
		
		while (!cursor.isAfterLast()) {
			
			String[] date = cursor.getString(cursor.getColumnIndex("calldate")).split("-");//[yyyy, MM, dd]
			
			int days = ((Integer.valueOf(currentdate[0]) - Integer.valueOf(date[0])) * 365) + ((Integer.valueOf(currentdate[1]) - Integer.valueOf(date[1])) * 30) + ((Integer.valueOf(currentdate[2]) - Integer.valueOf(date[2])));
			
			// Same walk as the daily cleanup, but a row must exceed 7 estimated days to be
			// removed.
			if (days > 7) {
				
				sql.delete(cursor.getString(cursor.getColumnIndex("recordlocation")));
				
				new AsyncDBQuery(this, cursor.getString(cursor.getColumnIndex("recordlocation"))).execute();
				
			}
			
			cursor.moveToNext();
		
		} 
	
		cursor.close();
		
		sql.close();
		
	}

	public void create_autoclean_month() {
	
		sql = new SQLliteHelper(autoclean.this);
		
		Cursor cursor = sql.display();
		
		String[] currentdate = getdate().split("-");
		
		cursor.moveToFirst();
		
		while (!cursor.isAfterLast()) {
			
			String[] date = cursor.getString(cursor.getColumnIndex("calldate")).split("-");//[yyyy, MM, dd]
			
			int days = ((Integer.valueOf(currentdate[0]) - Integer.valueOf(date[0])) * 365) + ((Integer.valueOf(currentdate[1]) - Integer.valueOf(date[1])) * 30) + ((Integer.valueOf(currentdate[2]) - Integer.valueOf(date[2])));
			
			// Uses a 30-day threshold, which equals one estimated month in the formula above.
			if (days > 30) {
				
				sql.delete(cursor.getString(cursor.getColumnIndex("recordlocation")));
				
				new AsyncDBQuery(this, cursor.getString(cursor.getColumnIndex("recordlocation"))).execute();
				
			}
			
			cursor.moveToNext();
		
		} 
	
		cursor.close();
		
		sql.close();
		
	}
	
	public void create_autoclean_threemonths() {
		
		sql = new SQLliteHelper(autoclean.this);
		
		Cursor cursor = sql.display();
		
		String[] currentdate = getdate().split("-");
		
		cursor.moveToFirst();
		
		while (!cursor.isAfterLast()) {
			
			String[] date = cursor.getString(cursor.getColumnIndex("calldate")).split("-");//[yyyy, MM, dd]
			
			int days = ((Integer.valueOf(currentdate[0]) - Integer.valueOf(date[0])) * 365) + ((Integer.valueOf(currentdate[1]) - Integer.valueOf(date[1])) * 30) + ((Integer.valueOf(currentdate[2]) - Integer.valueOf(date[2])));
			
			// Uses a 90-day threshold, which is three estimated months.
			if (days > 90) {
				
				sql.delete(cursor.getString(cursor.getColumnIndex("recordlocation")));
				
				new AsyncDBQuery(this, cursor.getString(cursor.getColumnIndex("recordlocation"))).execute();
				
			}
			
			cursor.moveToNext();
		
		} 
	
		cursor.close();
		
		sql.close();
		
	}
	
	/**
	 * Its dash-separated yyyy-MM-dd form is what the cleanup methods split into year, month and
	 * day.
	 */
	public String getdate() {
		
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
	
		return df.format(new Date());
	
	}
	
	/**
	 * Used only in the notification text.
	 */
	public String gettime() {

		Calendar cal = Calendar.getInstance();
	
		SimpleDateFormat sdf = new SimpleDateFormat("HH_mm_ss");

		return sdf.format(cal.getTime());
	
	}
	
	
}
