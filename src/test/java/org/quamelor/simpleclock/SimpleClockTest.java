/*
 * Tests the widget provider and the update service together. Most cases fix the emulated clock and
 * save a skin and mode in preferences. They then place a widget and start the service with the
 * intent the provider sent. After polling until the digits are drawn, they read the widget back as
 * the resource entry names of its four digit images and background, plus its date text. Other
 * cases check the tap target, the ids the service receives, a widget placed while the service
 * runs, a view rebuilt from the last update, and a restart with a null intent.
 */
package org.quamelor.simpleclock;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

@RunWith(RobolectricTestRunner.class)
public class SimpleClockTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));

	@Test
	public void placingWidgetsSetsTheirTapAndStartsTheServiceForAll() {
		// Placing two widgets at once must start the service a single time with every id in
		// `EXTRA_APPWIDGET_IDS`, in the same order.
		int[] ids = widgets.createWidgets(SimpleClock.class, R.layout.widget, 2);
		Intent service = shadowOf(app).getNextStartedService();
		assertEquals(new ComponentName(app, UpdateWidgetService.class), service.getComponent());
		assertArrayEquals(ids, service.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS));
		for (int id : ids) {
			// Each widget, not only the first, must carry a click that opens `CurrentBigData`.
			widgets.getViewFor(id).performClick();
			assertEquals(new ComponentName(app, CurrentBigData.class), shadowOf(app).getNextStartedActivity().getComponent());
		}
	}

	@Test
	public void aTickShowsTheTimeInTheSavedSkin() throws Exception {
		// 15:07 with skin 5 and mode 0 gives 24-hour digits 1, 5, 0, 7 drawn from the "pold"
		// images on the clock background.
		View widget = tick(15, 7, 5, 0);
		assertEquals("pold1 pold5 pold0 pold7 clockbg", digitsAndBackground(widget));
		// Short weekday in upper case, e.g. "WED", followed by the date.
		String weekday = new SimpleDateFormat("E").format(new Date()).toUpperCase();
		assertEquals(weekday + " 16.12.2026", date(widget));
	}

	@Test
	public void twelveHourModesTurnFifteenIntoThreeAndKeepTwelve() throws Exception {
		// Mode 3 at 12:34 keeps the hour as 12, giving digits 1, 2, 3, 4 on `nullbg`.
		assertEquals("cd1 cd2 cd3 cd4 nullbg", digitsAndBackground(tick(12, 34, 0, 3)));
		// Mode 1 at 15:07 turns the hour into 3 with a leading zero, giving 0, 3, 0, 7 on
		// `clockbg`.
		assertEquals("cd0 cd3 cd0 cd7 clockbg", digitsAndBackground(tick(15, 7, 0, 1)));
	}

	@Test
	public void modesTwoAndThreeShowNullbgAndNoDate() throws Exception {
		View widget = tick(15, 7, 0, 2);
		assertEquals("cd1 cd5 cd0 cd7 nullbg", digitsAndBackground(widget));
		// An empty date line, not a missing view: `date` would fail if the text view were absent.
		assertEquals("", date(widget));
	}

	@Test
	public void withNothingSavedTheClockUsesSkinZeroAndModeZero() throws Exception {
		SystemClock.setCurrentTimeMillis(new GregorianCalendar(2026, Calendar.DECEMBER, 16, 15, 7).getTimeInMillis());
		// No preferences saved: skin 0 gives the "cd" images and mode 0 gives the 24-hour clock on
		// `clockbg`.
		assertEquals("cd1 cd5 cd0 cd7 clockbg", digitsAndBackground(start()));
	}

	@Test
	public void aWidgetPlacedAfterTheServiceStartedGetsTheTime() throws Exception {
		View first = start();
		// The service is already running, so this widget only gets drawn if the service picks up
		// ids added after it started.
		int later = widgets.createWidget(SimpleClock.class, R.layout.widget);
		// Allows up to 15 seconds of real time, polling every 100 ms, for the late widget's date
		// line to become non-empty.
		long deadline = System.currentTimeMillis() + 15000;
		while (date(widgets.getViewFor(later)).isEmpty() && System.currentTimeMillis() < deadline) {
			Thread.sleep(100);
		}
		assertEquals(date(first), date(widgets.getViewFor(later)));
	}

	@Test
	public void theTapStillOpensTheSettingsWhenTheLauncherRebuildsTheWidgetAfterATick() throws Exception {
		start();
		int id = AppWidgetManager.getInstance(app).getAppWidgetIds(new ComponentName(app, SimpleClock.class))[0];
		// Rebuilds the view from the latest update the widget received, so the click below only
		// works if that later update still carries the tap intent.
		widgets.reconstructWidgetViewAsIfPhoneWasRotated(id);
		widgets.getViewFor(id).performClick();
		assertEquals(new ComponentName(app, CurrentBigData.class), shadowOf(app).getNextStartedActivity().getComponent());
	}

	@Test
	public void aStickyRestartWithNoIntentKeepsTheClockRunning() throws Exception {
		SystemClock.setCurrentTimeMillis(new GregorianCalendar(2026, Calendar.DECEMBER, 16, 15, 7).getTimeInMillis());
		int id = widgets.createWidget(SimpleClock.class, R.layout.widget);
		// A null intent is what a sticky service gets on restart; the service must then find the
		// widgets itself, with no ids passed in.
		Robolectric.buildService(UpdateWidgetService.class).create().get().onStartCommand(null, 0, 1);
		assertEquals("cd1 cd5 cd0 cd7 clockbg", digitsAndBackground(drawn(id)));
	}

	/** Saves skin and mode, sets the clock and places a widget, then returns it after the first tick. */
	private View tick(int hour, int minute, int skin, int mode) throws Exception {
		SystemClock.setCurrentTimeMillis(new GregorianCalendar(2026, Calendar.DECEMBER, 16, hour, minute).getTimeInMillis());
		// Both keys are saved with `commit`, so they are in place before the service reads them in
		// `start`.
		app.getSharedPreferences(CurrentBigData.PREFS_NAME, Context.MODE_PRIVATE).edit().putInt("clock_model", skin).putInt("clock_mode", mode).commit();
		return start();
	}

	private View start() throws Exception {
		int id = widgets.createWidget(SimpleClock.class, R.layout.widget);
		// Starts the service with the intent the provider just requested; flags 0 and start id 1
		// match a first normal start.
		Robolectric.buildService(UpdateWidgetService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
		return drawn(id);
	}

	/** Waits for the first tick's last digit on the widget. */
	private View drawn(int id) throws Exception {
		ImageView minutes = (ImageView) widgets.getViewFor(id).findViewById(R.id.zegar_m);
		long deadline = System.currentTimeMillis() + 5000;
		// Polls every 20 ms for up to 5 seconds; the view is returned even if the deadline passes
		// first.
		while (minutes.getDrawable() == null && System.currentTimeMillis() < deadline) {
			Thread.sleep(20);
		}
		return widgets.getViewFor(id);
	}

	private String digitsAndBackground(View widget) {
		return name(widget, R.id.zegar_hh) + " " + name(widget, R.id.zegar_h) + " " + name(widget, R.id.zegar_mm) + " "
				+ name(widget, R.id.zegar_m) + " " + app.getResources().getResourceEntryName(shadowOf(widget.getBackground()).getCreatedFromResId());
	}

	private String name(View widget, int view) {
		// Turns the digit image back into the entry name of the drawable resource it was created
		// from, e.g. "cd7".
		return app.getResources().getResourceEntryName(shadowOf(((ImageView) widget.findViewById(view)).getDrawable()).getCreatedFromResId());
	}

	private String date(View widget) {
		return ((TextView) widget.findViewById(R.id.dataview)).getText().toString();
	}
}
