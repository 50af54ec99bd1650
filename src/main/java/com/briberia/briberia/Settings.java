/*
 * Shows and edits the call-recorder settings stored through SQLliteHelper, and runs two in-app
 * purchases. onCreate reads the single settings row into the two checkboxes and the destination
 * text, then wires every row of the layout. Each list-type row re-reads its current value and
 * opens a single-choice dialog, and the dialog writes the picked position back with
 * update_db_settings. The autoclean choice also schedules a daily alarm that starts the cleanup
 * service. Contact picks and purchase flows both come back through onActivityResult, which must
 * hand results on to the billing helper so that mPurchaseFinishedListener can record the bought
 * flags.
 */
package com.briberia.briberia;

import Billing.IabHelper;
import Billing.IabResult;
import Billing.Purchase;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;

import java.util.Calendar;

public class Settings extends Activity {
	/**
	 * Shared by all handlers, and each one assigns a fresh helper before it queries or writes, so
	 * none depends on an instance that another handler made.
	 */
	private SQLliteHelper sql = null;
	
	/**
	 * Holds the broadcast intent for the autoclean alarm; it is rebuilt with the same target,
	 * request code 0 and flags 0 each time, so it matches the earlier one and cancel can clear the
	 * previous schedule.
	 */
	private PendingIntent pendingIntent;
	
	/**
	 * Lets onActivityResult tell the contact-picker result apart from results of the purchase
	 * flows, which use request codes 83 and 668.
	 */
	private static final int PICK_CONTACT_REQUEST = 1;
	
	// in-app billing public key, split into parts
	private final String BASE64_P1 = "YOUR_BASE64_PUBLIC_KEY_PART_1";
	private final String BASE64_P2 = "YOUR_BASE64_PUBLIC_KEY_PART_2";
	private final String BASE64_P3 = "YOUR_BASE64_PUBLIC_KEY_PART_3";
	private final String BASE64_P4 = "YOUR_BASE64_PUBLIC_KEY_PART_4";
	private final String BASE64_P5 = "YOUR_BASE64_PUBLIC_KEY_PART_5";
					
