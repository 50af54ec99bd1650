/*
 * Shows a paged list of call recordings read through SQLliteHelper and drives one shared
 * MediaPlayer with previous, play/pause, next and stop buttons, a seek bar and a photo panel.
 * create_array fills four parallel static lists: name, number and recloc hold one entry per
 * recording, and contact_info holds four, so the fields of recording i sit at i*4 to i*4+3. The
 * context-menu play action, the button handlers, the delete dialog and the seek-bar task all share
 * the static playback flags and CURRENT_TRACK_NUMBER. onResume clears the lists and reloads page
 * 0, and scrolling to the end loads the following pages. The activity also queries in-app billing
 * inventory into settings flags and offers a rating prompt on back.
 */
package com.briberia.briberia;

import Billing.IabHelper;
import Billing.IabResult;
import Billing.Inventory;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;

import java.io.File;
import java.util.ArrayList;

/**
 * All list data, playback flags, the player and the control views are static, so they outlive an
 * instance; the delete handler finishes and restarts this activity, and the player and flags carry
 * over to the new instance.
 */
public class MainActivity extends Activity{
	
	/**
	 * Display name per recording, or the literal string "null" when getname finds no contact; its
	 * index matches number and recloc.
	 */
	private static ArrayList<String> name = new ArrayList<String>();
    private static ArrayList<String> number = new ArrayList<String>();
    /**
     * Four strings per recording in the order calltime, calldate, callduration, incoming; for
     * recording 2, the time is at index 8 and the date at index 9.
     */
    private static ArrayList<String> contact_info = new ArrayList<String>();
    private static ArrayList<String> recloc = new ArrayList<String>();
    /**
     * Its parity picks the next action of the hide button: even expands the player panel, odd
     * restores the list.
     */
    private static int hidecount=0;
    private static MediaPlayer mPlayer = null;
    private static Boolean MEDIA_PLAYING=false;
    private static Boolean MEDIA_PAUSE=false;
    /**
     * Starts true, matching the disabled controls, so prev and next ignore clicks until a track
     * has been played from the context menu.
     */
    private static Boolean MEDIA_STOP=true;
    private static String CURRENT_TRACK=null;
    /**
     * Last player position in milliseconds read by the seek-bar task; set back to 0 on stop and on
     * each new track.
     */
    private static int currentduration =0;
    /**
     * Index into the parallel lists of the track loaded in mPlayer; prev and next move it by one.
     */
    private static int CURRENT_TRACK_NUMBER=0;
    /**
     * Gate for the seek-bar task: false while the user drags the bar or after stop, so the task
     * stops overwriting progress but keeps rescheduling itself.
     */
    private static Boolean threadprog = true;
    
    private static TextView textviewplaying;
    private static TextView audiotime;
    private static SeekBar seekbarseek;
    private static ImageView prev;
    private static ImageView next;
    private static ImageView play;
    private static ImageView stop;
    private static ImageView share;
    private static ImageView delete;
    /**
     * Most recent instance, used by the static helpers getcontactID and getImage and by toasts.
     */
    private  static Context mcontext;
    private LruBitmapCache cache;
    
    private SQLliteHelper sql=null;
    private Cursor cursor=null;
    
    private ListView listview;
    /**
     * Starts true so onScroll cannot load a page before onResume's first create_array, which sets
     * it false.
     */
    private boolean loading=true;
    /**
     * Page counter; page n covers cursor rows n*20 to n*20+19.
     */
    private int listnum=0;
	/**
	 * Set once a page start lies past the last row, which stops onScroll from loading further.
	 */
	private boolean iscompletelistload=false;
	/**
	 * Runs the seek-bar task on the main thread, where it may touch the views.
	 */
	private final Handler handler = new Handler();
	private static Runnable SeekBarUpdateTask;
	
	private final Handler adapterhandler = new Handler();
	private static Runnable adapterUpdateTask;
  
	public static ContactListCursorAdapter adapter;  
	
    public MainActivity(){
    	
    }
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    mcontext = this;
	    // The dialog finishes the activity only when OK is tapped, so onCreate keeps building the
	    // screen in the meantime.
	    if(!hasPhoneAbility())
	    	cannotcall();
	    
		// Use 1/8 of the available heap (in KB) for the bitmap cache
	    final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
	    // For example, a 256 MB heap gives 262144 KB, so the cache gets 32768 KB.
	    final int cacheSize = maxMemory / 8; 
	    cache = new LruBitmapCache(cacheSize);
		
	    // issettings is false when the settings query returns no rows or throws, so
	    // insert_audiosource runs only in that case.
	    if(!issettings()){
	    	sql=new SQLliteHelper(this);
	    	sql.insert_audiosource();
	    }
	    
	    acquirereviewsettings();
	    
	    // The adapter gets the same static list objects, so later add and clear calls show up
	    // after notifyDataSetChanged.
	    adapter = new ContactListCursorAdapter(this,name, number, contact_info,cache);
	    
