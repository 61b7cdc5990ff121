/*
 * Lists the extern mails held in GlobalVariables.ExternMailList and shows the contents of the one
 * tapped. The list and the error text are rebuilt from those shared fields whenever RefreshScreen
 * runs: once in onCreate, and afterwards on each call from ExternGetMailList. onResume makes this
 * the current screen, records its number and announces the change through
 * BroadcastManager.NewActivity.
 */
package com.android.itransport.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;

import com.android.itransport.classes.ExternMail;
import com.android.itransport.classes.ExternMailListViewAdapter;
import com.android.itransport.classes.GlobalVariables;
import com.android.itransport.constants.ActivityConstants;
import com.android.itransport.utility.BroadcastManager;
import com.velraria.itransport3.R;

/**
 * The mail list of the mail mode, screen number 3: the service polls it (ExternTask) and
 * ExternGetMailList calls RefreshScreen with each answer.
 */
public class ExternMailActivity extends ExternActivity {
	private ListView lvMails;
	private TextView tvMailError;
	private TextView tvMailContents;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.externmail);

		lvMails = (ListView) findViewById(R.id.lvMails);
		tvMailError = (TextView) findViewById(R.id.tvMailError);
		tvMailContents = (TextView) findViewById(R.id.tvMailContents);

		lvMails.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The tapped mail is also kept in SelectedExternMail, so other code can read it.
				GlobalVariables.SelectedExternMail = (ExternMail) parent.getItemAtPosition(position);
				tvMailContents.setText(GlobalVariables.SelectedExternMail.getContents());
			}
		});
		// Filling the list here shows the mails already held, without waiting for the next answer.
		RefreshScreen();
	}

	@Override
	protected void onResume() {
		super.onResume();
		GlobalVariables.CurrentActivity = this;
		GlobalVariables.CurrentActivityNumber = ActivityConstants.ACTIVITY_EXTERN;
		BroadcastManager.NewActivity(getApplicationContext());
	}

	/**
	 * Shows the mail list anew, newest first as ExternGetMailList sorted it, and the last error.
	 */
	public void RefreshScreen() {
		// A new adapter on each call makes the list follow whichever list object GlobalVariables
		// holds at that moment.
		lvMails.setAdapter(new ExternMailListViewAdapter(this, R.layout.maillistitem, GlobalVariables.ExternMailList));
		tvMailError.setText(GlobalVariables.ExternError);
	}
}
