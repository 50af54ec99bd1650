/*
 * For each intent that carries a recorded clip's details, this service decides from stored
 * settings and contact lookups whether to keep the clip. A kept clip is saved as a row through
 * SQLliteHelper.insert_db. A clip that is not kept has its location passed to AsyncDBQuery, and a
 * notification can report either outcome. The static fields hold the current call and the service
 * context, so the static helpers for notifications, contact lookups and the call log only work
 * after onHandleIntent has set context. acquiresettings returns three setting values as a list,
 * and as a side effect it writes the notification and recorder on/off flags into static fields.
 */
package com.briberia.briberia;

import android.annotation.SuppressLint;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CallLog.Calls;
import android.provider.ContactsContract;
import android.provider.ContactsContract.Contacts.Photo;
import android.provider.ContactsContract.PhoneLookup;

import java.util.ArrayList;

public class callrecorderservice extends IntentService{
/**
 * Details of the call in the current intent; each new intent overwrites them.
 */
private static String cliplocation =null,time=null,date=null,callstate=null,number=null,duration=null;
private static SQLliteHelper sql =null;
/**
 * Shared buffer that calllog fills and returns; entries 2 and 3 both receive the call type.
 */
private static String logdata[] = new String[4];
private static Cursor cursor = null;
private static Context context;
/**
 * Both flags stay 1 until acquiresettings reads the stored row; RECORDERONOFF equal to 1 sends the
 * handler into the recording branches.
 */
private static int NOTIFICATION=1,RECORDERONOFF=1;
/**
 * Written by getcontactID, which sets it to the empty string when the lookup finds no match.
 */
private static String contactid;

    public callrecorderservice() {
        super("callrecorderservice");
    }

