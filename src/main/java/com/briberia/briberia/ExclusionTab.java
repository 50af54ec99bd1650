/*
 * Shows the numbers stored in the exclusion table and lets the user remove one after confirming.
 * create_array refills the final name and number lists in place from
 * SQLliteHelper.display_exclusion, resolving each number's contact name, and ExcludedListAdapter
 * reads those same lists, so each refill is followed by notifyDataSetChanged. The list is rebuilt
 * on creation, on every resume and after each deletion, and the header links to Settings and back
 * to MainActivity.
 */
package com.briberia.briberia;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;

import java.util.ArrayList;

/*
 * This activity shows the exclusion list of the application
 * and lets the user remove numbers from it.
 * */

public class ExclusionTab extends Activity{

	//declare all the variables.
	private ListView listview ;
	private ExcludedListAdapter adapter;
	/**
	 * Shared by reference with the adapter, so these lists are cleared and refilled rather than
	 * replaced.
	 */
	private final ArrayList<String> name = new ArrayList<String>();
	private final ArrayList<String> number = new ArrayList<String>();
	private static  Context mcontext; 
	private SQLliteHelper sql= null;
	private LruBitmapCache cache;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	

		// The cache gets an eighth of the maximum heap in KiB; a 64 MiB heap gives 65536 / 8 =
		// 8192.
		int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);		
		final int cacheSize = maxMemory / 8;
		cache = new LruBitmapCache(cacheSize);

		// intialize the arraylist

		create_array();

		// Constructing the adapter also sets its static context, which its static contact helpers
		// depend on.
		adapter = new ExcludedListAdapter(this, name,number,cache);

		// The layout is built in code: a black RelativeLayout holds a vertical LinearLayout with
		// the inflated header above the list.
		LinearLayout linearLayout = new LinearLayout(this);

		LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);

		linearLayout.setBackgroundColor(Color.parseColor("#000000"));

		linearLayout.setOrientation(LinearLayout.VERTICAL);


		RelativeLayout relativeLayout = new RelativeLayout(this);
		RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
		rlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		relativeLayout.setBackgroundColor(Color.parseColor("#000000"));

		View relative = LayoutInflater.from(this).inflate(R.layout.headerview, null);

		listview = new ListView(this);
		listview.setBackgroundColor(Color.parseColor("#474647"));

		listview.setDivider(getResources().getDrawable(R.drawable.background_color));
		listview.setDividerHeight(1);			

		// Add ListView to Linear Layout

		linearLayout.addView(relative);

		linearLayout.addView(listview);

		relativeLayout.addView(linearLayout);   

		// Assign adapter to ListView

		listview.setAdapter(adapter);	

		setContentView(relativeLayout,rlp);


		TextView textView =(TextView)relative.findViewById(R.id.exclusionlist);
		textView.setBackgroundColor(Color.BLACK);
		textView.setTextColor(Color.WHITE);
		// textView is reassigned here, so the click listener below goes on text_view, not on the
		// exclusion-list label.
		textView = (TextView) relative.findViewById(R.id.text_view);
		textView.setBackgroundColor(Color.WHITE);
		textView.setTextColor(Color.BLACK);


		ImageView audiosetings = (ImageView) relative.findViewById(R.id.store_image);             
		audiosetings.setOnClickListener(new View.OnClickListener()  {
			@Override
			public void onClick(View view){
				Intent intentsettings = new Intent(ExclusionTab.this,Settings.class);				
				startActivity(intentsettings);                                             
			}//OnClick                          
		});//OnClickListener        

		textView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view){
				// This screen finishes before MainActivity starts, so it is not left on the back
				// stack.
				finish();

				Intent intenttab =  new Intent(ExclusionTab.this,MainActivity.class);				
				startActivity(intenttab);                                             					                  	
			}//onClick    	 
		});//OnClickListener


		listview.setOnItemClickListener(new AdapterView.OnItemClickListener(){            		

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,	final int position, long arg3) {

				// The number is read by position when YES is pressed, from the lists as they stand
				// at that moment.
				AlertDialog.Builder builder = new AlertDialog.Builder(ExclusionTab.this);
				builder.setTitle("Remove this contact from exclusion list?")
				.setMessage("Do you want to remove "+ number.get(position)+
						" contact from this list and start recording it again?")
						.setPositiveButton("YES", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int id) {

								try{

									sql = new SQLliteHelper(ExclusionTab.this);
									// Deletion is keyed by number; the lists are then rebuilt from
									// the table and the adapter notified, and any failure shows
									// the error toast instead.
									sql.delete_exclusion(number.get(position));
									sql.close();
									create_array();
									adapter.notifyDataSetChanged();
									Toast.makeText(ExclusionTab.this, "Contact Deleted Successfully.",Toast.LENGTH_LONG).show();
								}catch(Exception e){
									Toast.makeText(ExclusionTab.this, "Can not delete this entry.",Toast.LENGTH_LONG).show();
								}

 

							}})

							.setNegativeButton("NO", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {

								}              
							});

				AlertDialog alert = builder.create();
				alert.show(); 

			}});//OnItemClickListener    

	}//oncreate

	//create_array method is used to create an arraylist containing the exlcusion list.
	public void create_array(){
		name.clear();
		number.clear();

		sql = new SQLliteHelper(ExclusionTab.this);

		Cursor res= sql.display_exclusion();

		// The loop walks the cursor from the first row until past the end; an empty table leaves
		// both lists empty.
		res.moveToFirst();

		while(res.isAfterLast() == false){
			// Each excluded number costs one contacts query through getname, and both lists grow
			// together so indexes stay aligned.
			name.add(getname(res.getString(res.getColumnIndex("excludednumber"))));
			number.add(res.getString(res.getColumnIndex("excludednumber")));
			res.moveToNext();
		}//while

		res.close();
		sql.close();
	}//Create Array

	//getname method is used to obtain the contact names from the contact Provider. 
	//It simply matches whether the number is already present in the contact provider or not.
	public String getname( String number){
		// Returns the literal string "null" when no contact matches, which the adapter treats as
		// no name.
		String contactName="null";
		Uri uri = Uri.parse("content://com.android.contacts/phone_lookup");

		String[] projection = new String[] {ContactsContract.PhoneLookup.DISPLAY_NAME};
		uri = Uri.withAppendedPath(uri, Uri.encode(number));

		Cursor cursor = getContentResolver().query(uri,projection, null, null, null);
		if (cursor.moveToFirst()) {
			// Column 0 is DISPLAY_NAME, the only projected column, and only the first match is
			// used.
			contactName = cursor.getString(0);
		}
		cursor.close();
		return contactName;

	}//getname    

	@Override
	public void onResume() {
		super.onResume();
		try{
			// Resume follows onCreate, so the list is rebuilt right after creation and again
			// whenever the user returns, such as from Settings; failures are ignored and the old
			// rows stay.
			create_array();
			adapter.notifyDataSetChanged();
		}
		catch(Exception e){}
	}//on resume

	//issettings checks whether any settings are stored.
	public boolean issettings(){
		// True when display_settings returns at least one row; any exception yields false.
		Boolean checkdetails = false;

		try{
			sql = new SQLliteHelper(ExclusionTab.this);
			Cursor res = sql.display_settings();

			if(res.getCount()!=0){
				checkdetails=true;			
			}else{
				checkdetails=false;				
			}//else

			res.close();
		}catch(Exception e){}

		return checkdetails;
	}//issettings

	@Override
	public void onStart() {
		super.onStart();
		// Start and stop are reported to EasyTracker, paired with the activity's visible lifetime.
		EasyTracker.getInstance(this).activityStart(this); 
	}/////on start

	@Override
	public void onStop(){
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}//onstop




}//class
