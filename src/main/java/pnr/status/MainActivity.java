/*
 * Entry screen with a PNR text field. queryPNR has the View-parameter signature used by layout
 * click handlers, and it starts PNRQueryActivity with the typed text.
 */
package pnr.status;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.EditText;

public class MainActivity extends ActionBarActivity {
	/**
	 * PNRQueryActivity reads the number back under this same key.
	 */
	public final static String PNR_KEY = "pnr.status.PNR_KEY";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_main);
	}
	
	/** 
	 * Pass control to PNRQueryActivity passing it the PNR number.
	 */
	public void queryPNR(View view) {
		Intent intent = new Intent(this, PNRQueryActivity.class);
		EditText pnrEditText = (EditText) findViewById(R.id.pnr);
		// The text is sent unchanged, so an empty field sends an empty string.
		String pnrNumber = pnrEditText.getText().toString();
		intent.putExtra(PNR_KEY, pnrNumber);
		startActivity(intent);
	}
}
