/*
 * Keeps home-screen clock widgets showing the current time while the service runs. The first start
 * schedules one repeating timer task on the service's Timer, and the timers_started flag stops
 * later starts from adding another. Every 10 seconds the task reads the clock and the saved
 * settings and builds a single RemoteViews with four digit images, a background and a date line.
 * It then pushes that view to the placed SimpleClock widgets. The setting clock_model picks the
 * digit image set, clock_mode picks 12- or 24-hour time and whether the background and date show,
 * and onDestroy cancels the timer.
 */
package org.quamelor.simpleclock;

import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.text.format.Time;
import android.util.Log;
import android.widget.RemoteViews;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class UpdateWidgetService extends Service
{
	/**
	 * Tag for every Log.d call in the task.
	 */
	private final static String LOG = "org.quamelor.simpleclock";
	/**
	 * Set to true after the first scheduling, so later onStart calls on this instance add no
	 * second task.
	 */
	public boolean timers_started;
	/**
	 * Made in the constructor and owned by this service; onDestroy cancels it, and a cancelled
	 * Timer throws if asked to schedule again.
	 */
	public Timer clock_timer;
	/**
	 * Set in onStart to the application context and handed to the task for resources, the package
	 * name and the widget manager.
	 */
	public Context con;
	public UpdateWidgetService()
	{
		this.timers_started = false;
		this.clock_timer = new Timer();
	}
	@Override
	public void onStart(Intent intent, int startId)
	{
		// A sticky restart after the system killed the service delivers no intent; each tick reads
		// the ids itself.
		int[] allWidgetIds = intent == null ? new int[0] : intent.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS);
		// The task runs on the Timer's own thread and uses only the context it was given, never
		// the onStart arguments.
		con = getApplicationContext();
		if (!timers_started)
		{
			// Runs first after 100 ms and then every 10 s. Each tick reads the ids of all placed
			// widgets, so a widget placed after the first start gets the time too.
			clock_timer.scheduleAtFixedRate(new AktualizacjaZegara(con,allWidgetIds), 100, 10000);
			timers_started = true;
		}
	}
	@Override
	public void onDestroy()
	{
		// The timer's thread would otherwise keep running and hold this service.
		clock_timer.cancel();
		super.onDestroy();
	}
	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}
	/**
	 * Runs on the timer thread; each run computes everything from the current time and settings,
	 * so no state carries over between ticks.
	 */
	private class AktualizacjaZegara extends TimerTask
	{
		/**
		 * hh and h are the tens and ones digits of the hour, and mm and m those of the minute; run
		 * overwrites all four on each tick.
		 */
		private int hh = 0;
		private int h = 0;
		private int mm = 0;
		private int m = 0;
		String uid = "";
		private Context con;
		/**
		 * run replaces this with a fresh ids query before using it, so the array given to the
		 * constructor never decides which widgets get updated.
		 */
		public int[] allWidgetIds;
		public RemoteViews rw;
		public ComponentName thisW;
		
		public AktualizacjaZegara(Context context, int[] allwidgetids)
		{
			this.con = context;
			allWidgetIds = allwidgetids;
		}
		
		
		/**
		 * theme 0 to 11 picks one of twelve drawable sets and digit 0 to 9 picks the image within
		 * it, so returnResource(7, 2) gives R.drawable.pd7. Any other digit or theme falls through
		 * every branch and returns 0.
		 */
		public int returnResource(int digit, int theme)
		{
			if (theme == 0)
			{
				switch (digit)
				{
					case 0:	return R.drawable.cd0;
					case 1:	return R.drawable.cd1;
					case 2:	return R.drawable.cd2;
					case 3:	return R.drawable.cd3;
					case 4:	return R.drawable.cd4;
					case 5:	return R.drawable.cd5;
					case 6:	return R.drawable.cd6;
					case 7:	return R.drawable.cd7;
					case 8:	return R.drawable.cd8;
					case 9:	return R.drawable.cd9;
				}
			}
			if (theme == 1)
			{
				switch (digit)
				{
					case 0: return R.drawable.md0;
					case 1: return R.drawable.md1;
					case 2: return R.drawable.md2;
					case 3: return R.drawable.md3;
					case 4: return R.drawable.md4;
					case 5: return R.drawable.md5;
					case 6: return R.drawable.md6;
					case 7: return R.drawable.md7;
					case 8: return R.drawable.md8;
					case 9: return R.drawable.md9;
				}
			}
			if (theme == 2)
			{
				switch (digit)
				{
					case 0: return R.drawable.pd0;
					case 1: return R.drawable.pd1;
					case 2: return R.drawable.pd2;
					case 3: return R.drawable.pd3;
					case 4: return R.drawable.pd4;
					case 5: return R.drawable.pd5;
					case 6: return R.drawable.pd6;
					case 7: return R.drawable.pd7;
					case 8: return R.drawable.pd8;
					case 9: return R.drawable.pd9;
				}
			}
			
			if (theme == 3)
			{
				switch (digit)
				{
					case 0: return R.drawable.bd0;
					case 1: return R.drawable.bd1;
					case 2: return R.drawable.bd2;
					case 3: return R.drawable.bd3;
					case 4: return R.drawable.bd4;
					case 5: return R.drawable.bd5;
					case 6: return R.drawable.bd6;
					case 7: return R.drawable.bd7;
					case 8: return R.drawable.bd8;
					case 9: return R.drawable.bd9;
				}
			}
			if (theme == 4)
			{
				switch (digit)
				{
					case 0: return R.drawable.wd0;
					case 1: return R.drawable.wd1;
					case 2: return R.drawable.wd2;
					case 3: return R.drawable.wd3;
					case 4: return R.drawable.wd4;
					case 5: return R.drawable.wd5;
					case 6: return R.drawable.wd6;
					case 7: return R.drawable.wd7;
					case 8: return R.drawable.wd8;
					case 9: return R.drawable.wd9;
				}
			}
			if (theme == 5)
			{
				switch (digit)
				{
					case 0: return R.drawable.pold0;
					case 1: return R.drawable.pold1;
					case 2: return R.drawable.pold2;
					case 3: return R.drawable.pold3;
					case 4: return R.drawable.pold4;
					case 5: return R.drawable.pold5;
					case 6: return R.drawable.pold6;
					case 7: return R.drawable.pold7;
					case 8: return R.drawable.pold8;
					case 9: return R.drawable.pold9;
				}
			}
			if (theme == 6)
			{
				switch (digit)
				{
					case 0: return R.drawable.ed0;
					case 1: return R.drawable.ed1;
					case 2: return R.drawable.ed2;
					case 3: return R.drawable.ed3;
					case 4: return R.drawable.ed4;
					case 5: return R.drawable.ed5;
					case 6: return R.drawable.ed6;
					case 7: return R.drawable.ed7;
					case 8: return R.drawable.ed8;
					case 9: return R.drawable.ed9;
				}
			}
			if (theme == 7)
			{
				switch (digit)
				{
					case 0: return R.drawable.fd0;
					case 1: return R.drawable.fd1;
					case 2: return R.drawable.fd2;
					case 3: return R.drawable.fd3;
					case 4: return R.drawable.fd4;
					case 5: return R.drawable.fd5;
					case 6: return R.drawable.fd6;
					case 7: return R.drawable.fd7;
					case 8: return R.drawable.fd8;
					case 9: return R.drawable.fd9;
				}
			}
			if (theme == 8)
			{
				switch (digit)
				{
					case 0: return R.drawable.id0;
					case 1: return R.drawable.id1;
					case 2: return R.drawable.id2;
					case 3: return R.drawable.id3;
					case 4: return R.drawable.id4;
					case 5: return R.drawable.id5;
					case 6: return R.drawable.id6;
					case 7: return R.drawable.id7;
					case 8: return R.drawable.id8;
					case 9: return R.drawable.id9;
				}
			}
			if (theme == 9)
			{
				switch (digit)
				{
					case 0: return R.drawable.dd0;
					case 1: return R.drawable.dd1;
					case 2: return R.drawable.dd2;
					case 3: return R.drawable.dd3;
					case 4: return R.drawable.dd4;
					case 5: return R.drawable.dd5;
					case 6: return R.drawable.dd6;
					case 7: return R.drawable.dd7;
					case 8: return R.drawable.dd8;
					case 9: return R.drawable.dd9;
				}
			}
			if (theme == 10)
			{
				switch (digit)
				{
					case 0: return R.drawable.zd0;
					case 1: return R.drawable.zd1;
					case 2: return R.drawable.zd2;
					case 3: return R.drawable.zd3;
					case 4: return R.drawable.zd4;
					case 5: return R.drawable.zd5;
					case 6: return R.drawable.zd6;
					case 7: return R.drawable.zd7;
					case 8: return R.drawable.zd8;
					case 9: return R.drawable.zd9;
				}
			}
			if (theme == 11)
			{
				switch (digit)
				{
					case 0: return R.drawable.nd0;
					case 1: return R.drawable.nd1;
					case 2: return R.drawable.nd2;
					case 3: return R.drawable.nd3;
					case 4: return R.drawable.nd4;
					case 5: return R.drawable.nd5;
					case 6: return R.drawable.nd6;
					case 7: return R.drawable.nd7;
					case 8: return R.drawable.nd8;
					case 9: return R.drawable.nd9;
				}
			}
			return 0;
		}
		/**
		 * Maps 0 through 6, Monday through Sunday, to string resources from the task's context;
		 * any other value gives an empty string.
		 */
		public String getWday(int dz)
		{
			String result = "";
			switch (dz)
			{
				case 0:	result = con.getResources().getString(R.string.w_day_mon);
				break;
				case 1:	result = con.getResources().getString(R.string.w_day_tue);
				break;
				case 2:	result = con.getResources().getString(R.string.w_day_wed);
				break;
				case 3:	result = con.getResources().getString(R.string.w_day_thu);
				break;
				case 4:	result = con.getResources().getString(R.string.w_day_fri);
				break;
				case 5:	result = con.getResources().getString(R.string.w_day_sat);
				break;
				case 6:	result = con.getResources().getString(R.string.w_day_sun);
				break;
			}
			return result;
		}
		/**
		 * Pads values below 10 with a leading zero, so 5 becomes "05" while 12 and four-digit
		 * years stay as they are.
		 */
		public String extVal(int val)
		{
			String ret = "";
			if (val < 10)
			{
				ret = "0";
				ret += String.valueOf(val);
			}
			else
			{
				ret = String.valueOf(val);
			}
			return ret;
		}
		/**
		 * True only when Integer.parseInt accepts the whole string; it throws
		 * NumberFormatException for null too, so null gives false.
		 */
		public boolean isInteger(String input)
		{
			try
			{
				Integer.parseInt(input);
				return true;
			}
			catch(NumberFormatException e)
			{
				return false;
			}
		}
		/**
		 * Name of the private preferences file run reads; the keys are clock_model and clock_mode.
		 */
		public static final String PREFS_NAME = "simpleclockfree.rc";
		public void run()
		{
			Time now = new Time();
			now.setToNow();
			/*Get weekday name here*************************************************************************/
			SimpleDateFormat sdf = new SimpleDateFormat("E");
			Date d = new Date();
			String dayOfTheWeek = sdf.format(d);
			// When the formatter yields digits instead of a name, the weekday is dropped and the
			// date line starts with a space.
			if (isInteger(dayOfTheWeek))
			{
				dayOfTheWeek = "";
			}
			// Time.month is zero-based
			String total_date = dayOfTheWeek.toUpperCase() + " " + extVal(now.monthDay) + "." + extVal(now.month + 1) + "." + extVal(now.year);
			
			     
	        // Read on every tick, so a changed theme or mode shows within one 10-second period.
	        SharedPreferences ustawienia = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
	        // Both default to 0 when unset: digit set 0, and 24-hour time with background and
	        // date.
	        int clock_model = ustawienia.getInt("clock_model", 0);
	        int clock_mode = ustawienia.getInt("clock_mode", 0);
			
			int c_h = now.hour;
			int c_m = now.minute;
			// Modes 1 and 3 show 12-hour time. Hours 13 to 23 become 1 to 11 (15 becomes 3), hour 0
			// becomes 12, and hours 1 through 12 stay as they are.
			if (clock_mode == 1 || clock_mode == 3)
			{
				if (c_h > 12)
				{
					c_h -= 12;
				}
				else if (c_h == 0)
				{
					c_h = 12;
				}
			}
			// Integer division already truncates, so floor changes nothing. At 21:47 in 24-hour
			// mode this gives hh 2, h 1, mm 4, m 7. In 12-hour mode 21 becomes 9, so hh is 0 and
			// the first digit shows the zero image.
			hh = (int)Math.floor(c_h /10);
			h = c_h - (hh * 10);
			mm = (int)Math.floor(c_m / 10);
			m = c_m - (mm * 10);
			Log.d(LOG,"Time sync set to:"+hh+h+":"+mm+m);
			// A new RemoteViews is built each tick, so every update carries the complete widget
			// state, the tap that opens CurrentBigData included.
			rw = new RemoteViews(con.getPackageName(), R.layout.widget);
			rw.setOnClickPendingIntent(R.id.widget, PendingIntent.getActivity(con, 0, new Intent(con, CurrentBigData.class), 0));
			Log.d(LOG,"Found settings of clock theme to " + clock_model);
			// Modes 0 and 1 show the clock background and the date; 2, 3 and any other value use
			// nullbg with an empty date. Together with the 12-hour rule, mode 3 means 12-hour time
			// with no background or date.
			if (clock_mode < 2)
			{
				rw.setInt(R.id.widget, "setBackgroundResource", R.drawable.clockbg);
				rw.setTextViewText(R.id.dataview, total_date);
			}
			else
			{
				rw.setInt(R.id.widget, "setBackgroundResource", R.drawable.nullbg);
				rw.setTextViewText(R.id.dataview, "");
			}
			// All four digits use the same clock_model; a theme outside 0 to 11 passes resource 0
			// for every image.
			rw.setImageViewResource(R.id.zegar_hh, returnResource(hh,clock_model));
			rw.setImageViewResource(R.id.zegar_h, returnResource(h,clock_model));
			rw.setImageViewResource(R.id.zegar_mm, returnResource(mm,clock_model));
			rw.setImageViewResource(R.id.zegar_m, returnResource(m,clock_model));
			// Asks for the ids on every tick, so it needs no intent and covers widgets placed
			// since the service started.
			allWidgetIds = AppWidgetManager.getInstance(con).getAppWidgetIds(new ComponentName(con, SimpleClock.class));
			// updateAppWidget with the whole array applies rw to every listed widget; with no
			// widgets placed, the loop body never runs and nothing is sent.
			for (int wi : allWidgetIds)
			{
				AppWidgetManager awm = AppWidgetManager.getInstance(con);
				awm.updateAppWidget(allWidgetIds, rw);
			}
		}
	}
}
