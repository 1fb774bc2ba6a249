/*
 * Sets up process-wide services when the application starts: ACRA crash reporting, which shows a
 * dialog and then hands each report to an email intent, and the shared ImageLoader singleton with
 * its thread, cache and timeout settings.
 */
package ai.mobile.txrMusicGuide;

import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import org.acra.ACRA;
import org.acra.ReportingInteractionMode;
import org.acra.annotation.ReportsCrashes;
import org.acra.sender.EmailIntentSender;

@ReportsCrashes(formKey = "",
		mailTo = "crash-reports@app.example",
		mode = ReportingInteractionMode.DIALOG,
		resDialogText = R.string.crash_dialog_text,
		resDialogIcon = android.R.drawable.ic_dialog_info,
		resDialogTitle = R.string.crash_dialog_title,
		resDialogCommentPrompt = R.string.crash_dialog_comment_prompt,
		resDialogOkToast = R.string.crash_dialog_ok_toast,
		resToastText = R.string.crash_toast_text)

public class MainApplication extends Application {

	@Override
	public void onCreate() {
		// Called before super.onCreate so that ACRA is already active for the rest of startup.
		ACRA.init(this);
		super.onCreate();
		// Replaces the default report sender, so reports are sent through an email intent to the
		// mailTo address in the annotation.
		EmailIntentSender mailSender = new EmailIntentSender(getBaseContext());
		ACRA.getErrorReporter().setReportSender(mailSender );
		
		
		// Create global configuration and initialize ImageLoader with this configuration
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
		.threadPoolSize(15)
		.threadPriority(Thread.MIN_PRIORITY)
		.memoryCacheSize(10000000)
		.discCacheSize(50000000)
		.imageDownloader(new BaseImageDownloader(getApplicationContext(), BaseImageDownloader.DEFAULT_HTTP_CONNECT_TIMEOUT, 5000))
		.denyCacheImageMultipleSizesInMemory()
		.build();
		// Initialises the ImageLoader singleton with 15 download threads at minimum priority, a
		// 10,000,000-byte memory cache, a 50,000,000-byte disc cache, a 5000 ms read timeout with
		// the default connect timeout, and only one size of each image in memory; it runs here so
		// the loader is configured before any screen uses it.
		ImageLoader.getInstance().init(config);
	}

}
