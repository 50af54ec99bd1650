/*
 * Builds list rows for recorded calls from parallel lists: a name and a number per row, plus a
 * flat contact_info list holding four strings per row. Each row shows a date header only when its
 * date differs from the row above, then the contact name or number, a call-direction arrow, the
 * time, the duration and a fixed audio icon.
 */
package com.briberia.briberia;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class DetailsListAdapter extends ArrayAdapter<String>{

	private Context mcontext;
	private ArrayList<String> name = new ArrayList<String>();
	private ArrayList<String> number = new ArrayList<String>();
	private ArrayList<String> contact_info = new ArrayList<String>();
	private LruBitmapCache cache;
	
	   public DetailsListAdapter(Context context,
	      ArrayList<String>name,ArrayList<String> number, ArrayList<String> contact_info,LruBitmapCache cache) {
	    // The row count comes from name, so number must be at least as long and contact_info at
	    // least four times as long.
	    super(context, R.layout.listview, name);
	    mcontext = context;
	    this.name = name;
	    this.number=number;
	    this.contact_info=contact_info;
	    this.cache=cache;
	  }

	  @SuppressLint("NewApi") @Override
	  public View getView(int position, View convertView, ViewGroup parent) {
		 	    
	    LayoutInflater inflater = (LayoutInflater) mcontext
	        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);	    
	    // A fresh row is inflated on every call; convertView is never reused.
	    View rowView = inflater.inflate(R.layout.listview, parent, false);
	    
	    TextView txt_info=(TextView)rowView.findViewById(R.id.date);
	    
	    // contact_info holds time, date, duration and direction at offsets 0 to 3 of each row's
	    // block; for position 2 the date is index 9 and the previous row's date is index 5.
	    if(position==0){		    	
			txt_info.setVisibility(View.VISIBLE);
			txt_info.setText(contact_info.get(position*4+1));
		}//first    		   		
		else if(contact_info.get((position-1)*4+1).compareTo(contact_info.get(position*4+1))!=0){
			txt_info.setVisibility(View.VISIBLE);
			txt_info.setText(contact_info.get(position*4+1));
		}//else if
	    
		 // The literal string "null" marks a number with no contact name; the number then moves to
		 // the name field and "No Name" goes beneath it.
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
		
		   // Direction "1" draws the incoming arrow and "2" the outgoing one; any other code
		   // leaves the layout's default image.
		   if(contact_info.get(position*4+3).compareTo("1") == 0){			
				ImageView img = (ImageView) rowView.findViewById(R.id.calldirect);                                                                           
			    img.setImageResource(R.drawable.arrowinco);	
			}//1
			
			if( contact_info.get(position*4+3).compareTo("2") == 0){
				ImageView img = (ImageView) rowView.findViewById(R.id.calldirect);                                                                               
				img.setImageResource(R.drawable.arrowoutgo);
			}//2
			
			TextView text1 = (TextView) rowView.findViewById(R.id.time);
			// Time is stored with underscores, so 10_15 is shown as 10:15.
			text1.setText(contact_info.get(position*4+0).replace("_", ":"));
			
			TextView text = (TextView) rowView.findViewById(R.id.callduration);
			text.setText(contact_info.get(position*4+2)+ " Sec");
			

			  // Every row gets the audio icon, whether or not a recycled view is supplied.
				  ImageView image_view = (ImageView) rowView.findViewById(R.id.imageview);  
				  image_view.setImageResource(R.drawable.audio);


	    return rowView;
	  }//getView
	  
	 
	
	  

	}//class
