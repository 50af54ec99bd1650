package com.briberia.briberia;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Lets the user pick a folder under the external storage root and saves it as the recording
 * destination. The layout is built in code.
 */
public class FileExplorer extends Activity {
	
	private TextView textview;
	/**
	 * The adapter holds this same list instance. create_array clears and refills it in place, so
	 * the field must never be reassigned, or the list view would stop seeing updates.
	 */
	private ArrayList<String> folder=new ArrayList<String>();
	private ListView listview;
	private FolderListAdapter adapter;
	private String filepath;
	private SQLliteHelper sql = null;
	
	    @Override
	    protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        
	        // Browsing starts at the storage root. filepath always names the directory whose
	        // subfolders are listed, and the header text mirrors it.
	        this.create_array(Environment.getExternalStorageDirectory().getPath());
	        this.filepath = Environment.getExternalStorageDirectory().getPath();
	        LinearLayout.LayoutParams lp = new  LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
			LinearLayout linearLayout = new LinearLayout(this);
						linearLayout.setBackgroundColor(Color.parseColor("#000000"));
						linearLayout.setOrientation(LinearLayout.VERTICAL);
			LinearLayout linearLayoutButton = new LinearLayout(this);
						linearLayout.setBackgroundColor(Color.parseColor("#000000"));
						linearLayoutButton.setOrientation(LinearLayout.HORIZONTAL);
		//----------------------------------------------------------------------------------------------------//		
				// Adapter Declaration
		adapter = new FolderListAdapter(this,this.folder);
		//----------------------------------------------------------------------------------------------------//
				// Button Declaration
		Button button = new Button(this);
		button.setBackgroundResource(R.drawable.saveas);
		button.setPadding(5, 0, 5, 0);
		Button buttonfolder = new Button(this);
		buttonfolder.setBackgroundResource(R.drawable.folder);
		linearLayoutButton.addView(button); linearLayoutButton.addView(buttonfolder);
		//----------------------------------------------------------------------------------------------------//		
				// Text View Declaration
		this.textview = new TextView(this);
		textview.setId(R.id.parent);
		textview.setTextSize(26);
		textview.setTextColor(Color.WHITE);
		textview.setBackgroundColor(Color.RED);
		textview.setText(Environment.getExternalStorageDirectory().getPath());
		//----------------------------------------------------------------------------------------------------//	
				// List View Declaration
		this.listview = new ListView(this);
		listview.setBackgroundColor(Color.parseColor("#474647"));
		listview.setDivider(this.getResources().getDrawable(R.drawable.background_color));
		listview.setDividerHeight(1);
		//----------------------------------------------------------------------------------------------------//	
		linearLayout.addView(linearLayoutButton); linearLayout.addView(textview); linearLayout.addView(listview);
		listview.setAdapter(adapter);
		setContentView(linearLayout,lp);
		
		//----------------------------------------------------------------------------------------------------//		
				// Click Listener for button
		button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Saves the directory currently shown, not a selected row. A failed database write
				// is ignored, and the screen still returns to Settings.
				try {
					sql = new SQLliteHelper(FileExplorer.this);
					sql.update_db_settings_dstpath("destinationfolder", filepath);
					sql.close();
				} catch (Exception e) {
					
				}
				
				Intent intent = new Intent(FileExplorer.this,Settings.class);
				startActivity(intent);
				finish();
			}
		});
		buttonfolder.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				createnewfolder();
			}
		});
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				// Tapping a row goes into that folder: it becomes current and its subfolders
				// replace the list.
				filepath = folder.get(position);
				textview.setText(filepath);
				create_array(folder.get(position));
				adapter.notifyDataSetChanged();
			}
		});
	 }
	    
	    @Override
	    public boolean onCreateOptionsMenu(Menu menu) {
	        // Inflate the menu; this adds items to the action bar if it is present.
	        getMenuInflater().inflate(R.menu.main, menu);
	        return true;
	    }
	 
	    @Override
		public void onBackPressed() {
			// Below the root, Back climbs one level. Only when filepath exactly equals the root
			// path string does Back leave for Settings.
			if(filepath.compareTo(Environment.getExternalStorageDirectory().getPath()) !=0){
				try {
					this.filepath = new File(filepath).getParent().toString();
					textview.setText(filepath);
					create_array(filepath);
					adapter.notifyDataSetChanged();
					
				} catch (Exception e) {
				}
			}
			else{
				Intent intent = new Intent(this,Settings.class);
				startActivity(intent);
				finish();
			}
		}
	    /**
	     * Replaces the list with the absolute paths of the subdirectories of path, sorted by
	     * string order; plain files are skipped. If listFiles yields null (unreadable or not a
	     * directory), the loop throws, the exception is swallowed, and the list stays empty.
	     */
	    public void create_array(String path){
	    	this.folder.clear();
			File f = new File(path);
	    	File[] ff = f.listFiles();
	    	try {
			for(File temp : ff){
				if(temp.isDirectory()){
					this.folder.add(temp.getAbsolutePath());
				}
				
			}
			} catch (Exception e) {
				
			}
			Collections.sort(this.folder);
	    }
	    @SuppressWarnings("static-access")
		public void createnewfolder(){
	    	final LayoutInflater inflater = LayoutInflater.from(FileExplorer.this);
	    	final View rename = inflater.inflate(R.layout.rename,null);
	    	final EditText fname = (EditText) rename.findViewById(R.id.EditText);
	    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    	builder.setTitle("Create New Folder")
	    	       .setIcon(R.drawable.folder)
	    	       .setView(rename)
	    	       .setMessage("Do you want to Create New Folder. Then Enter The Foldername Below.")
	    	       .setPositiveButton("OK", new DialogInterface.OnClickListener() {
	    	           public void onClick(DialogInterface dialog, int id) {
	    	        	   File nwfile = null;
	    	        	   try {
	    	        		   nwfile = new File(filepath + "/" + fname.getText().toString() + "/" );
						} catch (Exception e) {
						}
	    	        	   // mkdirs returns false both when the folder already exists and when it
	    	        	   // cannot be made.
	    	        	   if(!nwfile.mkdirs()){
	    	        		   Toast.makeText(FileExplorer.this, "Can Not Create Folder. Folder Name Already Exist.", Toast.LENGTH_LONG).show();
	    	        	   }else{
	    	        		   File nwfile1 = new File(filepath + "/" + fname.getText().toString() + "/" );
	    	        		   nwfile1.mkdirs();
	    	        		   if(!nwfile1.mkdirs()){
	    	        			   Toast.makeText(FileExplorer.this, "Folder Created Successfully.", Toast.LENGTH_LONG).show();
	    	        		   }
	    	        	   }
	    	        	   // Reload so the new folder appears in its sorted position.
	    	        	   create_array(filepath);
	    	        	   adapter.notifyDataSetChanged();
	    	        	   
	    	           }
	    	       })
	    	       .setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
	    	           public void onClick(DialogInterface dialog, int id) {
	    	               
	    	           }
	    	       });
	    	AlertDialog alert = builder.create();
	    	alert.show();
	    	
	    }
	  
	    @Override
		public void onStart() {
		    super.onStart();
		    // Analytics activity tracking; activityStart here must stay paired with activityStop
		    // in onStop.
		    EasyTracker.getInstance(this).activityStart(this);
		  }

		  @Override
		public void onStop() {
		    super.onStop();
		
		    EasyTracker.getInstance(this).activityStop(this);
		  }
}
