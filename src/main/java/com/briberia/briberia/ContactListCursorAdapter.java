package com.briberia.briberia;

import android.annotation.SuppressLint;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

/*
 this class shows the recorded calls with name, number, time, duration and call direction.
 it shows the date above the first entry and above each entry whose date differs from the previous one.
 it also contains two static methods to query the contacts content provider
 for the contact id and the contact image of a phone number.
 
*/
public class ContactListCursorAdapter extends ArrayAdapter<String>{

	//declare all the variables
	private static  Context mcontext;
	private ArrayList<String> name = new ArrayList<String>();
	private ArrayList<String> number = new ArrayList<String>();
	/**
	 * contact_info is flat, with four strings per row: time (underscores in place of colons),
	 * date, duration in seconds, and a direction code "1" or "2". Row 3 uses indexes 12 to 15.
	 */
	private ArrayList<String> contact_info = new ArrayList<String>();
	private LruBitmapCache cache;
	
	   public ContactListCursorAdapter(Context context,
	      ArrayList<String> name,ArrayList<String> number, ArrayList<String> contact_info,LruBitmapCache cache) {
	    // name backs the adapter, so the row count follows name.size(). number needs an entry, and
	    // contact_info needs four entries, for every position.
	    super(context, R.layout.listview, name);
	    mcontext = context;
	    this.name = name;
	    this.number=number;
	    this.contact_info=contact_info;
	    this.cache=cache;
	  }

	  @SuppressLint("NewApi") @Override
	  public View getView(int position, View convertView, ViewGroup parent) {
		
		//creating the layout using the xml file	 
	    LayoutInflater inflater = (LayoutInflater) mcontext
	        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);	    
	    // A new row is inflated on every call. convertView is never returned for reuse.
	    View rowView = inflater.inflate(R.layout.listview, parent, false);
	   
	    TextView txt_info=(TextView)rowView.findViewById(R.id.date);
	    
	    // The date header shows on the first row and wherever the date differs from the row above.
	    // For example, position 2 compares index 5 with index 9. Otherwise the header keeps the
	    // layout's default visibility.
	    if(position==0){		    	
    			txt_info.setVisibility(View.VISIBLE);
    			txt_info.setText(contact_info.get(position*4+1));
    		}//first    		   		
    		else if(contact_info.get((position-1)*4+1).compareTo(contact_info.get(position*4+1))!=0){
    			txt_info.setVisibility(View.VISIBLE);
    			txt_info.setText(contact_info.get(position*4+1));
    		}//else if
	    
			 // The string "null" means no contact name was found. The number then moves to the
			 // name line and "No Name" goes below it.
			 if(name.get(position).compareTo("null") != 0){
				  	TextView txt = (TextView) rowView.findViewById(R.id.name);
				    txt.setText(name.get(position));
				    TextView txt1 = (TextView) rowView.findViewById(R.id.phonenumber);
				    txt1.setText(number.get(position));
			    }//	    
			 else{
				 	TextView txt = (TextView) rowView.findViewById(R.id.name);
				 	txt.setText(number.get(position));
				 	TextView txt1 = (TextView) rowView.findViewById(R.id.phonenumber);
				 	txt1.setText("No Name");
			 } //has data & else
		 
		 // A code other than "1" or "2" leaves the layout's default direction icon.
		 if(contact_info.get(position*4+3).compareTo("1") == 0){			
	    	ImageView img = (ImageView) rowView.findViewById(R.id.calldirect);                                                                           
		    img.setImageResource(R.drawable.arrowinco);	
	    }//1
		
		 if( contact_info.get(position*4+3).compareTo("2") == 0){
			 ImageView img = (ImageView) rowView.findViewById(R.id.calldirect);                                                                               
			 img.setImageResource(R.drawable.arrowoutgo);
		 }//2
		
		 TextView text1 = (TextView) rowView.findViewById(R.id.time);
		 text1.setText(contact_info.get(position*4+0).replace("_", ":"));
		
		 TextView text = (TextView) rowView.findViewById(R.id.callduration);
		 text.setText(contact_info.get(position*4+2)+ " Sec");
		

		  // Every row looks up the contact photo, whether or not a recycled view is passed in.
			  
			  ImageView image_view = (ImageView) rowView.findViewById(R.id.imageview);  
			  
			  // getImage returns null for a number with no contact. Any failure while loading the
			  // URI is ignored, and the placeholder below then applies.
			  try{image_view.setImageURI(getImage(number.get(position)));
			  }catch(Exception e){;}				  
			  
		       if( image_view.getDrawable() == null ){
		    	   image_view.setImageResource(R.drawable.noimage);  
		        }//if

	    return rowView;
	  }//getView
	  
	  
	  /**
	   * Returns the _ID of the first contact matching the phone number, or an empty string when
	   * none matches. It uses the static context set by the most recently constructed adapter.
	   */
	  public static String getcontactID( String number){
		  
		  String id="";
			Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));

			
			String[] projection = new String[] {
			        ContactsContract.PhoneLookup.DISPLAY_NAME,
			        ContactsContract.PhoneLookup._ID
			};
			
			
			Cursor cursor =mcontext.getContentResolver().query(uri, projection, null, null, null);

			if (cursor.moveToFirst()) {
			    id= cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.PhoneLookup._ID));
			 }
			cursor.close();	
		  
		  
		  return id;
		  
	  }//getcontactID
	 
	@SuppressLint("InlinedApi") public static Uri getImage( String number){
		
		Uri contactImageUri=null;
		
		try{
			// An empty id makes parseLong throw, so unknown numbers return null instead of a photo
			// URI.
			Long contact = Long.parseLong(getcontactID(number));		
			Uri myPersonUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI,contact);
			contactImageUri = Uri.withAppendedPath(myPersonUri,ContactsContract.Contacts.Photo.CONTENT_DIRECTORY);
		}
		catch(java.lang.NumberFormatException e){
			;
		}

	   return contactImageUri;
	   
		
	}//getImage
	
	  

	}//class