    @SuppressLint("UseValueOf")
    @Override
    protected void onHandleIntent(Intent intent) {
    	/*
    	 * Context
    	 */
    	context = this;
    	/*
    	 * details of a current call
    	 */
    	if(issettings()==false){
    		// Runs only when display_settings returned no rows, before acquiresettings reads that
    		// table.
    		sql=new SQLliteHelper(this);
    		sql.insert_audiosource();
    		sql.close();
    		}
    	// The returned list is discarded; the call is made here so that NOTIFICATION and
    	// RECORDERONOFF are current before they are tested.
    	acquiresettings();
    	cliplocation = intent.getStringExtra("CLIP_LOCATION");
    	time = intent.getStringExtra("CALL_TIME");
    	date = intent.getStringExtra("CALL_DATE");
    	number = intent.getStringExtra("NUMBER");
    	callstate = intent.getStringExtra("CALL_STATE");
    	// The extra is in milliseconds and integer division truncates it to seconds, so 65400
    	// becomes "65"; a missing extra gives "0".
    	duration = String.valueOf(intent.getIntExtra("CLIP_DURATION", 0) / 1000);
    	/*details of call from calllog*/
    	// leaving this block skips the final database insert
    	record: if(RECORDERONOFF==1){
        	/**
        	 * Each acquiresettings() call queries the database again. Index 1 is "unnamed" and
        	 * index 2 is "exclusionsettings". With unnamed 0, the call is kept when the number is
        	 * absent from the helper's number list and exclusionsettings is 1, or present in it
        	 * and exclusionsettings is 0.
        	 */
        	if((acquiresettings().get(1))==0 && iscontactexist(number)==false && (acquiresettings().get(2))==1 || (acquiresettings().get(1))==0 && iscontactexist(number)==true && (acquiresettings().get(2))==0){
    		try{
    		// Entry 1 is the duration of the newest call-log entry. "0" sends the clip to
    		// AsyncDBQuery and breaks out of the label, so no row is inserted.
    		if(calllog()[1].compareTo("0")==0){
    			AsyncDBQuery query = new AsyncDBQuery(this,cliplocation);
    			query.execute();
    			break record;
    		}
    		else {
    			if(NOTIFICATION==1){notificttion_start("Call Recoded Successfully from "+new String(number));}
    		}
    		}catch(Exception e){
    			// If reading the call log throws, for example when entry 1 is still null, the row
    			// is inserted anyway.
    			try{
    			sql=new SQLliteHelper(this);
        		sql.insert_db(new String(number), new String("1"), null, new String(duration), new String("1"), new String("0"),  new String("0"), new String("0"), new String("1"),
    					 new String(cliplocation), new String(time), new String(callstate), new String(callstate), new String(date));
    			sql.close();
    			sql = null;}catch(Exception e3){}
    			break record;
    		}
    		try{
        	sql=new SQLliteHelper(this);
    		// The columns after the number are fixed literals; callstate fills two columns.
    		sql.insert_db(new String(number), new String("1"), null, new String(duration), new String("1"), new String("0"),  new String("0"), new String("0"), new String("1"),
					 new String(cliplocation), new String(time), new String(callstate), new String(callstate), new String(date));
    		sql.close();
    		sql = null;}catch(Exception e3){}	
    	}
    	
    	else if((acquiresettings().get(1))==1 && getname(number).compareTo("null")==0 && iscontactexist(number)==false && (acquiresettings().get(2))==1 || (acquiresettings().get(1))==1 && getname(number).compareTo("null")==0 && iscontactexist(number)==true && (acquiresettings().get(2))==0){
    		// Unlike the first branch, the success notification is shown before the call-log
    		// duration is checked.
    		if(NOTIFICATION==1){notificttion_start("Call Recoded Successfully from "+new String(number));}
    		try{
    			if(calllog()[1].compareTo("0")==0){
        			AsyncDBQuery query = new AsyncDBQuery(this,cliplocation);
        			query.execute();
        			break record;
        		}
    		}catch(Exception e){
    			try{
        			sql=new SQLliteHelper(this);
            		sql.insert_db(new String(number), new String("1"), null, new String(duration), new String("1"), new String("0"),  new String("0"), new String("0"), new String("1"),
        					 new String(cliplocation), new String(time), new String(callstate), new String(callstate), new String(date));
        			sql.close();
        			sql = null;}catch(Exception e3){}
    			break record;
    		}
    		try{
    		sql=new SQLliteHelper(this);
    		sql.insert_db(new String(number), new String("1"), null, new String(duration), new String("1"), new String("0"),  new String("0"), new String("0"), new String("1"),
					 new String(cliplocation), new String(time), new String(callstate), new String(callstate), new String(date));
			sql.close();
			sql = null;}catch(Exception e3){}
    			
    	}
    	
    	else if((acquiresettings().get(1))==2 && getname(number).compareTo("null")!=0 && iscontactexist(number)==false && (acquiresettings().get(2))==1 || (acquiresettings().get(1))==2 && getname(number).compareTo("null")!=0 && iscontactexist(number)==true && (acquiresettings().get(2))==0){
    		if(NOTIFICATION==1){notificttion_start("Call Recoded Successfully from "+new String(number));}
    		try{
    			if(calllog()[1].compareTo("0")==0){
        			AsyncDBQuery query = new AsyncDBQuery(this,cliplocation);
        			query.execute();
        			break record;
        		}
    		}catch(Exception e){
    			try{
        			sql=new SQLliteHelper(this);
            		sql.insert_db(new String(number), new String("1"), null, new String(duration), new String("1"), new String("0"),  new String("0"), new String("0"), new String("1"),
        					 new String(cliplocation), new String(time), new String(callstate), new String(callstate), new String(date));
        			sql.close();
        			sql = null;}catch(Exception e3){}
    			break record;
    		}
    		try{
    		sql=new SQLliteHelper(this);
    		sql.insert_db(new String(number), new String("1"), null, new String(duration), new String("1"), new String("0"),  new String("0"), new String("0"), new String("1"),
					 new String(cliplocation), new String(time), new String(callstate), new String(callstate), new String(date));
			sql.close();
			sql = null;}catch(Exception e3){}
    	}
    	
    	else{
    		// No branch matched, so the clip goes to AsyncDBQuery and the user is told the call
    		// was not recorded.
    		try{
        	AsyncDBQuery query = new AsyncDBQuery(this,cliplocation);
			query.execute();
			if(NOTIFICATION==1){notificttion_start("Call from "+new String(number)+" not Recorded");}
    		}catch(Exception e){}
    	}
    	}
    	else{
    		try{
         	// With the recorder switched off, every clip takes this path and no row is inserted.
         	AsyncDBQuery query = new AsyncDBQuery(this,cliplocation);
 			query.execute();
 			if(NOTIFICATION==1){notificttion_start("Call Recorder is Turned Off");}
     		}catch(Exception e){}
    	}
    }
    
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
		// IntentService queues the intent for onHandleIntent, which runs the queries above on
		// its worker thread, not on the main thread.
		return super.onStartCommand(intent, flags, startId);
    	
    }
    /**
     * Builds the notification with a PendingIntent that opens MainActivity. The id is always 0, so
     * each notification replaces the previous one.
     */
    @SuppressLint("UseValueOf") 
    public static void notificttion_start(String message){
	    //notification manager
		NotificationManager m_notificationManager = (NotificationManager)
				context.getSystemService(Context.NOTIFICATION_SERVICE);
    	// The static context must already be set by onHandleIntent.
    	Notification n = new Notification(R.drawable.record, message, System.currentTimeMillis());
	    Intent i = new Intent(context, MainActivity.class); //activitiy you want intent to direct to
	    PendingIntent pI = PendingIntent.getActivity(context, 0, i, 0);
	    // The first Notification object only supplies its timestamp through n.when.
	    n = new Notification.Builder(context).setSmallIcon(R.drawable.record).setTicker(message).setWhen(n.when).setContentTitle("Automatic Call Recorder").setContentText(message).setContentIntent(pI).build();
	    // DEFAULT_ALL enables the default sound, vibration and lights, and FLAG_AUTO_CANCEL
	    // removes the notification when it is tapped.
	    n.defaults = Notification.DEFAULT_ALL;
	    n.flags |= Notification.FLAG_AUTO_CANCEL;
        m_notificationManager.notify(0, n);
}
    /**
     * Looks the number up in the contacts phone_lookup table. It returns the first match's display
     * name, or the literal string "null" when there is none, and the branches in onHandleIntent
     * compare against that string.
     */
    public static String getname(String contactNumber){
		Uri uri=Uri.parse("content://com.android.contacts/phone_lookup");
		String[] projection=new String[]
			{ContactsContract.PhoneLookup.DISPLAY_NAME};
		uri=Uri.withAppendedPath(uri, Uri.encode(contactNumber));
		String contactName="null";
		Cursor c=context.getContentResolver().query(uri,projection, null, null, null);
		if(c.moveToFirst()){
			contactName=c.getString(0);
			}
		c.close();
		return contactName;
	}
    /**
     * Builds the contact's photo URI from its ID string without querying. A non-numeric id leaves
     * contactId null, and withAppendedId then unboxes it.
     */
    @SuppressLint("InlinedApi")
	public static String getImageThumb(String id) {
Long contactId = null;
		
		try{ contactId =Long.parseLong(id);
		}catch(NumberFormatException e){}
		
		Uri person =ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI,contactId);
    	Uri photoUri=Uri.withAppendedPath(person,Photo.CONTENT_DIRECTORY);
	    return photoUri.toString();
	}
    /**
     * Same as getImageThumb, but points at the full-size DISPLAY_PHOTO instead of the photo
     * directory.
     */
    @SuppressLint("InlinedApi")
	public static String getImage(String id) {
Long contactId = null;
		
		try{ contactId =Long.parseLong(id);
		}catch(NumberFormatException e){}
		
		Uri person =ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI,contactId);
    	Uri photoUri=Uri.withAppendedPath(person,Photo.DISPLAY_PHOTO);
	    return photoUri.toString();
	}
    /**
     * Returns the PhoneLookup _ID of the first contact that matches the number, or "" when none
     * matches; it also stores the result in the static contactid.
     */
    public static String getcontactID(String contactNumber){
		contactid ="";
		Cursor c;
		Uri uri = Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(contactNumber));
		String[] projection =  new String[] {
		         PhoneLookup.DISPLAY_NAME, PhoneLookup._ID};

		c= context.getContentResolver().query(uri, projection, null, null, null);

		 if (c.moveToFirst()) {
		     contactid = c.getString(c.getColumnIndexOrThrow(PhoneLookup._ID));
		     
		 }
		 c.close();
		 return contactid;
		}
	/**
	 * Sorts by DATE descending, so the first row is the newest call-log entry. If the log is
	 * empty, logdata keeps whatever an earlier call left, and initially that is nulls.
	 */
	public static String[] calllog(){
    	cursor= context.getContentResolver().query(Calls.CONTENT_URI,new String[] {
	            Calls.NUMBER, Calls.DURATION, Calls.TYPE
	    }, null, null, Calls.DATE + " DESC");
    	if(cursor.moveToFirst()){
    		try{
    		logdata[0]=cursor.getString(cursor.getColumnIndex(Calls.NUMBER));
    		logdata[1]=cursor.getString(cursor.getColumnIndex(Calls.DURATION));
    		logdata[2]=cursor.getString(cursor.getColumnIndex(Calls.TYPE));
    		logdata[3]=cursor.getString(cursor.getColumnIndex(Calls.TYPE));
    		}catch(Exception e){
    			// A failed column read shows a "failed" notification and returns the partly
    			// updated buffer.
    			notificttion_start("failed");
    		}
    	}
    	cursor.close();
		return logdata;
    	
    }
