/*
 * Covers reminders, their notifications, the problem report, the ad banner and the crash report
 * setup. A reminder starts at a hot tab tile, goes through its detail screen's remind button into
 * mscReminder, where turns of the day wheel pick how long before the start the alarm rings.
 * Continue then schedules the alarm through AlarmManager. fire sends the alarm's PendingIntent and
 * expects exactly one notification, so every newer notification has to replace the earlier one.
 * The banner tests join its fetch thread before reading the drawable.
 */
package ai.mobile.txrMusicGuide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import ai.mobile.txrMusicGuide.dataProcessing.Event;
import ai.mobile.txrMusicGuide.dataProcessing.Promo;

import com.torlavo.openx.widget.OpenXWidget;

import org.acra.ACRA;
import org.acra.ACRAConfiguration;
import org.acra.ReportingInteractionMode;
import org.acra.sender.EmailIntentSender;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Calendar;
import java.util.List;
import java.util.regex.Pattern;

/** Reminders and their notification, the problem report, the ad banner and crash reports. */
public class ReminderReportAdTest extends AppTestBase {

	/** The reminder screen as a hot tile's detail screen opens it with its reminder button. */
	private mscReminder reminder(int row, int tile) {
		// Each step starts the screen the previous one asked for. An intent without an "event"
		// extra is opened as a promo.
		Activity hot = start(mscTabHot.class, null);
		((LinearLayout) hot.findViewById(row)).getChildAt(tile).performClick();
		Intent item = next(hot);
		Activity view = item.hasExtra("event") ? start(mscViewEvent.class, item) : start(mscViewPromo.class, item);
		((View) view.findViewById(R.id.label_btnRemind).getParent()).performClick();
		return start(mscReminder.class, next(view));
	}

	/** Presses the layout's Continue button, the last view beside the given one, and checks that the screen closes. */
	private static void pressContinue(Activity a, int beside) {
		// Continue is found by position, so it must stay the last child of the layout that holds
		// the given view.
		ViewGroup g = (ViewGroup) a.findViewById(beside).getParent();
		g.getChildAt(g.getChildCount() - 1).performClick();
		assertTrue(a.isFinishing());
	}

	/** Turns the wheel the given number of times, presses Continue and answers the alarm set. */
	private ScheduledAlarm schedule(mscReminder r, int turns) {
		// Each click advances the lead time one step: zero turns give 15 minutes, one turn 30 and
		// two turns 60, as the tests below show.
		for (int i = 0; i < turns; i++) r.findViewById(R.id.day).performClick();
		pressContinue(r, R.id.day);
		// The alarm is read back from the AlarmManager shadow rather than from the screen.
		return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
	}

	/** The start less the given minutes, in whole seconds: the app reads the clock twice, some ms apart. */
	private static long second(int y, int mo, int d, int h, int mi, int less) {
		Calendar c = Calendar.getInstance();
		// Calendar months count from 0, hence mo - 1. A negative minute rolls back leniently, so
		// 21:30 less 60 becomes minute -30, which is 20:30.
		c.set(y, mo - 1, d, h, mi - less, 0);
		// set leaves the current milliseconds in place, and dividing by 1000 drops them along with
		// the gap between the app's two clock reads.
		return c.getTimeInMillis() / 1000;
	}

	private Notification fire(ScheduledAlarm alarm) throws Exception {
		// The alarm's intent targets mscAlarmReceiver, and finishLoads lets the resulting
		// notification be posted before the count.
		alarm.operation.send();
		finishLoads();
		List<Notification> all = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
		assertEquals(1, all.size());
		return all.get(0);
	}

