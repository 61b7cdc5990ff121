/*
 * Collects a username and password and starts an ExternValidateUser task for them, then waits for
 * that task to call RefreshScreen. On success it copies the credentials and the server address
 * into GlobalVariables, where the mail list's polling finds them, and replaces itself with
 * ExternMailActivity. All of the exchange runs through shared GlobalVariables fields:
 * ExternValidating guards against a second check running in parallel, while ExternValidated and
 * ExternValidateResult carry the answer back.
 */
package com.android.itransport.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.itransport.async.ExternValidateUser;
import com.android.itransport.classes.GlobalVariables;
import com.velraria.itransport3.R;

/**
 * Login of the mail mode: ExternValidateUser checks the user against the server address of the
 * settings and calls RefreshScreen with the answer.
 */
public class ExternLoginActivity extends ExternActivity {
	private EditText etUsername;
	private EditText etPassword;
	private TextView tvLoginMessage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.externlogin);

		etUsername = (EditText) findViewById(R.id.etUsername);
		etPassword = (EditText) findViewById(R.id.etPassword);
		tvLoginMessage = (TextView) findViewById(R.id.tvLoginMessage);

		Button btLogin = (Button) findViewById(R.id.btLogin);
		btLogin.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// One check at a time; a new check starts unvalidated.
				if (!GlobalVariables.ExternValidating) {
					GlobalVariables.ExternValidated = false;
					// The task gets three string arguments in this order: username, password,
					// server address. The address is read at the moment of pressing.
					new ExternValidateUser(getApplicationContext()).execute(etUsername.getText().toString(), etPassword.getText().toString(), GlobalVariables.Settings.getServerAddress());
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// ExternValidateUser only answers the login screen while it is the current activity.
		GlobalVariables.CurrentActivity = this;
	}

	/**
	 * Opens the mail list once the user is validated, otherwise shows why the server refused.
	 */
	public void RefreshScreen() {
		// The fields are read again here, after the check, not taken from the task's arguments.
		if (GlobalVariables.ExternValidated) {
			GlobalVariables.ExternUsername = etUsername.getText().toString();
			GlobalVariables.ExternPassword = etPassword.getText().toString();
			GlobalVariables.ExternUrl = GlobalVariables.Settings.getServerAddress();
			startActivity(new Intent(this, ExternMailActivity.class));
			// Finishing takes the login off the back stack, so back on the mail list does not
			// return to it.
			finish();
		} else {
			tvLoginMessage.setText(GlobalVariables.ExternValidateResult.getAdditionalInformation());
		}
	}
}
