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

/**
 * Shows each folder path as one row labelled with just the folder name.
 */
public class FolderListAdapter extends ArrayAdapter<String> {
		/**
		 * The context this adapter was constructed with, used to inflate its rows.
		 */
		private Context mcontext;
		private ArrayList<String> folder = new ArrayList<String>();
	public FolderListAdapter(Context context,ArrayList<String> folder) {
	
		super(context,R.layout.filelistview,folder);
		mcontext = context;
		this.folder = folder;
		
	}
	@SuppressLint({ "NewApi", "UseValueOf" })
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater mInflater = (LayoutInflater) mcontext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A fresh row is inflated on every call; convertView is never reused.
		View rowView = mInflater.inflate(R.layout.filelistview, parent, false);
		ImageView folder = null;
		if(convertView==null){
		 folder = (ImageView) rowView.findViewById(R.id.folder);}
		 // Show only the last path segment as the folder name
		 TextView textview = (TextView) rowView.findViewById(R.id.foldername);
		 // For example, /mnt/sdcard/Calls is shown as Calls.
		 textview.setText(this.folder.get(position).split("/")[this.folder.get(position).split("/").length - 1 ]);
		
		return rowView;
	}
	

}
