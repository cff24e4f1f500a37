/*
 * Runs whenever the widget host asks for an update. It makes a tap on the hour and minute digits,
 * the date view or the widget root open CurrentBigData, and pushes that layout for each requested
 * id. It then starts UpdateWidgetService once, passing it the ids of every instance of this
 * provider. This class sets only the tap handlers and leaves the displayed content to the service.
 */
package org.quamelor.simpleclock;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.RemoteViews;

public class SimpleClock extends AppWidgetProvider {
	private static final String LOG = "org.quamelor.simpleclock";
	
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
	  Log.w(LOG, "-- Widget sad: update called");
		ComponentName thisWidget;
	  // The widget content itself is updated by UpdateWidgetService
	  thisWidget = new ComponentName(context, SimpleClock.class);
	  // Asks for all ids of this provider, not only the appWidgetIds passed in, so the service
	  // receives every placed instance.
	  int[] allWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
	  Intent intent = new Intent(context.getApplicationContext(), UpdateWidgetService.class);
    intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, allWidgetIds);
    // pending intent opening CurrentBigData when the clock is clicked
    Intent cbg_data = new Intent(context, CurrentBigData.class);
    // Request code 0 and flags 0. One PendingIntent is shared by all six views and all widget ids.
    PendingIntent cbg_data_pending = PendingIntent.getActivity(context, 0, cbg_data,0);
    for (int i=0; i<appWidgetIds.length; ++i) {   
    	int appWidgetId =  appWidgetIds[i];
    	// A new RemoteViews is built for each id, and updateAppWidget applies the whole layout to
    	// that id.
    	RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget);
    	views.setOnClickPendingIntent(R.id.zegar_h, cbg_data_pending);
    	views.setOnClickPendingIntent(R.id.zegar_hh, cbg_data_pending);
    	views.setOnClickPendingIntent(R.id.zegar_m, cbg_data_pending);
    	views.setOnClickPendingIntent(R.id.zegar_mm, cbg_data_pending);
    	views.setOnClickPendingIntent(R.id.dataview, cbg_data_pending);
    	views.setOnClickPendingIntent(R.id.widget, cbg_data_pending);
    	appWidgetManager.updateAppWidget(appWidgetId, views);
    
    }
    // Started once, after the loop, with the full id list carried in EXTRA_APPWIDGET_IDS.
    context.startService(intent);
	}
}