/**
 * Reads the first settings row into the list: index 0 is autocleaning, 1 is unnamed and 2 is
 * exclusionsettings. The list is empty when there is no row or when any exception occurs.
 */
public ArrayList<Integer> acquiresettings(){
    	
    	ArrayList<Integer> settingsval = new ArrayList<Integer>(); 
    	Cursor cursor = null;
    	try{
        	sql=new SQLliteHelper(this);
        	cursor = sql.display_settings(); 
        	if(cursor.moveToFirst()){
        	settingsval.add(cursor.getInt(cursor.getColumnIndex("autocleaning")));
        	settingsval.add(cursor.getInt(cursor.getColumnIndex("unnamed")));
    		settingsval.add(cursor.getInt(cursor.getColumnIndex("exclusionsettings")));
    		NOTIFICATION=(cursor.getInt(cursor.getColumnIndex("notification")));
    		RECORDERONOFF=(cursor.getInt(cursor.getColumnIndex("recorderonoff")));
        	}
    		cursor.close();
        	
    		}catch(Exception e){}
    	
    	return settingsval;
    	
    }
/**
 * True only when display_settings returns at least one row; any exception yields false.
 */
public boolean issettings(){
	Boolean settings = false;
	try{
	sql=new SQLliteHelper(this);
	Cursor cursor = sql.display_settings();
	if(cursor.getCount()!=0){
		settings=true;
	}
	cursor.close();}catch(Exception e){}
	 return settings;
 }
/**
 * Checks the number through SQLliteHelper rather than the system contacts, and returns false if
 * the check throws.
 */
public Boolean iscontactexist(String b){
boolean exist = false;
try{
		sql=new SQLliteHelper(this);
		exist=sql.check_numberexist(b);
	}catch(Exception e){
	}
return exist;
}
}
