/*
 * Plays the phone's part for the whole app and prints what it would show instead of asserting. It
 * places two widgets and starts the update service the provider asked for. After waiting for the
 * first digits, it prints each widget's digit images, background and date line as resource entry
 * names. It then taps the first widget, opens the settings screen from that tap's intent and
 * prints the screen. It can apply new spinner positions from system properties, wait for a further
 * update and print again, and finally prints the intent the store link starts. `app` and `widgets`
 * are set at the start of `start` and are read by the print helpers, so those helpers only work
 * after that point.
 */
package org.quamelor.simpleclock;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

/**
 * The start: plays the phone's part for the app under Robolectric and prints what a phone would show.
 * Run with: mvn -q test -Dtest=PhoneStart [-Dskin=N] [-Dmode=N]
 */
@RunWith(RobolectricTestRunner.class)
public class PhoneStart {
	private Application app;
	private ShadowAppWidgetManager widgets;

	@Test
	public void start() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// Robolectric's clock starts in 1970; a phone shows today.
		SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
		// The launcher places two clocks, which sends the update to SimpleClock.onUpdate.
		widgets = shadowOf(AppWidgetManager.getInstance(app));
		// Returns the two new ids in placement order; index 0 is tapped later and both are
		// printed.
		int[] ids = widgets.createWidgets(SimpleClock.class, R.layout.widget, 2);
		// Android starts the service that SimpleClock asked for.
		Robolectric.buildService(UpdateWidgetService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
		// Polls every 50 ms until the minute-units image has a drawable, giving up after 5 seconds
		// of real time; printing goes ahead either way.
		long deadline = System.currentTimeMillis() + 5000;
		while (((ImageView) widgets.getViewFor(ids[1]).findViewById(R.id.zegar_m)).getDrawable() == null && System.currentTimeMillis() < deadline) {
			Thread.sleep(50);
		}
		print(ids);
		// A tap on the clock fires the PendingIntent that SimpleClock set.
		widgets.getViewFor(ids[0]).performClick();
		Intent open = shadowOf(app).getNextStartedActivity();
		// Building the activity from the tap's intent gives it whatever the widget put into that
		// intent.
		CurrentBigData screen = Robolectric.buildActivity(CurrentBigData.class, open).setup().get();
		Spinner skin = (Spinner) screen.findViewById(R.id.clockSkin);
		Spinner mode = (Spinner) screen.findViewById(R.id.clockModes);
		System.out.println("settings screen: " + ((TextView) screen.findViewById(R.id.currentDataView)).getText() + " "
				+ ((TextView) screen.findViewById(R.id.currentDataViewData)).getText() + ", skin \"" + skin.getSelectedItem()
				+ "\", mode \"" + mode.getSelectedItem() + "\"");
		// Spinner positions from `-Dskin=N` and `-Dmode=N`; a value that is not a whole number
		// makes `parseInt` throw and ends the run.
		String newSkin = System.getProperty("skin");
		String newMode = System.getProperty("mode");
		if (newSkin != null || newMode != null) {
			if (newSkin != null) {
				skin.setSelection(Integer.parseInt(newSkin));
			}
			if (newMode != null) {
				mode.setSelection(Integer.parseInt(newMode));
			}
			// Runs the selection callbacks so the new skin and mode are stored before the
			// service's next update reads them.
			shadowOf(Looper.getMainLooper()).idle();
			System.out.println("chosen: skin \"" + skin.getSelectedItem() + "\", mode \"" + mode.getSelectedItem() + "\"; next tick:");
			// Waits 10.5 seconds of real time, as the "next tick" text says, so the widgets are
			// redrawn with the new choice before printing.
			Thread.sleep(10500);
			print(ids);
		}
		LinearLayout content = (LinearLayout) screen.findViewById(R.id.contentLayout);
		content.getChildAt(content.getChildCount() - 1).performClick();
		Intent store = shadowOf(screen).getNextStartedActivity();
		System.out.println("more apps opens: " + store.getAction() + " " + store.getData());
	}

	private void print(int[] ids) {
		for (int id : ids) {
			View widget = widgets.getViewFor(id);
			// Prints a line such as "widget 1: cd1 cd5 : cd0 cd7, background clockbg, date line
			// ...".
			System.out.println("widget " + id + ": " + image(widget, R.id.zegar_hh) + " " + image(widget, R.id.zegar_h) + " : "
					+ image(widget, R.id.zegar_mm) + " " + image(widget, R.id.zegar_m) + ", background "
					+ name(shadowOf(widget.getBackground()).getCreatedFromResId()) + ", date line \"" + text(id, R.id.dataview) + "\"");
		}
	}

	private String image(View widget, int view) {
		// `getCreatedFromResId` gives the id of the resource the drawable was loaded from; `name`
		// turns it into the entry name the line prints.
		return name(shadowOf(((ImageView) widget.findViewById(view)).getDrawable()).getCreatedFromResId());
	}

	private String name(int resource) {
		return app.getResources().getResourceEntryName(resource);
	}

	private String text(int id, int view) {
		return ((TextView) widgets.getViewFor(id).findViewById(view)).getText().toString();
	}
}