	/**
	 * Created in onCreate from the key assembled by getKey; the purchase click handlers read its
	 * mAsyncInProgress flag so that a second flow is not launched while one is still running.
	 */
	private IabHelper mIabHelper;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings);
		
		LinearLayout textviewaudiosource = (LinearLayout) findViewById(R.id.audiosource);
		LinearLayout autoclean = (LinearLayout) findViewById(R.id.autoclean);
		LinearLayout unnamed = (LinearLayout) findViewById(R.id.recornunamed);
		LinearLayout selectcontact = (LinearLayout) findViewById(R.id.addtoexclusion);
		LinearLayout exclusionlistsetings = (LinearLayout) findViewById(R.id.exclusionsettings);
		LinearLayout removerestriction = (LinearLayout) findViewById(R.id.removerestriction);
		LinearLayout buycallrecorder = (LinearLayout) findViewById(R.id.buycallrecorder);
		LinearLayout destination = (LinearLayout) findViewById(R.id.destination);
		
		CheckBox chkbxrecorder = (CheckBox) findViewById(R.id.chkbxonoff);
		CheckBox notificonoff = (CheckBox) findViewById(R.id.chkbxnoti);
		
		
		TextView textview = (TextView) findViewById(R.id.dstpath);
		
		// Any failure while reading skips the remaining assignments, leaving both checkboxes in
		// their layout state.
		try{
			
			sql = new SQLliteHelper(Settings.this);
			
			// Defaults of 1 mean that with no settings row both boxes end up checked and the
			// destination text stays as the layout set it.
			int recorderonoff = 1, noticonoff = 1;
			
			Cursor cursor = sql.display_settings();
			
			// Only the first row is read; the settings table is treated as holding one row.
			if (cursor.moveToFirst()) {

				recorderonoff = cursor.getInt(cursor.getColumnIndex("recorderonoff"));
				noticonoff = cursor.getInt(cursor.getColumnIndex("notification"));
				textview.setText(cursor.getString(cursor.getColumnIndex("destinationfolder")));
				
			}
			
			cursor.close();
			
			if (recorderonoff == 1) {
				
				chkbxrecorder.setChecked(true);
				
			}
			else {
				chkbxrecorder.setChecked(false);
			}
			
			if (noticonoff == 1) {
				
				notificonoff.setChecked(true);
				
			}
			else {
				
				notificonoff.setChecked(false);
				
			}
			
		}
		catch (Exception ex) {
			
		}
		
		// By the time onClick runs the box has already toggled, so its new checked state is stored
		// as 1 or 0; the else branch is simply the unchecked case.
		chkbxrecorder.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (((CheckBox)v).isChecked()) {
					
					sql = new SQLliteHelper(Settings.this);
					
					sql.update_db_settings("recorderonoff", 1);
					
					sql.close();
					
					
				}
				else if(!((CheckBox)v).isChecked()){
					
					sql = new SQLliteHelper(Settings.this);
					
					sql.update_db_settings("recorderonoff", 0);
					
					sql.close();
					
					
				}
				
			}
		});
		
		// Same pattern as the recorder box, but it writes the notification column.
		notificonoff.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (((CheckBox)v).isChecked()) {
					
					sql = new SQLliteHelper(Settings.this);
					
					sql.update_db_settings("notification", 1);
					
					sql.close();
					
				}
				else if(!((CheckBox)v).isChecked()){
					
					sql = new SQLliteHelper(Settings.this);
					
					sql.update_db_settings("notification", 0);
					
					sql.close();
					
				}
			
			}
		});
		
		
		// Reading the value fresh on each click means the dialog preselects whatever was stored
		// last, including a choice just made in this same dialog.
		textviewaudiosource.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				try {
					
					
					sql = new SQLliteHelper(Settings.this);
					
					
					// With no settings row this 0 preselects the first item of the audio source
					// list.
					int audiosource = 0;
					
					Cursor cursor = sql.display_settings();
				
					if (cursor.moveToFirst()) {

						audiosource = cursor.getInt(cursor.getColumnIndex("audiosource"));
	
					}
				
					cursor.close();
										
					audio_source(audiosource);
						
					
				} catch (Exception ex) {
					
				} 
				
				
			}
		});
		
		// Finishing removes this screen, so a folder chosen in FileExplorer shows up here only
		// when Settings is started again and onCreate reads destinationfolder anew.
		destination.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Settings.this, FileExplorer.class);
				 
				startActivity(intent);
		
				finish();
			}
		});
		
		
		exclusionlistsetings.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				
				// Unlike the other dialogs this defaults to 1, so with no settings row the second
				// item of the exclusion list is preselected; the local name shadows the
				// LinearLayout of the same name.
				int exclusionlistsetings = 1;
				
				try {
					
					sql = new SQLliteHelper(Settings.this);
					
					Cursor cursor = sql.display_settings();
					
					if (cursor.moveToFirst()) {
						
						exclusionlistsetings = cursor.getInt(cursor.getColumnIndex("exclusionsettings"));
	
					}
				
					cursor.close();
				
					exclusion_settings(exclusionlistsetings);
					
					
				} catch (Exception ex) {
					
				}
			
				
			}
		});
		
		
		// Reads the stored autocleaning position and opens the dialog that both saves the choice
		// and reschedules the daily cleanup alarm.
		autoclean.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {

				int autoclean = 0;
				
				try {
					
					sql = new SQLliteHelper(Settings.this);
					
					Cursor cursor = sql.display_settings();
					
					if (cursor.moveToFirst()) {
						
						autoclean = cursor.getInt(cursor.getColumnIndex("autocleaning"));
	
					}
				
					cursor.close();
				
					autoclean(autoclean);
					
					
				} catch (Exception ex) {
					
				}
			
				
			}
		});
		
		// Reads the stored unnamed position and opens its single-choice dialog.
		unnamed.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {

				int unnamed = 0;
				
				try {
					
					sql = new SQLliteHelper(Settings.this);
					
					Cursor cursor = sql.display_settings();
					
					if (cursor.moveToFirst()) {
						
						unnamed = cursor.getInt(cursor.getColumnIndex("unnamed"));
	
					}
				
					cursor.close();
				
					recordunnamed(unnamed);
					
					
				} catch (Exception ex) {
					
				}
			
				
			}
		});
		
		// Only starts the picker; the number is stored later, in onActivityResult.
		selectcontact.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				pickContact();
				
			}

		
		});
		
		// The key must be complete before the helper is built, because IabHelper takes it in its
		// constructor.
		String base64EncodedPublicKey = getKey();
		
		mIabHelper = new IabHelper(this, base64EncodedPublicKey);
		        
        // Start setup; the listener is called once setup completes.
        mIabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
        	// On failure setup simply ends and no purchase state is recorded; success also needs
        	// no further step here.
        	public void onIabSetupFinished(IabResult result) {
        		// Don't complain if setup failed; we just won't allow in-app billing.
            
        		if (!result.isSuccess()) {
        			return;
            	}
            
        	}
        });
        
        
		// Buys the unlocktime item under request code 83; the result comes back through
		// onActivityResult and the helper to mPurchaseFinishedListener, which sets removeduration.
		// Exceptions are caught, so a failed launch leaves the click with no effect.
		removerestriction.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				try {
					
					if (!mIabHelper.mAsyncInProgress ) {
						
						mIabHelper.launchPurchaseFlow(Settings.this, "automaticcallrecorder_unlocktime", 83, mPurchaseFinishedListener);
						
					}
					
					
					
				}catch(Exception ex) {
					
				}
				
			}
		});
		
		// Buys the unlockads item under request code 668; a completed purchase makes
		// mPurchaseFinishedListener set removeads to 1.
		buycallrecorder.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
						
				try {
					
					
					if (!mIabHelper.mAsyncInProgress ) {
						
						mIabHelper.launchPurchaseFlow(Settings.this, "automaticcallrecorder_unlockads", 668, mPurchaseFinishedListener);
					
					}
					
					
 					
				}catch(Exception ex) {
					
					
					
				}
				
				
				
			}
		});
		
		
	}
	
	/**
	 * Maps a successful purchase's SKU onto one settings flag: unlocktime sets removeduration to 1
	 * and unlockads sets removeads to 1. Any other SKU changes nothing, and a failed result
	 * returns before the purchase is read.
	 */
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		   public void onIabPurchaseFinished(IabResult result, Purchase purchase) 
		   {
			   
			   if (result.isFailure()) {
				  
				   return;
			   }
		
		      	if (purchase.getSku().equals("automaticcallrecorder_unlocktime")) {
		      		
					sql = new SQLliteHelper(Settings.this);
					
					sql.update_db_settings("removeduration", 1);
					
					sql.close();
		      					      
				}
		
		      	if (purchase.getSku().equals("automaticcallrecorder_unlockads")) {
		      		
					sql = new SQLliteHelper(Settings.this);
					
					sql.update_db_settings("removeads", 1);
					
					sql.close();
		      					      
				}
	      	
		   }
	};
	
	/**
	 * The stored value is the zero-based position in R.array.audiosource_array; for example,
	 * tapping the third entry stores 2, and the same 2 preselects that entry next time. Cancel
	 * leaves the stored value unchanged.
	 */
	public void audio_source(int selected) {
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		
		builder.setTitle("Select Audio Source")
		
			.setSingleChoiceItems(R.array.audiosource_array, selected, new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog, int which) {
					
					sql = new SQLliteHelper(Settings.this);
									
					sql.update_db_settings("audiosource", which);
					
					sql.close();
					
					dialog.dismiss();
				}
			}) 
		
			.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int id) {
				// User cancelled the dialog
				}
			
		});

		AlertDialog alert = builder.create();
	
		alert.show();
	}
	
	/**
	 * Stores the picked position of R.array.exclusionsettings_array in the exclusionsettings
	 * column, using the same position-as-value rule as audio_source.
	 */
	public void exclusion_settings(int selected) {
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		
		builder.setTitle("Exclusion List Type")
		
			.setSingleChoiceItems(R.array.exclusionsettings_array, selected, new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog, int which) {
					
					sql = new SQLliteHelper(Settings.this);
					
					sql.update_db_settings("exclusionsettings", which);
					
					sql.close();
										
					dialog.dismiss();
				}
			}) 
		
			.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int id) {
				// User cancelled the dialog
				}
			
		});

		AlertDialog alert = builder.create();
	
		alert.show();
	}
	
	/**
	 * The stored position is what the autoclean service reads: 1, 2, 3 and 4 delete recordings
	 * older than 1, 7, 30 and 90 days, and any other value deletes nothing.
	 */
	public void autoclean(int selected) {
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		
		builder.setTitle("Select When to Delete Recording")
		
			.setSingleChoiceItems(R.array.autoclean_array, selected, new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog, int which) {
					
					sql = new SQLliteHelper(Settings.this);
					
					sql.update_db_settings("autocleaning", which);
					
					sql.close();
					
					dialog.dismiss();
					
					// The alarm targets the receiver, which then starts the autoclean service.
					Intent myIntent = new Intent(Settings.this, autocleanbroadcast.class);
				
					// Request code 0 with no flags yields a PendingIntent equal to any earlier one
					// for the same receiver, which lets the cancel below remove the previous
					// alarm.
					pendingIntent = PendingIntent.getBroadcast(Settings.this, 0, myIntent, 0);
			
					Calendar calendar = Calendar.getInstance();

					calendar.setTimeInMillis(System.currentTimeMillis());
					// The first run is 5 seconds after the choice, then once a day. The alarm is
					// set for every choice, including values the service ignores.
					calendar.add(Calendar.SECOND, 5);
							
					AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
					// Cancelling first leaves a single repeating alarm in place, even when the
					// user changes the choice several times.
					alarmManager.cancel(pendingIntent);
					// repeat once a day
					alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);
					
				}
			}) 
		
			.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int id) {
				// User cancelled the dialog
				}
			
		});

		AlertDialog alert = builder.create();
	
		alert.show();
	}

	/**
	 * Stores the picked position of R.array.recordunnamed_array in the unnamed column, in the same
	 * way as the other dialogs.
	 */
	public void recordunnamed(int selected) {
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		
		builder.setTitle("Recording Settings")

		.setSingleChoiceItems(R.array.recordunnamed_array, selected, new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int which) {
				
				sql = new SQLliteHelper(Settings.this);
				
				sql.update_db_settings("unnamed", which);
				
				sql.close();
				
				dialog.dismiss();
			}
		})
		
		.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int id) {
			// User cancelled the dialog
			}

		});
		
		AlertDialog alert = builder.create();
	
		alert.show();
	}
	

	/**
	 * Restricting the type to phone entries makes the picker return a phone-data URI, and
	 * onActivityResult reads that row's NUMBER column.
	 */
	private void pickContact() {

		Intent i = new Intent(Intent.ACTION_PICK, Uri.parse("content://contacts"));
		
		i.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE); 
		
		startActivityForResult(i, PICK_CONTACT_REQUEST);
	
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Check which request we're responding to
		
		super.onActivityResult(requestCode, resultCode, data);
		
		if (requestCode == PICK_CONTACT_REQUEST) {
			// Make sure the request was successful
			if (resultCode == RESULT_OK) {
				// The user picked a contact.
				// The Intent's data Uri identifies which contact was selected.

				Uri contactdata = data.getData();

				// Only the phone number column is asked for, because the exclusion list stores
				// nothing else.
				String[] projection = new String[] { ContactsContract.CommonDataKinds.Phone.NUMBER };

				String number = "";
				try { 
					// Querying the contacts provider requires the READ_CONTACTS permission
					Cursor c = this.getContentResolver().query(contactdata, 
							projection, null, null, null);
					// The return value of moveToFirst is not checked; on an empty result getString
					// throws, the catch takes the exception, and nothing is added.
					c.moveToFirst();

					int numindex = c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);

					number = c.getString(numindex);

					c.close();

					// Only a number that was read is added
					Toast.makeText(this, number + " Added to Exclusion List.", Toast.LENGTH_LONG).show();
					
		  			// The number goes into the exclusion table only after the toast has been
		  			// shown.
		  			sql = new SQLliteHelper(Settings.this);
						
					sql.insert_db_exclusion(number);

					} catch (Exception ex) {
										
					} 
						
				}	
		}
		
		// Results are also offered to the billing helper, which finishes a purchase flow when the
		// request code is that of the flow it launched and reports other codes as unhandled.
		if (!mIabHelper.handleActivityResult(requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	/**
	 * Opens the store listing through the market scheme, and if no activity handles that intent it
	 * falls back to the web listing.
	 */
	public void buypro() {
		
		try {
			
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.automaticcallrecorderpro.automaticcallrecorderpro")));
			
		} catch (ActivityNotFoundException anfe) {
			
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + "com.automaticcallrecorderpro.automaticcallrecorderpro")));
			
		}
	}
	
	/**
	 * Joins the five parts in order P1 to P5 into the key handed to IabHelper.
	 */
	private String getKey() {
	
		return BASE64_P1 + BASE64_P2 + BASE64_P3 + BASE64_P4 + BASE64_P5;
		
	}

	//google analytics
	@Override
	public void onStart() {
		super.onStart();
		// Paired with activityStop in onStop, so analytics counts this screen only while it is
		// visible.
		EasyTracker.getInstance(this).activityStart(this);
	}
	 
	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}
	
}
