/*
 * Checks crash reporting under Robolectric. An exception handed to ACRA must open
 * CrashReportDialog with the app's title and text. Failed PNR lookups must send silent reports
 * with a Basic login to PNRServer, which keeps each report as a file. Background work is polled
 * for through waitAWhile.
 */
package pnr.status;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.util.Base64;
import android.view.View;

import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;

import org.acra.ACRA;
import org.acra.CrashReportDialog;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** ACRA binds the first application of the JVM, so the dialog test, which looks at it, runs first. */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CrashReportTest {
	@Test
	public void a_crashOpensTheReportDialog() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// The dialog's start intent may come only after ACRA's own work, so it is polled for, for
		// up to 200 rounds.
		ACRA.getErrorReporter().handleException(new RuntimeException("crash"));
		Intent dialog = null;
		for (int i = 0; i < 200 && dialog == null; i++) {
			waitAWhile();
			dialog = shadowOf(app).getNextStartedActivity();
		}
		assertEquals(CrashReportDialog.class.getName(), dialog.getComponent().getClassName());

		// Building the activity from the captured intent makes it show the AlertDialog that is
		// read back next.
		Robolectric.buildActivity(CrashReportDialog.class, dialog).setup();
		AlertDialog shown = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(app.getString(R.string.crash_dialog_title), shadowOf(shown).getTitle());
		String text = shadowOf(shadowOf(shown).getView()).innerText();
		assertTrue(text, text.contains(app.getString(R.string.crash_dialog_text)));
	}

	@Test
	public void b_noAnswerAndIncompleteBookingAreReportedSilentlyWithTheLogin() throws Exception {
		Path reports = Files.createTempDirectory("reports");
		// No PNR server is running yet, so this lookup gets no answer, shows the error and must
		// yield one report.
		HttpsServer reportServer = PNRStatusTest.startServer("crash-reports.example", "stubs/bookings.properties", reports);
		PNRQueryActivity query = PNRStatusTest.statusOf("4512367890");
		assertEquals(View.GONE, query.findViewById(R.id.fetchingPNRStatus).getVisibility());
		assertEquals(View.VISIBLE, query.findViewById(R.id.errorMSG).getVisibility());
		awaitReports(reports, 1);

		HttpsServer pnrServer = PNRStatusTest.startServer("pnr-service.example", "src/test/resources/lacking.properties", null);
		PNRStatusTest.statusOf("1111111111");
		// PNRServer puts the Authorization header on the first line of each report file, and
		// NO_WRAP keeps the encoded login on that one line.
		String login = "Authorization: Basic "
				+ Base64.encodeToString("report-user:<REPORT_PASSWORD>".getBytes(), Base64.NO_WRAP);
		for (File report : awaitReports(reports, 2)) {
			String text = new String(Files.readAllBytes(report.toPath()));
			assertTrue(text, text.startsWith(login + "\n") && text.contains("IS_SILENT=true"));
		}
		pnrServer.stop(0);
		reportServer.stop(0);
	}

	private static void waitAWhile() throws InterruptedException {
		// Runs the main-looper tasks due within 100 ms, then sleeps 50 ms of real time so other
		// threads can progress.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		Thread.sleep(50);
	}

	private static File[] awaitReports(Path folder, int count) throws InterruptedException {
		// Waits for at least count files, then asserts exactly count, so an extra report also
		// fails the test.
		for (int i = 0; i < 200 && folder.toFile().list().length < count; i++) {
			waitAWhile();
		}
		assertEquals(count, folder.toFile().list().length);
		return folder.toFile().listFiles();
	}
}
