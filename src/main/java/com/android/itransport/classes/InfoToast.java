/*
 * InfoToast shows a message as a toast that stays on screen for a chosen number of milliseconds.
 * When an activity is current, it inflates a styled error or OK layout and keeps re-showing the
 * toast. Otherwise it falls back to a plain text toast. The constructor only stores the values;
 * nothing is displayed until show() is called.
 */
package com.android.itransport.classes;

import android.content.Context;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.velraria.itransport3.R;

public class InfoToast {

	//Static constants
	public static int TYPE_ERROR = 0;
	public static int TYPE_OK = 1;
	//in milliseconds
	public static int DURATION_DEFAULT = 4000;
	public static int DURATION_SHORT = 1000;
	public static int DURATION_LONG = 5000;
	
	//Internal... variables
	private String message = "";
	private Context context = null;
	private Toast toast = null;
	private int type = TYPE_OK;
	private int duration = DURATION_DEFAULT;

	
	//Constructor		
	public InfoToast(Context context, String message, int toasttype, int duration) {
		super();
		this.message = message;
		this.context = context;
		this.type = toasttype;
		this.duration = duration;
	}

	public void show() {
		// The styled layouts need a view from the current activity as their root, so without an
		// activity the plain toast in the else branch is used.
		if (GlobalVariables.CurrentActivity!=null) {
			  LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			  View layout;
			  // The case labels 0 and 1 match TYPE_ERROR and TYPE_OK. Any other type value gets
			  // the OK layout.
			  switch (type) {
			  case 0: {
		  		  layout = inflater.inflate(R.layout.errortoast,(ViewGroup) GlobalVariables.CurrentActivity.findViewById(R.id.error_toast_layout_root));
		  		  break;
			  }
			  case 1 : {
		  		  layout = inflater.inflate(R.layout.oktoast,(ViewGroup) GlobalVariables.CurrentActivity.findViewById(R.id.ok_toast_layout_root));
		  		  break;
			  }
			  default : {
		  		  layout = inflater.inflate(R.layout.oktoast,(ViewGroup) GlobalVariables.CurrentActivity.findViewById(R.id.ok_toast_layout_root));
		  		  break;
			  }
			  }
			  
			 // Both layouts must contain a TextView with the id text, or this lookup returns null
			 // and setText fails.
			 TextView text = (TextView) layout.findViewById(R.id.text);
			 text.setText(message);

			 toast = new Toast(context);
			 toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
			 toast.setDuration(Toast.LENGTH_LONG);
			 toast.setView(layout);
			 toast.show();
			 
			 //Keep re-showing the toast until the requested duration has passed
			 new CountDownTimer(duration, 1000) {

				 public void onTick(long millisUntilFinished) {
					 toast.show();
				 }

				 public void onFinish() {

				 }
			 }.start();
		} else {
			// This branch ignores the stored type and duration and always uses LENGTH_LONG with
			// the default toast look.
			toast = Toast.makeText(context, message, Toast.LENGTH_LONG);
	        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
	        toast.setDuration(Toast.LENGTH_LONG);
	        toast.setText(message);
	        toast.show();
	        toast.show();
		}
	}
}
