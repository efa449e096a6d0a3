/*
 * Drives the PNR screens under Robolectric. enter types a PNR on MainActivity and returns the
 * intent this starts, and statusOf builds PNRQueryActivity from that intent and waits for its
 * lookup. startServer runs PNRServer on a named host at port 443 with a given bookings file. The
 * tests check the spinner before any answer, the fields for a known booking, and the error for
 * unknown, empty and incomplete PNRs.
 */
package pnr.status;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TextView;

import com.sun.net.httpserver.HttpsServer;

import java.net.InetSocketAddress;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.FutureTask;
import java.util.concurrent.Phaser;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.PNRServer;

@RunWith(RobolectricTestRunner.class)
public class PNRStatusTest {
	/** Types the PNR on the main screen and presses the button. */
	static Intent enter(String pnr) {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		EditText field = (EditText) main.findViewById(R.id.pnr);
		field.setText(pnr);
		((ViewGroup) field.getParent()).getChildAt(1).performClick();
		return shadowOf(main).getNextStartedActivity();
	}

	/** Opens the status screen for the PNR and waits for QueryPNR. */
	static PNRQueryActivity statusOf(String pnr) throws Exception {
		PNRQueryActivity query = Robolectric.buildActivity(PNRQueryActivity.class, enter(pnr)).setup().get();
		// AsyncTask.SERIAL_EXECUTOR runs tasks one at a time in order, so when this empty task
		// finishes, the lookup queued before it has finished too. Idling the main looper then
		// delivers that result to the screen.
		FutureTask<Void> afterQuery = new FutureTask<>(() -> null);
		AsyncTask.SERIAL_EXECUTOR.execute(afterQuery);
		afterQuery.get(20, TimeUnit.SECONDS);
		shadowOf(Looper.getMainLooper()).idle();
		return query;
	}

	static HttpsServer startServer(String host, String bookings, Path reports) throws Exception {
		return PNRServer.start(new InetSocketAddress(host, 443), Paths.get(bookings), reports);
	}

	@Test
	public void typedPNRStartsTheStatusScreenWithItsSpinner() {
		Intent started = enter("4512367890");
		assertEquals(PNRQueryActivity.class.getName(), started.getComponent().getClassName());
		assertEquals("4512367890", started.getStringExtra(MainActivity.PNR_KEY));

		// Holds QueryPNR back, so that the screen is seen before any answer.
		Phaser hold = new Phaser(1);
		// The Phaser has one party, so this task blocks until hold.arrive advances phase 0, and
		// every later task on the serial executor waits behind it.
		AsyncTask.SERIAL_EXECUTOR.execute(() -> hold.awaitAdvance(0));
		PNRQueryActivity query = Robolectric.buildActivity(PNRQueryActivity.class, started).setup().get();
		assertEquals(View.VISIBLE, query.findViewById(R.id.fetchingPNRStatus).getVisibility());
		hold.arrive();
	}

	@Test
	public void knownPNRFillsTheStatusScreen() throws Exception {
		HttpsServer pnrServer = startServer("pnr-service.example", "stubs/bookings.properties", null);
		PNRQueryActivity query = statusOf("4512367890");
		// The server can stop here because statusOf returns only after the answer has reached the
		// screen.
		pnrServer.stop(0);

		assertEquals(View.GONE, query.findViewById(R.id.fetchingPNRStatus).getVisibility());
		assertEquals(View.VISIBLE, query.findViewById(R.id.resultTable).getVisibility());
		int[] fields = { R.id.train_number, R.id.train_name, R.id.boarding_date, R.id.from, R.id.to,
				R.id.reserved_upto, R.id.boarding_point, R.id.reservation_class, R.id.chart_status };
		String[] values = { "12951", "MUMBAI RAJDHANI", "2026-12-24", "BCT", "NDLS", "NZM", "BVI", "3A",
				"CHART NOT PREPARED" };
		// fields and values pair up by index, for example train_number must read 12951 and
		// chart_status must read CHART NOT PREPARED.
		for (int i = 0; i < fields.length; i++) {
			assertEquals(values[i], ((TextView) query.findViewById(fields[i])).getText().toString());
		}
		TableLayout passengers = (TableLayout) query.findViewById(R.id.passenger_table);
		assertEquals(2, passengers.getChildCount());
		assertEquals("Passenger 2 B2,44 RAC 3", shadowOf(passengers.getChildAt(1)).innerText());
	}

	@Test
	public void unknownPNRsAndIncompleteBookingsShowTheError() throws Exception {
		HttpsServer pnrServer = startServer("pnr-service.example", "src/test/resources/lacking.properties", null);
		// Each PNR, the empty one included, is also the assertion message, so a failure names its
		// case.
		for (String pnr : new String[] { "4512367890", "", "1111111111" }) {
			PNRQueryActivity query = statusOf(pnr);
			assertEquals(pnr, View.GONE, query.findViewById(R.id.fetchingPNRStatus).getVisibility());
			assertEquals(pnr, View.VISIBLE, query.findViewById(R.id.errorMSG).getVisibility());
			assertEquals(pnr, View.GONE, query.findViewById(R.id.resultTable).getVisibility());
		}
		pnrServer.stop(0);
	}
}
