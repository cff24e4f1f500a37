/*
 * Builds a settings screen for the clock widget: it shows a banner ad, today's weekday and date,
 * and two spinners, and adds a button that opens a store search. Each spinner choice is saved as
 * an int in the private preferences file PREFS_NAME, under the keys "clock_model" and
 * "clock_mode". The spinners read those keys when the screen opens, so a saved choice comes back
 * as the preselected item. Everything is wired in one pass in onCreate, which uses extVal to pad
 * date fields and isInteger to filter the weekday text.
 */
package org.quamelor.simpleclock;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.format.Time;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.text.SimpleDateFormat;
import java.util.Date;

public class CurrentBigData extends Activity {
		
	/**
	 * Being public, this file name can be used by other classes to open the same preferences that
	 * this screen writes.
	 */
	public static final String PREFS_NAME = "simpleclockfree.rc";
	private static final String LOG = "org.quamelor.simpleclock";
	private static final String PUB_ID = "YOUR_AD_UNIT_ID";
	private static final String GPLAY_SEARCH_URL = "market://search?q=pub:Example+Studio";
	
	/**
	 * Pads with one leading zero when the value is below 10, so 7 becomes "07" and 12 stays "12".
	 * Values are not clamped, so -3 becomes "0-3".
	 */
	public String extVal(int d){
		if (d<10){
			return "0"+String.valueOf(d);
		}
		else{
			return String.valueOf(d);
		}
	}
	
	/**
	 * Returns true only when the whole string parses as an int. Integer.parseInt reports null or
	 * empty input as NumberFormatException, so those give false.
	 */
	public boolean isInteger(String s) {
	    try {
	        Integer.parseInt(s);
	    } catch(NumberFormatException e) {
	        return false;
	    }
	    return true;
	}
	
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        
        // Must run before the findViewById calls below, which look up views in this layout.
        setContentView(R.layout.currentbigdata);

        //ADS THINGS
    	LinearLayout adsLay = (LinearLayout)findViewById(R.id.adsWeatherLayout);
    	// The banner is built in code and requests its ad before it is attached to
    	// adsWeatherLayout.
    	AdView adView = new AdView(this, AdSize.BANNER, PUB_ID);
        AdRequest adReq = new AdRequest();
        adView.loadAd(adReq);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        adView.setLayoutParams(layoutParams);      
        adView.setGravity(Gravity.CENTER);
        adsLay.addView(adView);
        //END ADS THINGS
        
        
        SimpleDateFormat sdf = new SimpleDateFormat("EEEE");
        Date d = new Date();
        String dayOfTheWeek = sdf.format(d);
        // If the weekday format yields a bare number, the label is blanked instead.
        if (isInteger(dayOfTheWeek)){
        	dayOfTheWeek="";
        }
        
        TextView t_day = (TextView)findViewById(R.id.currentDataView);
        // toUpperCase uses the default locale.
        t_day.setText(dayOfTheWeek.toUpperCase());
             
        Time now = new Time();
        now.setToNow(); 
        // With monthDay 5 and month 2, the date starts "05.03." and the year follows unpadded.
        TextView t_day_date = (TextView)findViewById(R.id.currentDataViewData);
        // Time.month is zero-based
        t_day_date.setText(extVal(now.monthDay)+"."+extVal(now.month + 1)+"."+extVal(now.year));
           
        
        //Widget Design Selector
        Spinner clock_layout_selector = (Spinner) findViewById(R.id.clockSkin);
    	// Read once here to preselect both spinners. When nothing has been saved yet, the default
    	// 0 picks the first item.
    	final SharedPreferences ustawienia = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
    	int WIDGET_STYLE = ustawienia.getInt("clock_model",0);
    	clock_layout_selector.setSelection(WIDGET_STYLE);
    	clock_layout_selector.setOnItemSelectedListener(new OnItemSelectedListener() {
        	 // The spinner position itself is stored, so reordering the spinner's entries changes
        	 // what existing saved values mean.
        	 public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
        		 SharedPreferences ustawienia = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        		 SharedPreferences.Editor edytor = ustawienia.edit();
        		 edytor.putInt("clock_model",position);
        	     if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
        	    	 edytor.apply();
        	     }
        		 edytor.commit(); 
        		 Log.d(LOG,"\nSet clock model to "+position);
             }       
             public void onNothingSelected(AdapterView<?> parentView) {
             }
        });  
    	
    	//Widget Mode Selector
        Spinner clock_modes_selector = (Spinner) findViewById(R.id.clockModes);
    	// Same preferences object and file as the style selector, with its own key.
    	int WIDGET_MODE = ustawienia.getInt("clock_mode",0);
    	clock_modes_selector.setSelection(WIDGET_MODE);
    	clock_modes_selector.setOnItemSelectedListener(new OnItemSelectedListener() {
        	 // Mirrors the style listener above, but writes under "clock_mode".
        	 public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
        		 SharedPreferences ustawienia = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        		 SharedPreferences.Editor edytor = ustawienia.edit();
        		 edytor.putInt("clock_mode",position);
        	     if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
        	    	 edytor.apply();
        	     }
        		 edytor.commit(); 
        		 Log.d(LOG,"\nSet clock mode to "+position);
             }       
             public void onNothingSelected(AdapterView<?> parentView) {
             }
        });  
        
		  // Adding button with link to more apps from the publisher
		  LinearLayout ml = (LinearLayout)findViewById(R.id.contentLayout); 
		  Button link_to_full = new Button(this);
		  link_to_full.setText(getResources().getString(R.string.more_from_bbxm));
		  // The height of 80 is in pixels, and the button is appended after the existing children
		  // of contentLayout.
		  link_to_full.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, 80));
		  link_to_full.setOnClickListener(new Button.OnClickListener() { 
	 	      @Override 
	 	      public void onClick(View v) { 
	 		     // If no installed app handles market: URIs, startActivity throws
	 		     // ActivityNotFoundException.
	 		     Intent intent = new Intent(Intent.ACTION_VIEW); 
	 		     intent.setData(Uri.parse(GPLAY_SEARCH_URL)); 
	 		     startActivity(intent); 
	 	      }
	 	  });
  	      ml.addView(link_to_full);
    }
    
}
