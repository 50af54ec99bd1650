package com.briberia.briberia;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Records from off-hook to idle and hands the finished file to callrecorderservice. Each broadcast
 * gets a new receiver instance, so state shared across broadcasts lives in static fields.
 */
public class OutgoingIncomingCallReceiver extends BroadcastReceiver {

	private static MediaRecorder mRecorder=null;
	private static PhoneStateListener listener;
	private SQLliteHelper sql=null;
	private static String dstpath = null , number;
	private static int durationlimit = 0 , duration;
	private static Context mcontext;
	private static Calendar cal;
	private static String currstate="CALL_STATE_IDLE";
	private static String time, date;
	private static String callstate=null;
	private static MediaPlayer mPlayer=null;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		mcontext = context;
		// Seeds the default settings row when the settings table is empty.
		if(!this.issettings())
		{
		sql = new SQLliteHelper(mcontext);
		sql.insert_audiosource();
		}
		
		TelephonyManager telephonyManager = 
                (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE); 
		
		// Outgoing calls set callstate "2" and incoming calls set "1". The incoming check runs
		// second, so it wins if both extras are present.
		if(intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER)!=null){
			number = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
			callstate = "2";
		}
		if(intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER)!=null){
			number = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
			callstate = "1";
		}
		
		if(intent.getAction().compareTo("android.intent.action.PHONE_STATE")==0){
		// The previous broadcast's listener is dropped before a new one is registered
		if(listener!=null)
			telephonyManager.listen(listener, PhoneStateListener.LISTEN_NONE);
        // Create a new PhoneStateListener
		        listener = new PhoneStateListener(){
		        //Listen for new state
                public void onCallStateChanged(int state, String incomingNumber) {
                    switch(state){
                    case TelephonyManager.CALL_STATE_IDLE: 
                    		// currstate makes start and stop fire only on a change of state.
                    		// Repeated reports of the same state, including the one delivered on
                    		// registration, are ignored.
                    		if(currstate.compareTo("CALL_STATE_IDLE")!=0){
                    			currstate="CALL_STATE_IDLE";
                    	    	try {
                    	    		stop_Recording();
     							} catch (Exception e) {
     							}
                    		}
                    	break;

                    case TelephonyManager.CALL_STATE_OFFHOOK:
                    	if(currstate.compareTo("CALL_STATE_OFFHOOK")!=0){
                    		currstate="CALL_STATE_OFFHOOK";
                    		try {
                    			start_recordng();
							} catch (Exception e) {
							}
                    	}
                    	break;
                    }
                }
            };
		 telephonyManager.listen(listener, PhoneStateListener.LISTEN_CALL_STATE);
	        
			 }
	}

	@SuppressLint("SdCardPath")
	public void start_recordng(){
		
		// Layout is destination/yyyy-MM-dd/HH_mm_ss_millis.AMR. acquirepath also loads
		// durationlimit, so it must run before the setMaxDuration checks below.
		dstpath = this.acquirepath() + "/" + this.getdate()+ "/" + this.gettime()+"_"+System.currentTimeMillis()+".AMR";
		File fdst = new File(dstpath).getParentFile();
		if(!fdst.exists()){
			if(!fdst.mkdirs()){
				fdst.getParentFile().mkdirs();
			}
		}
		// Kept separately for the service intent sent when recording stops.
		time = this.gettime();
		date = this.getdate();
		mRecorder = new MediaRecorder();
		mRecorder.setOnInfoListener(new MediaRecorder.OnInfoListener() {
			
			@Override
			public void onInfo(MediaRecorder mr, int what, int extra) {
				// durationlimit 1 means the limit is removed. Otherwise recording is capped at
				// 120000 ms (2 minutes), and hitting the cap stops and hands off exactly as a call
				// end would.
				if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED){
					if(durationlimit!=1){
			              stop_Recording();
			              Toast.makeText(mcontext, "Max Duration of 2 mins for free version reached. Purchase the pro version to remove this restriction.", Toast.LENGTH_LONG ).show();
					}
	               
	       		}			
			}
		});
		// MediaRecorder requires this order: source, format, encoder, output file, prepare, start.
		mRecorder.setAudioSource(this.acquiresettings());
		mRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
		mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		if(durationlimit!=1){
		mRecorder.setMaxDuration(120000);
		}
		mRecorder.setOutputFile(dstpath);
		try {
			mRecorder.prepare();
			mRecorder.start();
		} catch (Exception e) {
			 // Handle error condition
			Log.d("next", "source");
			// Fallback when the configured source fails: retry with CAMCORDER and store 3, which
			// acquiresettings maps to MIC on later calls. If this also fails, the setting goes
			// back to 0 (VOICE_CALL) and the partial file is deleted.
			mRecorder.reset();
			mRecorder.release();
			mRecorder = null;
			mRecorder = new MediaRecorder();
			mRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
			mRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
			mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			sql = new SQLliteHelper(mcontext);
			sql.update_db_settings("audiosource", 3);
			sql.close();
			if(durationlimit!=1){
				mRecorder.setMaxDuration(120000);
				}
			mRecorder.setOutputFile(dstpath);
			try {
				mRecorder.prepare();
				mRecorder.start();
			} catch (Exception e1) {
				sql = new SQLliteHelper(mcontext);
				sql.update_db_settings("audiosource", 0);
				sql.close();
				File file = new File(dstpath);
				file.delete();
			}
		}
	}

	/**
	 * Finishes the recording, measures the clip, passes its details to the service, then clears
	 * dstpath. stop throws when nothing was captured; the recorder is then only released. With
	 * dstpath already cleared (the 2-minute cap stopped this recording), it does nothing.
	 */
	public void stop_Recording(){
		if(dstpath==null)
			return;
		if(mRecorder!=null){
			try {
				mRecorder.stop();
				mRecorder.reset();
				mRecorder.release();
				mRecorder = null;
				
			} catch (Exception e) {mRecorder.release(); mRecorder = null;}
		}
		// Duration is in milliseconds, read by preparing the finished file in a MediaPlayer.
		mPlayer =  new MediaPlayer();
		try {
			mPlayer.setDataSource(dstpath);
		} catch (Exception e) {
			
		}
        try {
            mPlayer.prepare();
        	duration = mPlayer.getDuration();
        	mPlayer.stop();
    		mPlayer.reset();
    		mPlayer.release();
    		mPlayer = null;
        } catch (Exception e) {
        	// A clip that can not be prepared has no known length
        	duration = 0;
        	mPlayer.release();
        	mPlayer = null;
        }
        // CALL_STATE is "1" for incoming and "2" for outgoing.
        Intent serviceIntent = new Intent(mcontext, callrecorderservice.class);
        serviceIntent.putExtra("CLIP_LOCATION", dstpath);
        serviceIntent.putExtra("CALL_TIME", time);
        serviceIntent.putExtra("CALL_DATE", date);
        serviceIntent.putExtra("NUMBER",number);
        serviceIntent.putExtra("CALL_STATE",callstate);
        serviceIntent.putExtra("CLIP_DURATION",duration);
        mcontext.startService(serviceIntent);
        dstpath = null;
		
	}
	  @SuppressLint("SimpleDateFormat")
	public  String getdate(){
		   SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		   return df.format(new Date());
	   }
	   public String gettime(){
	  		cal = Calendar.getInstance();
				// 24-hour clock with underscores, e.g. 09_05_07.
				SimpleDateFormat sdf = new SimpleDateFormat("HH_mm_ss");
				return sdf.format(cal.getTime());
	   	}
	  
	   /**
	    * Maps the stored audiosource value: 0 VOICE_CALL, 1 VOICE_UPLINK, 2 VOICE_DOWNLINK, 3 MIC,
	    * anything else VOICE_CALL. Any exception returns 0, which is AudioSource.DEFAULT.
	    */
	   public int acquiresettings(){
 		  	Cursor cursor=null;
 		  	int settingsval = 0 ;
 		  	int source = 0 ;
 			try{			    
 				sql = new SQLliteHelper(mcontext);
 			  	    
 			  	 cursor=sql.display_settings();
 		  		    if (cursor.moveToFirst()) {
 		  		    	
 		  		    		
 		  		    	settingsval = cursor.getInt(cursor.getColumnIndex("audiosource"));
 		  		    	
 		  		    }
 		  		  cursor.close();
 	 			if(settingsval==0)
 	 			{
 	 				source = MediaRecorder.AudioSource.VOICE_CALL;
 	 			}
 	 			else if(settingsval==1)
 	 			{
 	 				source = MediaRecorder.AudioSource.VOICE_UPLINK;
 	 			}
 	 			else if(settingsval==2)
 	 			{
 	 				source = MediaRecorder.AudioSource.VOICE_DOWNLINK;
 	 			}
 	 			else if(settingsval==3)
 	 			{
 	 				source = MediaRecorder.AudioSource.MIC;
 	 			}
 	 			else
 	 			{
 	 				source = MediaRecorder.AudioSource.VOICE_CALL;
 	 			}
 			}
 			catch(Exception e)
 			{
 				
 			}
	      	   return source;
	   }
	  
	   /**
	    * True when the settings table has at least one row. A failure reads as false, which leads
	    * onReceive to insert defaults.
	    */
	   public boolean issettings(){
	 		  	Cursor cursor=null;
	 		  	Boolean settings = false;
	 			try{			    
	 				sql = new SQLliteHelper(mcontext);
	 			  	    cursor=sql.display_settings();
	 			  	    if(cursor.getCount()!=0)
	 			  	    {
	 			  	    settings=true;
	 			  	    }
	 			  	    cursor.close();
	 			}
	 			catch(Exception e)
	 			{
	 				
	 			}
	 			return settings;
	   }
	
	   /**
	    * Reads the first settings row, returning the destination folder and setting the static
	    * durationlimit as a side effect. Returns null when the table is empty or the read fails.
	    */
	   public String acquirepath(){
		 String path = null;
 		  	Cursor cursor=null;

 			try{			    
 				sql = new SQLliteHelper(mcontext);
 			  	    cursor=sql.display_settings();
 		  		    if (cursor.moveToFirst()) {    
 		  		    	path = cursor.getString(cursor.getColumnIndex("destinationfolder"));
 		  		    	durationlimit = cursor.getInt(cursor.getColumnIndex("removeduration"));		
 		  		    }
 		  		 cursor.close();
 			}
 			catch(Exception e)
 			{
 				
 			}
	      	   return path;
	   }
}
