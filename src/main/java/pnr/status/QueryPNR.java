/*
 * Fetches PNR status as JSON on a background thread and renders it into the activity's views.
 * doInBackground builds the query URL and parses the body through convertStreamToJSON, returning
 * null on any failure. onPostExecute then runs on the UI thread, hides the progress bar, and
 * either shows the error message or fills the detail fields and passenger rows before revealing
 * the result table. The activity passed in must contain every referenced view id.
 */
package pnr.status;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.acra.ACRA;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Query the server asynchronously to get the data
 *
 */
public class QueryPNR extends AsyncTask<String, Void, JSONObject> {
	/**
	 * All view lookups in onPostExecute go through this activity.
	 */
	Activity mActivity;

	private static final String FETCH_URL = "https://pnr-service.example/pnr.json";

	/**
	 * Constructor
	 * 
	 * @param activity
	 *            Activity
	 */
	public QueryPNR(Activity activity) {
		mActivity = activity;
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected JSONObject doInBackground(String... params) {

		JSONObject jObj = null;

		try {
			// The PNR is URL-encoded as UTF-8, so "12 34" is sent as pnr=12+34. A null PNR throws
			// here, and the catch returns null.
			URL url = new URL(FETCH_URL + "?pnr=" + URLEncoder.encode(params[0], "UTF-8"));
			HttpURLConnection con = (HttpURLConnection) url.openConnection();
			// getInputStream throws for HTTP error statuses, so those responses also end as a null
			// result.
			jObj = convertStreamToJSON(con.getInputStream());
			con.disconnect();
		} catch (Exception e) {
		}
		return jObj;
	}

	/**
	 * Converts the result stream to JSON Object
	 * 
	 * @param is
	 *            result stream
	 * @return json object
	 */
	private JSONObject convertStreamToJSON(InputStream is) {
		BufferedReader streamReader = new BufferedReader(new InputStreamReader(
				is));
		StringBuilder responseStrBuilder = new StringBuilder();

		String inputStr;
		try {
			// Lines are joined without separators, which only removes whitespace between JSON
			// tokens.
			while ((inputStr = streamReader.readLine()) != null) {
				responseStrBuilder.append(inputStr);
			}
		} catch (IOException e) {

		}

		String jsonString = responseStrBuilder.toString();
		JSONObject jObj = null;
		try {
			// An empty or malformed body leaves jObj null.
			jObj = new JSONObject(jsonString);
		} catch (JSONException e) {
		}

		return jObj;
	}

	/**
	 * Fills the UI with results.
	 */
	@Override
	protected void onPostExecute(JSONObject result) {
		// The bar is hidden first so that it disappears on every path, including errors.
		mActivity.findViewById(R.id.fetchingPNRStatus).setVisibility(
				View.GONE);
		try {
			// Error check
			if (!result.getString("status").equalsIgnoreCase("ok")) {
				mActivity.findViewById(R.id.errorMSG).setVisibility(
						View.VISIBLE);
				return;
			}
		} catch (Exception e1) {
			mActivity.findViewById(R.id.errorMSG).setVisibility(View.VISIBLE);
			try {
				// The exception is reported silently; the inner catch keeps a reporter failure
				// from crashing the UI thread.
				ACRA.getErrorReporter().handleSilentException(e1);
			} catch (Exception e) {
			}
			return;
		}
		try {
			// fill the UI
			TextView train_number = (TextView) mActivity
					.findViewById(R.id.train_number);
			// getString throws on any missing key, which shows the error message while fields set
			// before the failure stay filled.
			train_number.setText(result.getString("train_number"));

			TextView train_name = (TextView) mActivity
					.findViewById(R.id.train_name);
			train_name.setText(result.getString("train_name"));

			TextView boarding_date = (TextView) mActivity
					.findViewById(R.id.boarding_date);
			boarding_date.setText(result.getString("boarding_date"));

			TextView from = (TextView) mActivity.findViewById(R.id.from);
			from.setText(result.getString("from_station"));

			TextView to = (TextView) mActivity.findViewById(R.id.to);
			to.setText(result.getString("to_station"));

			TextView reserved_upto = (TextView) mActivity
					.findViewById(R.id.reserved_upto);
			reserved_upto.setText(result.getString("reserved_upto"));

			TextView boarding_point = (TextView) mActivity
					.findViewById(R.id.boarding_point);
			boarding_point.setText(result.getString("boarding_point"));

			TextView reservation_class = (TextView) mActivity
					.findViewById(R.id.reservation_class);
			reservation_class.setText(result.getString("class"));

			TextView charting_status = (TextView) mActivity
					.findViewById(R.id.chart_status);
			charting_status.setText(result.getString("charting_status"));
		} catch (JSONException e) {
			mActivity.findViewById(R.id.errorMSG).setVisibility(View.VISIBLE);
			try {
				ACRA.getErrorReporter().handleSilentException(e);
			} catch (Exception e1) {
			}
			return;
		}

		// Add the covered passengers.
		TableLayout tablelayout = (TableLayout) mActivity
				.findViewById(R.id.passenger_table);

		try {
			// Each booking_status entry becomes one inflated row. An empty array adds no rows but
			// still reveals the table.
			JSONArray passenger_data = result.getJSONArray("booking_status");
			for (int i = 0; i < passenger_data.length(); i++) {
				JSONObject jObj = passenger_data.getJSONObject(i);

				LayoutInflater inflater = (LayoutInflater) mActivity
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

				TableRow tr = (TableRow) inflater.inflate(
						R.layout.passenger_row, null);
				tr.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));

				TextView name = (TextView) tr.findViewById(R.id.passenger_name);
				name.setText(jObj.getString("name"));

				TextView booking_status = (TextView) tr
						.findViewById(R.id.booking_status);
				booking_status.setText(jObj.getString("seat_number"));

				TextView current_status = (TextView) tr
						.findViewById(R.id.current_status);
				current_status.setText(jObj.getString("status"));

				tablelayout.addView(tr);
			}
		} catch (JSONException e) {
			// Rows added before a malformed entry stay in the table while the error message shows.
			mActivity.findViewById(R.id.errorMSG).setVisibility(View.VISIBLE);
			try {
				ACRA.getErrorReporter().handleSilentException(e);
			} catch (Exception e1) {
			}
			return;
		}

		// This is reached only when every earlier step succeeded.
		mActivity.findViewById(R.id.resultTable).setVisibility(View.VISIBLE);
	}
}
