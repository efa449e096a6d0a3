/*
 * Result screen that reads the PNR number from its starting intent, shows the progress bar, and
 * hands the number to a QueryPNR task that fetches the status and fills this screen
 * asynchronously.
 */
package pnr.status;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.ProgressBar;

public class PNRQueryActivity extends ActionBarActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pnrstatus);
		// Get the PNR number from the intent
		Intent intent = getIntent();
		// This is null if the intent lacks the extra.
		String pnrNumber = intent.getStringExtra(MainActivity.PNR_KEY);

		ProgressBar bar = (ProgressBar) findViewById(R.id.fetchingPNRStatus);
		// QueryPNR hides this bar again in onPostExecute, on every outcome.
		bar.setVisibility(View.VISIBLE);
		
		QueryPNR query = new QueryPNR(this);
		query.execute(pnrNumber);
	}
}
