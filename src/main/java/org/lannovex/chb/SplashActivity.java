/*
 * Initialises DbManager on a background thread while the splash layout shows, then starts
 * VersesActivity from that thread.
 */
package org.lannovex.chb;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Window;

import org.lannovex.chb.database.DbManager;

public class SplashActivity extends Activity {

	DbManager dbManager = DbManager.getInstance();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.splash);
		new InitTask().execute();
	}

	public class InitTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			dbManager.init(getApplicationContext());
			startActivity(new Intent(getApplicationContext(),
					VersesActivity.class));
			return null;
		}
	}
}
