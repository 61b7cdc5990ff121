/*
 * Base of the mail screens, giving them a shared back key and menu. Neither returns a result; each
 * leaves the screen and signals CodeActivity only through GlobalVariables flags.
 */
package com.android.itransport.activities;

import android.app.Activity;
import android.view.Menu;
import android.view.MenuItem;

import com.android.itransport.classes.GlobalVariables;
import com.velraria.itransport3.R;

/**
 * How the mail screens are left, as CodeActivity.onResume reads the flags: back sets StandbyApp, so
 * CodeActivity closes instead of opening the login again; Quit sets CloseApp, so it shuts the
 * service down.
 */
public abstract class ExternActivity extends Activity {

	@Override
	public void onBackPressed() {
		GlobalVariables.StandbyApp = true;
		super.onBackPressed();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.externmenu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.quit) {
			GlobalVariables.CloseApp = true;
			finish();
		}
		// Every menu item counts as handled, including items other than Quit, which then do
		// nothing.
		return true;
	}
}