	@Test
	public void reminderForAnEventSchedulesAnAlarmAtTheStartLessTheChosenMinutes() {
		mscReminder r = reminder(R.id.scrollHotEvents2, 0);
		// The title goes on the first line, and the venue, date and time on the second.
		assertEquals("Акустичен концерт\nКасетата - 10.04.2027 - 20:30", text(r.getWindow().getDecorView(), R.id.txReminder));
		ScheduledAlarm alarm = schedule(r, 1);
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
		// 20:30 on 10 April 2027 less 30 minutes gives 20:00, compared in whole seconds.
		assertEquals(second(2027, 4, 10, 20, 30, 30), alarm.triggerAtTime / 1000);
		assertEquals(mscAlarmReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
		assertEquals("Ще ви бъде напомнено за Акустичен концерт в 20:30ч., 30 минути преди да започне.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theAlarmPostsANotificationThatOpensTheEvent() throws Exception {
		Notification n = fire(schedule(reminder(R.id.scrollHotEvents2, 0), 0));
		assertEquals("Акустичен концерт", shadowOf(n).getContentTitle());
		// Zero turns give the 15-minute lead, which the notification text repeats.
		assertEquals("Ще започне след 15 мин. в Касетата", shadowOf(n).getContentText());
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(mscViewEvent.class.getName(), open.getComponent().getClassName());
		// The notification reopens the event carried as a serialized Event with id 108.
		assertEquals("108", ((Event) open.getSerializableExtra("event")).getEventID());
	}

	@Test
	public void aPromoReminderTakesItsTimeFromTheDateAndItsNotificationOpensThePromo() throws Exception {
		mscReminder r = reminder(R.id.scrollHotPromo2, 1);
		assertEquals("Студентска вечер\nСтудио 5 - 09.10.2027 - 21:30", text(r.getWindow().getDecorView(), R.id.txReminder));
		ScheduledAlarm alarm = schedule(r, 2);
		// 21:30 on 9 October 2027 less 60 minutes rolls back to 20:30.
		assertEquals(second(2027, 10, 9, 21, 30, 60), alarm.triggerAtTime / 1000);
		Notification n = fire(alarm);
		assertEquals("Ще започне след 60 мин. в Студио 5", shadowOf(n).getContentText());
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(mscViewPromo.class.getName(), open.getComponent().getClassName());
		assertEquals("Студентска вечер", ((Promo) open.getSerializableExtra("promo")).getPromoName());
	}

	@Test
	public void aNewerReminderReplacesAPendingOneAndAnUnopenedNotificationsEvent() throws Exception {
		schedule(reminder(R.id.scrollHotEvents2, 0), 0); // still pending
		// The pending Акустичен концерт alarm is never fired; only the newer House Sessions alarm
		// produces a notification.
		Notification n = fire(schedule(reminder(R.id.scrollHotEvents1, 0), 0));
		assertEquals("House Sessions", shadowOf(n).getContentTitle());
		// The House Sessions notification is left unopened, and the new one replaces it, so
		// exactly one notification remains and it opens event 108.
		n = fire(schedule(reminder(R.id.scrollHotEvents2, 0), 0)); // the first notification was not opened
		assertEquals("Акустичен концерт", shadowOf(n).getContentTitle());
		assertEquals("108", ((Event) shadowOf(n.contentIntent).getSavedIntent().getSerializableExtra("event")).getEventID());
	}

	@Test
	public void problemReportGoesToAMailChooserWithTheDeviceDetails() {
		// the menus open it with a plain intent
		mscReport report = start(mscReport.class, new Intent(app, mscReport.class));
		((EditText) report.findViewById(R.id.txMailText)).setText("Картата не се зарежда");
		// Continue wraps the mail intent in a chooser and closes the screen.
		pressContinue(report, R.id.txMailText);
		Intent chooser = next(report);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("crash-reports@app.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		String body = mail.getStringExtra(Intent.EXTRA_TEXT);
		// The body holds the typed text, then the version, device model, OS release and screen
		// resolution as width x height. The resolution is matched by pattern because it depends on
		// the emulated screen.
		assertTrue(body, body.matches(Pattern.quote("Картата не се зарежда\n\n Версия: 1.0\n Устройство: " + Build.MODEL
				+ "\n OS Версия: " + Build.VERSION.RELEASE + "\n Резолюция: ") + "[1-9][0-9]*x[1-9][0-9]*"));

		// With activity checks on and no mail app resolvable, the report shows a toast instead of
		// a chooser.
		shadowOf((Application) app).checkActivities(true); // no mail app
		report = start(mscReport.class, null);
		pressContinue(report, R.id.txMailText);
		assertEquals("Не са намерени мейл програми", ShadowToast.getTextOfLatestToast());
	}

	/** Waits for the banner's fetch, then delivers what it posted. */
	private static void fetched(OpenXWidget ad) throws Exception {
		((Thread) ReflectionHelpers.getField(ad, "updaterThread")).join();
		// Joining first makes sure the fetch has posted its result, so finishLoads does not run
		// before that result exists.
		finishLoads();
	}

	@Test
	public void adBannerFromItsLayoutAttributesShowsTheBannerAndOpensItsClickPage() throws Exception {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		// zoneId and host come from layout attributes here, instead of the setters used in the
		// next test.
		OpenXWidget ad = new OpenXWidget(a, Robolectric.buildAttributeSet().addAttribute(R.attr.zoneId, "1")
				.addAttribute(R.attr.host, "localhost:" + server.getPort()).build());
		ad.performClick();
		// A tap before the banner has loaded starts nothing.
		assertNull(next(a));
		fetched(ad);
		assertNotNull(ad.getDrawable());
		ad.performClick();
		String url = next(a).getDataString();
		// cb is one to six hex digits, and the \1 backreference requires n to repeat that same
		// value after "ad".
		assertTrue(url, url.matches("http://localhost:" + server.getPort() + "/afr\\.php\\?zoneid=1&cb=([0-9a-f]{1,6})&n=ad\\1"));
	}

	@Test
	public void adBannerWhoseFetchFailsStaysEmptyAndIgnoresTaps() throws Exception {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		OpenXWidget ad = new OpenXWidget(a);
		ad.setServer("localhost:" + server.getPort());
		// With this zone the fetch fails and no drawable is set.
		ad.setZoneId(9);
		fetched(ad);
		assertNull(ad.getDrawable());
		ad.performClick();
		// With no drawable the banner ignores taps, just as it does before loading.
		assertNull(next(a));
	}

	@Test
	public void crashReportsAreSetUpForADialogAndSentByEmail() {
		ACRAConfiguration c = ACRA.getConfig();
		assertEquals(ReportingInteractionMode.DIALOG, c.mode());
		assertEquals(R.string.crash_dialog_text, c.resDialogText());
		assertEquals(R.string.crash_dialog_title, c.resDialogTitle());
		assertEquals(R.string.crash_toast_text, c.resToastText());
		assertEquals(app.getString(R.string.crash_mail), c.mailTo());
		// The reporter's private sender list is read by reflection; it must hold one sender only,
		// the e-mail intent sender.
		List<?> senders = ReflectionHelpers.getField(ACRA.getErrorReporter(), "mReportSenders");
		assertEquals(1, senders.size());
		assertTrue(senders.get(0) instanceof EmailIntentSender);
	}
}
