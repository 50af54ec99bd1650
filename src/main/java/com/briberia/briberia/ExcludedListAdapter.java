/*
 * Renders rows for excluded phone numbers: each row gets a do-not-record icon, the contact name or
 * the bare number, and a contact photo. Photos are looked up in the shared LruBitmapCache keyed by
 * number; on a miss, getImage builds the photo URI from getcontactID's phone lookup, and the
 * resulting bitmap is cached. The static helpers read the static mcontext, which the constructor
 * sets, so an adapter must be constructed before they are called.
 */
package com.briberia.briberia;

import android.annotation.SuppressLint;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/*
 * 	This class is used for displaying the Excluded list. It is called by the excluded tab
 * 	it uses an LRU cache to show images.

 * */

public class ExcludedListAdapter extends ArrayAdapter<String>{
	//declare all the variables.
	private static  Context mcontext;
	private ArrayList<String> name = new ArrayList<String>();
	private ArrayList<String> number = new ArrayList<String>();
	private LruBitmapCache cache;


	public ExcludedListAdapter(Context context,ArrayList<String>name,
			ArrayList<String> number,LruBitmapCache cache) {
		// The name list sets the row count, and number must line up with it index by index.
		super(context, R.layout.listview, name);
		mcontext = context;
		this.name = name;
		this.number=number;
		this.cache = cache;
	}

	@SuppressLint("NewApi") @Override
	public View getView(int position, View convertView, ViewGroup parent) {		

		LayoutInflater inflater = (LayoutInflater) mcontext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);	    
		View rowView = inflater.inflate(R.layout.listview, parent, false);		

		ImageView img = (ImageView) rowView.findViewById(R.id.calldirect);                                                                           
		img.setImageResource(R.drawable.dontrecord);


		// The string "null", as returned by the exclusion screen's name lookup, means no contact
		// matched; the number is then shown as the name with "No Name" beneath.
		if(name.get(position).compareTo("null") != 0){
			TextView txt = (TextView) rowView.findViewById(R.id.name);
			txt.setText(name.get(position));
			TextView txt1 = (TextView) rowView.findViewById(R.id.phonenumber);
			txt1.setText(number.get(position));
		}//	if    
		else{
			TextView txt = (TextView) rowView.findViewById(R.id.name);
			txt.setText(number.get(position));
			TextView txt1 = (TextView) rowView.findViewById(R.id.phonenumber);
			txt1.setText("No Name");
		} //else


		ImageView image_view = (ImageView) rowView.findViewById(R.id.imageview); 

		// A cache hit reuses the stored bitmap and skips both contacts queries for this number.
		if (cache.getBitmap(number.get(position)) != null){
			image_view.setImageBitmap(cache.getBitmap(number.get(position)).getBitmap());	
		}//outer if
		else{
			// Any failure while loading the photo is swallowed, leaving the view empty so the
			// placeholder below applies.
			try{image_view.setImageURI(getImage(number.get(position)));
			}catch(Exception e){;}
			if( image_view.getDrawable() == null ){
				image_view.setImageResource(R.drawable.noimage); 
			}//if
			// Whatever drawable ended up in the view, placeholder included, is cached under the
			// number; the cast requires it to be a BitmapDrawable.
			cache.putBitmap(number.get(position),new BitmapDrawable(mcontext.getResources(),((BitmapDrawable)image_view.getDrawable()).getBitmap()));
		}//else
		return rowView;
	}//getView

	//getcontactID method finds the ContactID from a possible Telephone Number passed to it.
	public static String getcontactID( String number){

		String id="";
		Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));		

		String[] projection = new String[] {
				ContactsContract.PhoneLookup.DISPLAY_NAME,
				ContactsContract.PhoneLookup._ID
		};		

		// PhoneLookup matches the number against stored contacts; when no row matches, the empty
		// string is returned.
		Cursor cursor =mcontext.getContentResolver().query(uri, projection, null, null, null);

		if (cursor.moveToFirst()) {
			id= cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.PhoneLookup._ID));
		}
		cursor.close();		  
		return id;
	}//getcontactID

	//getImage method builds the uri of the contact image associated with a contact number
	@SuppressLint("InlinedApi") public static Uri getImage( String number){
		Long contact=null;
		try{
			// An empty id makes parseLong throw NumberFormatException, which is caught here,
			// leaving contact null.
			contact = Long.parseLong(getcontactID(number));
		}catch(java.lang.NumberFormatException e){
			;
		}

		Uri myPersonUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI,contact);
		// Appends the photo directory to the contact URI, so contact 42 gives the Contacts URI
		// ending in /42/photo.
		return Uri.withAppendedPath(myPersonUri,ContactsContract.Contacts.Photo.CONTENT_DIRECTORY);

	}//get image

	//decodeSampledBitmapFromResource decodes a bitmap from the given content uri.
	public Bitmap decodeSampledBitmapFromResource( Uri path) {		
		Bitmap bitmap =null;
		try {
			// Decodes the full stream with no sampling options; an IOException from opening, such
			// as a missing file, is printed and null is returned.
			InputStream input = mcontext.getContentResolver().openInputStream(path);
			bitmap = BitmapFactory.decodeStream(input);
			if (input == null) {
				bitmap = null;
			}
			else {
				input.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;
	}//decode method

}//class
