/*
 * Deletes, on a background thread, the file whose path the constructor received; arguments passed
 * to execute are ignored, the result is always null and the pre and post hooks are empty.
 */
package com.briberia.briberia;

import android.content.Context;
import android.os.AsyncTask;

import java.io.File;

/*

This AsyncTask deletes the file at the given path in the background.

*/

public class AsyncDBQuery  extends AsyncTask<String, Void, String> {
	   private String cliplocation;
	   private Context mContext;
	   
	   public AsyncDBQuery(Context con, String pathname){
		   mContext =   con;	
		   cliplocation=pathname;		   
	    }

	      
	    @Override
	    protected String doInBackground(String... arg0) {
	    	
	    	try{
	    		File file = new File( cliplocation );
	        	// The boolean from delete is discarded and any exception is swallowed.
	        	file.delete();
	    	}catch(Exception e){;}
	    	
			return null;
	  
	       	    
		}//doinbackground
	    
	    
	    @Override
	    protected void onPreExecute() {
	    }

	    @Override
	    protected void onPostExecute(String result) {
	    }//onpost execute
	   }
