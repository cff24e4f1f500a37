/*
 * Checks the settings screen under Robolectric. It shows today's weekday and date, puts an ad
 * banner first in its ads layout, and opens a store search from its last content entry. It also
 * loads the saved clock skin and mode into two spinners and writes a new choice back to
 * preferences. The `settings` field opens the same preferences file the activity uses, so a test
 * can seed a value before the screen is built and read back what the screen stored.
 */
package org.quamelor.simpleclock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import com.google.ads.AdView;
import java.text.SimpleDateFormat;
import java.util.Date;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CurrentBigDataTest {
	private final SharedPreferences settings = RuntimeEnvironment.getApplication().getSharedPreferences(CurrentBigData.PREFS_NAME, Context.MODE_PRIVATE);

	@Test
	public void opensWithTodayAndTheAdBanner() {
		// Moves the emulated clock to real time so the screen's date and `today` below describe
		// the same day.
		SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
		Date today = new Date();
		CurrentBigData screen = Robolectric.buildActivity(CurrentBigData.class).setup().get();
		// Full weekday name in upper case, e.g. "WEDNESDAY", in the default locale.
		assertEquals(new SimpleDateFormat("EEEE").format(today).toUpperCase(), text(screen, R.id.currentDataView));
		// Day, month and four-digit year separated by dots, e.g. "16.12.2026".
		assertEquals(new SimpleDateFormat("dd.MM.yyyy").format(today), text(screen, R.id.currentDataViewData));
		// The banner must be the first child of this layout, not just somewhere on screen.
		assertTrue(((LinearLayout) screen.findViewById(R.id.adsWeatherLayout)).getChildAt(0) instanceof AdView);
	}

	@Test
	public void theSkinSpinnerShowsAndStoresTheClockModel() {
		// Seeded before `choose` builds the activity, so the spinner must restore position 7 while
		// it is being set up.
		settings.edit().putInt("clock_model", 7).commit();
		// The default of -1 tells a missing key apart from a stored position.
		assertEquals(2, choose(R.id.clockSkin, 7, 2).getInt("clock_model", -1));
	}

	@Test
	public void theModeSpinnerShowsAndStoresTheClockMode() {
		settings.edit().putInt("clock_mode", 3).commit();
		assertEquals(1, choose(R.id.clockModes, 3, 1).getInt("clock_mode", -1));
	}

	@Test
	public void moreAppsOpensTheStoreSearch() {
		CurrentBigData screen = Robolectric.buildActivity(CurrentBigData.class).setup().get();
		LinearLayout content = (LinearLayout) screen.findViewById(R.id.contentLayout);
		// The store link is taken to be the last child of `contentLayout`, so adding a view after
		// it changes what this clicks.
		content.getChildAt(content.getChildCount() - 1).performClick();
		// The shadow records the started intent instead of launching anything, so it can be
		// inspected here.
		Intent store = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals(Uri.parse("market://search?q=pub:Example+Studio"), store.getData());
	}

	/** Opens the screen, checks that the spinner shows the saved position, then selects another as a tap would. */
	private SharedPreferences choose(int spinnerId, int saved, int position) {
		Spinner spinner = (Spinner) Robolectric.buildActivity(CurrentBigData.class).setup().get().findViewById(spinnerId);
		assertEquals(saved, spinner.getSelectedItemPosition());
		// `setSelection` alone does not store anything; the screen's selection listener does that
		// once its callback runs.
		spinner.setSelection(position);
		// Runs the pending main-looper work, so the listener has written the new position before
		// `settings` is returned.
		shadowOf(Looper.getMainLooper()).idle();
		return settings;
	}

	private String text(CurrentBigData screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}
}