	    LinearLayout linearLayout = new LinearLayout(this);
		linearLayout.setBackgroundColor(Color.parseColor("#000000"));
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		
		RelativeLayout relativeLayout = new RelativeLayout(this);
		// Full width, wrap height, pinned to the bottom; the same params place the player panel
		// and are passed to setContentView.
		RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
		    RelativeLayout.LayoutParams.FILL_PARENT,
		    RelativeLayout.LayoutParams.WRAP_CONTENT);
		rlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		relativeLayout.setBackgroundColor(Color.parseColor("#000000"));
		 
		LayoutInflater factory = LayoutInflater.from(this);
		View relative = factory.inflate(R.layout.headerview, null);
        
        ImageView audiosetings=(ImageView)relative.findViewById(R.id.store_image);
        audiosetings.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intentsettings=new Intent(MainActivity.this,Settings.class);
					startActivity(intentsettings);
				}
			});
        
        TextView exclusionlist=(TextView)relative.findViewById(R.id.exclusionlist);
        exclusionlist.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// finish runs before the exclusion screen starts, so this activity is not left
				// below it.
				finish();
				Intent intenttab=new Intent(MainActivity.this,ExclusionTab.class);
				startActivity(intenttab);
			}
		});
		 
		listview=new ListView(this);
		listview.setBackgroundColor(Color.parseColor("#474647"));
		listview.setDivider(getResources().getDrawable(R.drawable.background_color));
		listview.setDividerHeight(1);
		
		View seekbarview = factory.inflate(R.layout.mediaplayerlist, null);
		
        linearLayout.addView(relative);
		linearLayout.addView(listview);
		relativeLayout.addView(linearLayout);
		// Added after linearLayout, so the player panel draws over the bottom of the list.
		relativeLayout.addView(seekbarview,rlp);
		listview.setAdapter(adapter);
		setContentView(relativeLayout, rlp);
        
        String base64EncodedPublicKey=getKey();
        mIabHelper = new IabHelper(this, base64EncodedPublicKey);
        // Setup completes asynchronously; the inventory query starts only when setup reports
        // success, and a failure is ignored.
        mIabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			
			@Override
			public void onIabSetupFinished(IabResult result) {
				if(result.isSuccess()){
					mIabHelper.queryInventoryAsync(mGotInventoryListener);
				}
			}
		});
        
        // Long-press opens the menu built in onCreateContextMenu; the row position reaches
        // onContextItemSelected through AdapterContextMenuInfo.
        registerForContextMenu(listview);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

        	public void onItemClick(AdapterView<?> arg0, View arg1,
        			int position, long arg3) {
        		
        		try {
        			// Opens the detail screen with the row's number and name, and this activity
        			// then finishes; any exception, such as a position outside the lists, is
        			// swallowed.
        			Intent intent = new Intent(MainActivity.this,DetailView.class);
            		intent.putExtra("NUMBER",number.get(position));
            		// getname stores the literal "null" for unknown numbers, which is shown as "No
            		// Name".
            		if (name.get(position).compareTo("null") != 0)
        				intent.putExtra("NAME",name.get(position));
        			else
        				intent.putExtra("NAME","No Name");
        			startActivity(intent);
        			finish();
        		}catch (Exception e) { 
        		}		
        	}
        	
        });
      
        listview.setOnScrollListener(new AbsListView.OnScrollListener() {

        	public void onScrollStateChanged(AbsListView view, int scrollState)
            {
            }

        	// Load the next page of recordings when the end of the list is reached
        	@Override
        	public void onScroll(AbsListView view, int firstVisibleItem,
        			int visibleItemCount, int totalItemCount) {
        		if(!iscompletelistload){
        			// With 20 rows loaded, firstVisibleItem 12 and 8 visible give 20, equal to the
        			// total, so the next page loads; loading is set first so repeated scroll
        			// callbacks do not load the same page twice, and create_array clears it.
        			if(!loading && (firstVisibleItem+visibleItemCount==totalItemCount) && totalItemCount!=0){
        				loading=true;
        				create_array();
        				adapter.notifyDataSetChanged();  
        			}
        		}       		
        	}
        });
        
        final LinearLayout seeknormlayout=(LinearLayout)seekbarview.findViewById(R.id.hidedis);
        final LinearLayout mplayout=(LinearLayout)seekbarview.findViewById(R.id.mplay);
        final ImageView imagehide=(ImageView)seekbarview.findViewById(R.id.hidenorm);
        final ImageView imageplay=(ImageView)seekbarview.findViewById(R.id.imageplay);
       
        
        imagehide.setOnClickListener(new View.OnClickListener() {
        	
		 
		@Override
		public void onClick(View v) {
			// Even count: show the player panel and contact photo and hide the list; odd count:
			// the reverse.
			if(hidecount%2==0){
				mplayout.setVisibility(View.VISIBLE);
				imagehide.setImageResource(R.drawable.unhide);
				listview.setVisibility(View.GONE);
				imageplay.setVisibility(View.VISIBLE);
				try{
					// Exceptions from the photo lookup are swallowed, and a null drawable
					// afterwards falls back to the noimage resource.
					imageplay.setImageURI(getImage(number.get(CURRENT_TRACK_NUMBER)));
				}catch(Exception e){}
				if(imageplay.getDrawable()==null)
					imageplay.setImageResource(R.drawable.noimage);
			}else{
				mplayout.setVisibility(View.GONE);
				seeknormlayout.setVisibility(View.VISIBLE);
				listview.setVisibility(View.VISIBLE);
				imagehide.setImageResource(R.drawable.hide);
				imageplay.setVisibility(View.GONE);
			}
			hidecount++;
		}
		});
        
        textviewplaying=(TextView)seekbarview.findViewById(R.id.audioplaying);
        audiotime=(TextView)seekbarview.findViewById(R.id.audiotime);
        seekbarseek=(SeekBar)seekbarview.findViewById(R.id.seekbar);
        prev=(ImageView)seekbarview.findViewById(R.id.prev);
        next=(ImageView)seekbarview.findViewById(R.id.next);
        play=(ImageView)seekbarview.findViewById(R.id.play);
        stop=(ImageView)seekbarview.findViewById(R.id.stop);
        
        // The seek bar and the four buttons stay grayed and disabled until the context-menu play
        // action enables them.
        seekbarseek.setEnabled(false);
        prev.setColorFilter(Color.DKGRAY, android.graphics.PorterDuff.Mode.MULTIPLY);
        next.setColorFilter(Color.DKGRAY, android.graphics.PorterDuff.Mode.MULTIPLY);
        play.setColorFilter(Color.DKGRAY, android.graphics.PorterDuff.Mode.MULTIPLY);
        stop.setColorFilter(Color.DKGRAY, android.graphics.PorterDuff.Mode.MULTIPLY);
        
        next.setEnabled(false);
    	prev.setEnabled(false);
    	stop.setEnabled(false);
    	play.setEnabled(false);
    	
        prev.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Acts only while a track is loaded and not stopped; stop then reset return the
				// player to idle, which setDataSource requires.
				if((MEDIA_PLAYING || MEDIA_PAUSE) && !MEDIA_STOP){
					try{
					mPlayer.stop();
					mPlayer.reset();
					CURRENT_TRACK_NUMBER--;
					if(imageplay.getVisibility() == View.VISIBLE){
						try{
							imageplay.setImageURI(getImage(number.get(CURRENT_TRACK_NUMBER)));
						}catch(Exception e){}
						if(imageplay.getDrawable()==null)
							imageplay.setImageResource(R.drawable.noimage);
						imageplay.invalidate();
					}
					mPlayer.setDataSource(recloc.get(CURRENT_TRACK_NUMBER));
					mPlayer.prepare();
					mPlayer.start();
					// The title is name_date_time, taken from contact_info offsets 1 (date) and 0
					// (time). If the index leaves the list range, the get calls throw, and the
					// catch below steps the index back, stops and resets the player.
					CURRENT_TRACK = name.get(CURRENT_TRACK_NUMBER)+"_"+contact_info.get(CURRENT_TRACK_NUMBER*4+1)+"_"+contact_info.get(CURRENT_TRACK_NUMBER*4+0);
					textviewplaying.setText(CURRENT_TRACK);
					}
					catch(Exception e){
						Toast.makeText(mcontext, "Invalid Previous Track..", Toast.LENGTH_LONG).show();
						// Undoes the decrement above, then stop.performClick runs the stop
						// handler, which acts only while the playing or paused flag is set.
						CURRENT_TRACK_NUMBER++;
			        	stop.performClick();
						mPlayer.reset();
					}
		        }
			}
		});
        
        play.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Toggles pause and resume on the same player; the play button is enabled only
				// after a track has been loaded.
				if(MEDIA_PLAYING && !MEDIA_STOP){
	        		mPlayer.pause();
	        		play.setImageResource(R.drawable.play);
	        		MEDIA_PLAYING=false;
	        		MEDIA_STOP=false;
	        		MEDIA_PAUSE=true;
	        	}
		        else{
		        	mPlayer.start();
		        	play.setImageResource(R.drawable.pause);
		        	MEDIA_PLAYING=true;
		        	MEDIA_STOP=false;
		        	MEDIA_PAUSE=false;
		        }
			}
		});
        
        next.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Mirrors prev with the index moving up by one; the catch undoes the increment and
				// stops playback.
				if((MEDIA_PLAYING || MEDIA_PAUSE) && !MEDIA_STOP){
					try{
					mPlayer.stop();
					mPlayer.reset();
					CURRENT_TRACK_NUMBER++;
					if(imageplay.getVisibility() == View.VISIBLE){
						try{
							imageplay.setImageURI(getImage(number.get(CURRENT_TRACK_NUMBER)));
						}catch(Exception e){}
						if(imageplay.getDrawable()==null)
							imageplay.setImageResource(R.drawable.noimage);
						imageplay.invalidate();
					}
					mPlayer.setDataSource(recloc.get(CURRENT_TRACK_NUMBER));
					mPlayer.prepare();
					mPlayer.start();
					CURRENT_TRACK =  name.get(CURRENT_TRACK_NUMBER)+"_"+contact_info.get(CURRENT_TRACK_NUMBER*4+1)+"_"+contact_info.get(CURRENT_TRACK_NUMBER*4+0);
					textviewplaying.setText(CURRENT_TRACK);
					}
					catch(Exception e){
						Toast.makeText(mcontext, "Invalid Next Track..", Toast.LENGTH_LONG).show();
						CURRENT_TRACK_NUMBER--;
			        	stop.performClick();
						mPlayer.reset();
					}
		        }
			}
		});
        
        stop.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Stops without reset or release; the context-menu play action then sees
				// MEDIA_PLAYING false and builds a fresh player, and MEDIA_STOP true makes prev
				// and next ignore clicks.
				if(MEDIA_PLAYING || MEDIA_PAUSE){
					mPlayer.stop();
					currentduration=0;
					prev.setColorFilter(Color.DKGRAY, android.graphics.PorterDuff.Mode.MULTIPLY);
			        next.setColorFilter(Color.DKGRAY, android.graphics.PorterDuff.Mode.MULTIPLY);
			        play.setColorFilter(Color.DKGRAY, android.graphics.PorterDuff.Mode.MULTIPLY);
			        stop.setColorFilter(Color.DKGRAY, android.graphics.PorterDuff.Mode.MULTIPLY);
			        audiotime.setText("Stopped");
					MEDIA_PLAYING=false;
					MEDIA_STOP=true;
					MEDIA_PAUSE=false;
					next.setEnabled(false);
					prev.setEnabled(false);
					stop.setEnabled(false);
					play.setEnabled(false);
					// Halts seek-bar updates while the task keeps rescheduling itself.
					threadprog = false;
					seekbarseek.setProgress(0);
					seekbarseek.setEnabled(false);
					textviewplaying.setText("No Track Selected..");
				}
			}
		});
        
        // Consume clicks so they do not reach the list underneath
        seekbarview.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
			}
		});
        
        // Dragging clears threadprog so the task does not move the thumb under the finger;
        // releasing sets it again.
        seekbarseek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
  		  public void onStopTrackingTouch(SeekBar seekBar) {
  			threadprog = true;
  		  }

  		  public void onStartTrackingTouch(SeekBar seekBar) {
  			threadprog = false;
  		  }

  		  public void onProgressChanged(SeekBar seekBar, int progress,
  				boolean fromUser) {
  			// Only user drags seek, so the task's own setProgress calls never call seekTo;
  			// exceptions such as having no player are ignored.
  			if(fromUser){
  				try{
  				mPlayer.seekTo(progress);
  				}catch(Exception e){}
  			}
  		  }
  		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}
	
	// Loads the next page of 20 recordings into the list data
	public void create_array(){
		
		// Each page opens a new helper and a full cursor and moves to the page offset; with 45
		// rows, pages 0 to 2 load rows 0-19, 20-39 and 40-44, and page 3 fails moveToPosition(60)
		// and sets iscompletelistload.
		sql=new SQLliteHelper(this);
		Cursor cursor=sql.display();
		
		if(cursor.moveToPosition(listnum*20)){
			
			while(!cursor.isAfterLast() && cursor.getPosition()<(listnum*20+20)){    			       			
	    		// One contacts query per row through getname, so each page makes up to 20 lookups.
	    		name.add(getname(cursor.getString(cursor.getColumnIndex("number"))));
	    		number.add(cursor.getString(cursor.getColumnIndex("number")));
	    		contact_info.add(cursor.getString(cursor.getColumnIndex("calltime")));
	    		contact_info.add(cursor.getString(cursor.getColumnIndex("calldate")));
	    		contact_info.add(cursor.getString(cursor.getColumnIndex("callduration")));
	    		contact_info.add(cursor.getString(cursor.getColumnIndex("incoming")));
	    		recloc.add(cursor.getString(cursor.getColumnIndex("recordlocation")));
	    		cursor.moveToNext();
			 } 
		}
		else{
			iscompletelistload=true;
		}
		cursor.close();
		sql.close();
		// Advances even when no rows were loaded; loading is cleared so the next end-of-list
		// scroll can trigger again.
		listnum++;
		loading=false;
	}
	
	public String getname(String number){
		// Appends the encoded number to the phone_lookup URI and takes the first display name, or
		// the literal "null" when nothing matches.
		Uri uri = Uri.parse("content://com.android.contacts/phone_lookup");
		String[] projection = new String[] { ContactsContract.Contacts.DISPLAY_NAME };
		uri = Uri.withAppendedPath(uri, Uri.encode(number));
		final Cursor cursor = mcontext.getContentResolver().query(uri, projection, null, null, null);
		String name = "null";
		if (cursor.moveToFirst()){
			name = cursor.getString(0);
		}
		cursor.close();
		return name;
	}
	
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		menu.setHeaderTitle("Select Operation");
	    MenuInflater inflater = getMenuInflater();
	    inflater.inflate(R.menu.recordmenu, menu);
	}
	
	public boolean onContextItemSelected(MenuItem item) {
	
		// info.position indexes the parallel lists for the long-pressed row.
		final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		switch (item.getItemId()) {
			case R.id.delete:
				sql=new SQLliteHelper(this);
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage("Do You Want to Delete This Recording :");
				// This message replaces the one set just above; times stored as 14_05_30 show as
				// 14:05:30.
				builder.setMessage("Name: "+name.get(info.position)+"\nNumber: "+number.get(info.position)+"\nTime: "+contact_info.get(info.position*4+0).replace("_", ":")+"\nDate: "+contact_info.get(info.position*4+1)).setTitle("Do You Want to Delete?");
				builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						
						// Deleting the track that is loaded first tears down playback and returns
						// CURRENT_TRACK_NUMBER to 0.
						if(CURRENT_TRACK_NUMBER==info.position && mPlayer!=null){
							try{
								threadprog = false;
								seekbarseek.setProgress(0);
								seekbarseek.setEnabled(false);
				        		mPlayer.stop();
				        		mPlayer.reset();
				        		currentduration=0;
								prev.setColorFilter(Color.DKGRAY, android.graphics.PorterDuff.Mode.MULTIPLY);
						        next.setColorFilter(Color.DKGRAY, android.graphics.PorterDuff.Mode.MULTIPLY);
						        play.setColorFilter(Color.DKGRAY, android.graphics.PorterDuff.Mode.MULTIPLY);
						        stop.setColorFilter(Color.DKGRAY, android.graphics.PorterDuff.Mode.MULTIPLY);
						        audiotime.setText("Stopped");
								MEDIA_PLAYING=false;
								MEDIA_STOP=true;
								MEDIA_PAUSE=false;
								next.setEnabled(false);
								prev.setEnabled(false);
								stop.setEnabled(false);
								play.setEnabled(false);
								threadprog = false;
								seekbarseek.setProgress(0);
								seekbarseek.setEnabled(false);
								textviewplaying.setText("No Track Selected..");
				        		// Removes the row through the helper; recloc still holds the path,
				        		// because the lists only change on reload.
				        		sql.delete(recloc.get(info.position));
				        	
				        		Toast.makeText(MainActivity.this, "Successfully Deleted Contact", Toast.LENGTH_LONG).show();
				        		CURRENT_TRACK_NUMBER=0;
				        		new AsyncDBQuery(MainActivity.this,recloc.get(info.position)).execute();
				        		// Finishing and restarting the activity rebuilds the lists from
				        		// page 0 without the deleted row.
				        		finish();
				        		Intent intent = new Intent(mcontext,MainActivity.class);
				        		startActivity(intent);
				        		
				        	}
				        	catch(Exception e){
				        		Toast.makeText(mcontext, "Can Not Delete This Recording", Toast.LENGTH_LONG).show();
				        	}
						}
						else{
							try{
								// Any other row is deleted the same way without touching the
								// player.
								sql.delete(recloc.get(info.position));
				        		
				        		Toast.makeText(MainActivity.this, "Successfully Deleted Contact", Toast.LENGTH_LONG).show();
				        		new AsyncDBQuery(MainActivity.this,recloc.get(info.position)).execute();
				        		finish();
				        		Intent intent = new Intent(mcontext,MainActivity.class);
				        		startActivity(intent);
				        	}
				        	catch(Exception e){
				        		Toast.makeText(mcontext, "Can Not Delete This Recording", Toast.LENGTH_LONG).show();
				        	}
						}
					}
				});
				builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
				
					public void onClick(DialogInterface dialog, int id) {
							
					}
				});

				AlertDialog alert = builder.create();
				alert.show();			
				break; 
			case R.id.share:
				try{
					Intent shareIntent = new Intent();
					shareIntent.setAction(Intent.ACTION_SEND);
					// Shares the recording file as a stream of any type through a chooser;
					// failures are ignored.
					shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(recloc.get(info.position))));
					shareIntent.setType("*/*");
					startActivity(Intent.createChooser(shareIntent, getResources().getText(R.string.send_to)));
					Toast.makeText(mcontext, "Share This Recording", Toast.LENGTH_LONG).show();
				}
				catch(Exception e){}
				break;
			case R.id.play:
				// The first play creates a fresh MediaPlayer. Later plays reuse it and need stop
				// and reset before a new data source can be set. The test uses MEDIA_PLAYING only,
				// so while paused this branch releases the old player and builds a new one.
				if(!MEDIA_PLAYING){
				if(mPlayer!=null)
					mPlayer.release();
				mPlayer = new MediaPlayer();
				try{
					// A failed setDataSource shows a toast, but execution continues into prepare.
					mPlayer.setDataSource(recloc.get(info.position));
				}catch(Exception e){
					Toast.makeText(mcontext, "Source Not Found", Toast.LENGTH_LONG).show(); 
				}
				try{
		        	
		        	mPlayer.prepare();
		        	mPlayer.start();
		        	MEDIA_PLAYING=true;
		        	MEDIA_STOP=false;
		        	MEDIA_PAUSE=false;
		        	seekbarseek.setEnabled(true);
		        	prev.setColorFilter(Color.WHITE, android.graphics.PorterDuff.Mode.MULTIPLY);
			        next.setColorFilter(Color.WHITE, android.graphics.PorterDuff.Mode.MULTIPLY);
			        play.setColorFilter(Color.WHITE, android.graphics.PorterDuff.Mode.MULTIPLY);
			        stop.setColorFilter(Color.WHITE, android.graphics.PorterDuff.Mode.MULTIPLY);
			        play.setImageResource(R.drawable.pause);
					next.setEnabled(true);
			    	prev.setEnabled(true);
			    	stop.setEnabled(true);
			    	play.setEnabled(true);
		        	// The index and title are set only after start succeeds, so a failure leaves
		        	// the previous track number in place.
		        	CURRENT_TRACK_NUMBER=info.position;
			    	CURRENT_TRACK =  name.get(CURRENT_TRACK_NUMBER)+"_"+contact_info.get(CURRENT_TRACK_NUMBER*4+1)+"_"+contact_info.get(CURRENT_TRACK_NUMBER*4+0);
		        	textviewplaying.setText(CURRENT_TRACK);
		        	
		        	currentduration=0;
		        	
		        	// Replaces any running update task; its first tick runs inside this call,
		        	// before threadprog is set true.
		        	seekbarupdatestart();
		        	threadprog=true;
			    }
				catch(Exception e){
					Toast.makeText(mcontext, "Can Not Start Playing...", Toast.LENGTH_LONG).show();
				}
				}
				else{
					// Switching tracks while playing reuses the player: stop and reset return it
					// to idle before the new source is set.
					try{
						mPlayer.stop();
		        		mPlayer.reset();
		        		CURRENT_TRACK_NUMBER=info.position;
		        		mPlayer.setDataSource(recloc.get(info.position));
						mPlayer.prepare();
			        	mPlayer.start();
			        	MEDIA_PLAYING=true;
			        	MEDIA_STOP=false;
			        	MEDIA_PAUSE=false;
			        	prev.setColorFilter(Color.WHITE, android.graphics.PorterDuff.Mode.MULTIPLY);
				        next.setColorFilter(Color.WHITE, android.graphics.PorterDuff.Mode.MULTIPLY);
				        play.setColorFilter(Color.WHITE, android.graphics.PorterDuff.Mode.MULTIPLY);
				        stop.setColorFilter(Color.WHITE, android.graphics.PorterDuff.Mode.MULTIPLY);
			        	next.setEnabled(true);
				    	prev.setEnabled(true);
				    	stop.setEnabled(true);
				    	play.setEnabled(true);
				    	play.setImageResource(R.drawable.pause);
				    	CURRENT_TRACK =  name.get(CURRENT_TRACK_NUMBER)+"_"+contact_info.get(CURRENT_TRACK_NUMBER*4+1)+"_"+contact_info.get(CURRENT_TRACK_NUMBER*4+0);
		        		textviewplaying.setText(CURRENT_TRACK);
			        	
			        	currentduration=0;
			        	
			        	seekbarupdatestart();
			        	threadprog=true;
					}
					catch(Exception e){
						Toast.makeText(mcontext, "Can Not Start Playing...", Toast.LENGTH_LONG).show();
					}
				}
				break; 
			case R.id.call:
				try{
					// Places the call straight away; a failure, for example a SecurityException,
					// shows a toast.
					Intent callIntent = new Intent(Intent.ACTION_CALL);
 					callIntent.setData(Uri.parse("tel:"+number.get(info.position)));
 					startActivity(callIntent);
				}
				catch(Exception e){
					Toast.makeText(this, "Can Not Initiate Call", Toast.LENGTH_LONG).show();
				}
				break;
			case R.id.message:
				try{
					Intent sendIntent = new Intent(Intent.ACTION_VIEW);         
					// The sms: URI opens a messaging app with the number filled in.
					sendIntent.setData(Uri.parse("sms:"+number.get(info.position)));
					startActivity(sendIntent);
				}
				catch(Exception e){
					Toast.makeText(this, "Can Not Send Message", Toast.LENGTH_LONG).show();
				}
				break;
	        case R.id.dontrecord:
	        	sql=new SQLliteHelper(this);
	        	// Adds the number to the exclusion table; the list is not reloaded.
	        	sql.insert_db_exclusion(number.get(info.position));
	            break;
			default:
				return super.onContextItemSelected(item);
		}
		return true;
	}
	
	// Updates the seek bar and elapsed time, rescheduling itself every 10 ms until the next
	// start replaces it or the activity is destroyed
	public void seekbarupdatestart() {
		// Removing the previous task first keeps a single update chain on this handler.
		handler.removeCallbacks(SeekBarUpdateTask);
		SeekBarUpdateTask = new Runnable() {
	        public void run() {
	        	
	        	// Updates only while the position is within the duration and threadprog is set;
	        	// the repost below happens either way.
	        	if((mPlayer.getCurrentPosition()<=mPlayer.getDuration() && threadprog)){
	        		seekbarseek.setMax(mPlayer.getDuration());
	        		currentduration = mPlayer.getCurrentPosition();
	        		// Whole seconds: 65432 ms shows as "65 Sec".
	        		audiotime.setText(currentduration/1000+" Sec");
	        		seekbarseek.setProgress(mPlayer.getCurrentPosition());
	        	}
	        	
	            // Posting every 10 ms gives about 100 updates per second.
	            handler.postDelayed(SeekBarUpdateTask, 10);
	        }
	    };
	    SeekBarUpdateTask.run();	
	}
	
	public static String getcontactID(String number){
		
		String contactid="";
		// Returns the _ID of the first PhoneLookup match, or an empty string when nothing matches.
		Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
		String[] projection = new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME, ContactsContract.PhoneLookup._ID};
		Cursor cursor = mcontext.getContentResolver().query(uri, projection, null, null, null);
		if(cursor.moveToFirst()){
		 contactid = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.PhoneLookup._ID));
		}
		cursor.close();
		return contactid;
	}
	
	 @SuppressLint("InlinedApi")
	public static Uri getImage(String number){
		Long contactid = null;
		try{
			// An empty id from getcontactID fails parsing and leaves contactid null.
			contactid = Long.parseLong(getcontactID(number));
		} catch(final NumberFormatException e){}
		// Builds the contact URI with the id and appends the photo directory to it.
		Uri photoUri = Uri.withAppendedPath(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactid), ContactsContract.Contacts.Photo.CONTENT_DIRECTORY);
		return photoUri;
	}
	 
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    // Handle item selection
		switch (item.getItemId()){
	    // Settings opens the settings screen, help opens the web view screen, and buypro shows the
	    // upgrade dialog.
	    case R.id.action_settings:
	    	Intent intent = new Intent(mcontext,Settings.class);
			startActivity(intent);
	    	break;
	    case R.id.help:
	    	Intent intent1 = new Intent(this,webview.class);
			startActivity(intent1);
	    	break;
	    case R.id.buypro:
	    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("NEW in PRO VERSION")
					.setMessage("Automatic Call Recorder beta contains all the features the pro version contains. But the recording time is limited to 2 min in beta version. So upgrade to PRO version to remove this limitation. Also the PRO version does not contains Advertisements.")
		         .setIcon(R.drawable.cart)
		         .setPositiveButton("UPGRADE NOW", new DialogInterface.OnClickListener() {
		             public void onClick(DialogInterface dialog, int id) {
		            	  try {
		  					// Opens the store app URI; when no activity can handle it, the same
		  					// listing opens as a web URL.
		  					startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse("market://details?id=com.automaticcallrecorderpro.automaticcallrecorderpro")));
		  				} catch (ActivityNotFoundException anfe) {
		  					startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse("http://play.google.com/store/apps/details?id=com.automaticcallrecorderpro.automaticcallrecorderpro")));
		  				}
		             }
		         })
		         .setNegativeButton("NOT NOW", new DialogInterface.OnClickListener() {
		             public void onClick(DialogInterface dialog, int id) {
		                 // User cancelled the dialog
		             }
		         });
			// Create the AlertDialog
			AlertDialog alert = builder.create();
			alert.show();
	    	break;
	    default:
	    	return super.onOptionsItemSelected(item);
	    }
	    return true;
	}
	
	public void ratethis(){
		
		LayoutInflater li = LayoutInflater.from(this);
	    View view = li.inflate(R.layout.review, null);
		final CheckBox chkbx=(CheckBox)view.findViewById(R.id.reviewchkbx);
		
		chkbx.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				 // Each click writes at once: checked stores review 0, unchecked stores review 1;
				 // onBackPressed prompts only when review is 1.
				 if (((CheckBox)v).isChecked()) {
					 sql=new SQLliteHelper(MainActivity.this);
					 sql.update_db_settings("review",0);
					 sql.close();
				 } else if (!((CheckBox)v).isChecked()){
					 sql=new SQLliteHelper(MainActivity.this);
					 sql.update_db_settings("review", 1);
					 sql.close();
				 }
			}
		});
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    builder.setTitle("Rate This App")
	           .setMessage("If you like our App then support us by rating our app and help us to improve it.")
	           .setView(view)
	           .setIcon(R.drawable.rating)
	           .setPositiveButton("RATE NOW", new DialogInterface.OnClickListener() {
	               public void onClick(DialogInterface dialog, int id) {
	                   
	               	try {
	  					startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse("market://details?id=com.briberia.briberia")));
	  				} catch (ActivityNotFoundException anfe) {
	  					startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse("http://play.google.com/store/apps/details?id=com.briberia.briberia")));
	  				}
	               	// Both buttons finish the activity, so this dialog takes the place of the
	               	// normal back exit.
	               	MainActivity.this.finish();
	               }
	           })
	           .setNegativeButton("NOT NOW", new DialogInterface.OnClickListener() {
	               public void onClick(DialogInterface dialog, int id) {
	                   // User cancelled the dialog
	            	   MainActivity.this.finish();
	               }
	           });
	    // Create the AlertDialog
	    AlertDialog alert = builder.create();
	    alert.show();
	}

	public boolean issettings(){
		Cursor cur;
		Boolean settings=false;
		// True only when the settings cursor has at least one row; any exception gives false.
		try{
			sql=new SQLliteHelper(this);
			cur=sql.display_settings();
			if(cur.getCount()!=0)
				settings=true;
			cur.close();
		}catch(Exception e){}
		return settings;
	}
	
	public void onBackPressed() {
	    // acquirereviewsettings defaults to 1 when there is no row or an error occurs, so the
	    // prompt shows until the user checks the box.
	    if(acquirereviewsettings()==1)
	    	ratethis();
	    else{
			finish();
		}
	}
	
	@Override
	public void onResume(){
		super.onResume();
		// Runs after onCreate and on each return, reloading the lists from page 0 so deletions and
		// new recordings appear; exceptions are ignored.
		try{
	    	name.clear();
	    	number.clear();
	    	contact_info.clear();
	    	recloc.clear();
	    	listnum=0;
	    	iscompletelistload=false;
	    	create_array();
	    	adapter.notifyDataSetChanged();
	    }catch(Exception e){}
	}
	
	@Override
	public void onPause(){
		super.onPause();
	}
	
	@Override
	protected void onDestroy(){
		super.onDestroy();
		// Ends the seek-bar task chain on this instance's handler.
		handler.removeCallbacks(SeekBarUpdateTask);
	}
	
    @Override
    public void onStart() {
            super.onStart();
            // Paired with activityStop in onStop for analytics screen tracking.
            EasyTracker.getInstance(this).activityStart(this);
    }
    
    
    @Override
    public void onStop() {
            super.onStop();
            EasyTracker.getInstance(this).activityStop(this);
    }
    
    public int acquirereviewsettings(){
		
		// Stays 1 when settings has no row or the query throws.
		int rate=1;
		Cursor cur;
		
		try{
			sql=new SQLliteHelper(mcontext);
			cur=sql.display_settings();
			if(cur.moveToFirst()){
				rate=cur.getInt(cur.getColumnIndex("review"));
			}
			cur.close();
		}catch(Exception e){}
		return rate;
	}
    
    /**
     * Refreshes the list through the static adapter without needing an instance.
     */
    public static void adapterrefresh(){
    	adapter.notifyDataSetChanged();
    }
    
    public void cannotcall(){
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Call not Spported")
				.setMessage("Your device does not support calling facility. So you can not run this app.")
				.setIcon(R.drawable.cannotcall)
	         .setNegativeButton("OK", new DialogInterface.OnClickListener() {
	             public void onClick(DialogInterface dialog, int id) {
	            	MainActivity.this.finish();
	             }
	         });
		// Create the AlertDialog
		AlertDialog alert = builder.create();
		alert.show();
    }
    
    private boolean hasPhoneAbility(){
		TelephonyManager telephonyManager=(TelephonyManager) mcontext.getSystemService(Context.TELEPHONY_SERVICE);
		// Only PHONE_TYPE_NONE counts as no phone ability.
		return telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE ? false : true;
    }
    
	/**
	 * Joins the five parts in order into the key passed to IabHelper.
	 */
	private String getKey(){
		String BASE64_P1="YOUR_BASE64_PUBLIC_KEY_PART_1";
		String BASE64_P2="YOUR_BASE64_PUBLIC_KEY_PART_2";
		String BASE64_P3="YOUR_BASE64_PUBLIC_KEY_PART_3";
		String BASE64_P4="YOUR_BASE64_PUBLIC_KEY_PART_4";
		String BASE64_P5 = "YOUR_BASE64_PUBLIC_KEY_PART_5";
		return BASE64_P1+BASE64_P2+BASE64_P3+BASE64_P4+BASE64_P5;
	}
	
	
	
	/**
	 * A failed query leaves settings unchanged; otherwise each of the two flags is written as 1 or
	 * 0, so an item missing from the inventory resets its flag to 0.
	 */
	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
	   public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
	      if (result.isFailure()) {
	      }
	      else {
	         // Store which in-app purchases the user owns
	         if(inventory.hasPurchase("automaticcallrecorder_unlocktime")){
	        	 sql=new SQLliteHelper(MainActivity.this);
	        	 sql.update_db_settings("removeduration", 1);
	        	 sql.close();
	         }
	         else{
	        	 sql=new SQLliteHelper(MainActivity.this);
	        	 sql.update_db_settings("removeduration", 0);
	        	 sql.close();
	         }
	         
	         if(inventory.hasPurchase("automaticcallrecorder_unlockads")){
	        	 sql=new SQLliteHelper(MainActivity.this);
	        	 sql.update_db_settings("removeads", 1);
	        	 sql.close();
	         }
	         else{
	        	 sql=new SQLliteHelper(MainActivity.this);
	        	 sql.update_db_settings("removeads", 0);
	        	 sql.close();
	         }
	         
	      }
	   }
	};
	
	/**
	 * Created in onCreate before startSetup; the setup callback uses it to start the inventory
	 * query.
	 */
	private IabHelper mIabHelper;
	
}
