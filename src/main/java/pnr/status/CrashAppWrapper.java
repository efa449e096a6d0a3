/*
 * Starts ACRA crash reporting when the application process is created. The annotation configures
 * it to show a dialog with the given strings and post reports to a remote form endpoint using
 * basic authentication.
 */
package pnr.status;

import android.app.Application;

import org.acra.ACRA;
import org.acra.ReportingInteractionMode;
import org.acra.annotation.ReportsCrashes;

@ReportsCrashes(
		mode = ReportingInteractionMode.DIALOG, 
		formKey = "", 
		formUri= "https://crash-reports.example/acrareport", 
		formUriBasicAuthLogin = "report-user", 
		formUriBasicAuthPassword = "<REPORT_PASSWORD>", 
		resToastText = R.string.crash_toast_text, 
		resDialogText = R.string.crash_dialog_text,
		resDialogIcon = android.R.drawable.ic_dialog_info,
		resDialogCommentPrompt = R.string.crash_dialog_comment_prompt,
		resDialogTitle = R.string.crash_dialog_title,
		resDialogOkToast = R.string.crash_dialog_ok_toast
		)
public class CrashAppWrapper extends Application {
	@Override
	public void onCreate() {
		super.onCreate();
		try {
			// ACRA.init reads the class annotation. An IllegalStateException is swallowed, so the
			// app still starts, just without crash reporting.
			ACRA.init(this);
		} catch (IllegalStateException e) {
			// Initialization failure is ignored.
		}
	}
}
