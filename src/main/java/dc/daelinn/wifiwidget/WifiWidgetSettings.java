/*
 * Runs as the widget's configuration screen, opened with a widget id, and offers four background
 * choices. Each button stores its choice in selectedBgIndex and calls savePrefs. savePrefs writes
 * the value to the shared preference file, broadcasts ACTION_SAVEDPREFS so the provider redraws,
 * returns RESULT_OK with the widget id and closes.
 */
package dc.daelinn.wifiwidget;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Toast;

public class WifiWidgetSettings extends Activity {
	
	/**
	 * Stays 0 until a button is clicked; each click sets one of the MyWiFiWidget BG_ constants.
	 */
	protected int selectedBgIndex=0;
	
	int mAppWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// The result starts as cancelled, so leaving without a pick tells the host not to keep the
		// new widget.
		super.onCreate(savedInstanceState);

		//initialize result bad
		setResult(RESULT_CANCELED);
		
		//set layout
		setContentView(R.layout.settingsdialog);

		Intent intent = getIntent();
	    Bundle extras = intent.getExtras();
	    if (extras != null) {
	        mAppWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
	    }

	    // If they gave us an intent without the widget id, just bail.
	    if (mAppWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
	        finish();
	    }

	    findViewById(R.id.bg_default).setOnClickListener(new OnClickListener(){
				public void onClick(View v) {
					selectedBgIndex=MyWiFiWidget.BG_DEFAULT;
					savePrefs();
				}});
	    findViewById(R.id.bg_transparent).setOnClickListener(new OnClickListener(){
				public void onClick(View v) {
					selectedBgIndex=MyWiFiWidget.BG_TRANSPARENT;
					savePrefs();
				}});
	    findViewById(R.id.bg_black).setOnClickListener(new OnClickListener(){
				public void onClick(View v) {
					selectedBgIndex=MyWiFiWidget.BG_BLACK;
					savePrefs();
				}});
	    findViewById(R.id.bg_transparent_black).setOnClickListener(new OnClickListener(){
				public void onClick(View v) {
					selectedBgIndex=MyWiFiWidget.BG_TRANSPARENT_BLACK;
					savePrefs();
				}});
	}

    private void savePrefs(){
    	final SharedPreferences savedPrefs = getSharedPreferences("dc.daelinn.wifiwidget", MODE_PRIVATE);
		// commit writes synchronously before the broadcast below, so the provider reads the new
		// value when it redraws.
		savedPrefs.edit().putInt(MyWiFiWidget.savedBgKey, selectedBgIndex).commit();
		
    	final Intent intentSaved = new Intent(this, MyWiFiWidget.class);
		intentSaved.setAction(MyWiFiWidget.ACTION_SAVEDPREFS);
		sendBroadcast(intentSaved);
		
		Toast.makeText(getApplicationContext(), R.string.pref_saved, Toast.LENGTH_SHORT).show();
		
		Intent resultValue = new Intent();
        // The host needs the same widget id back with RESULT_OK to accept the configured widget.
        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
        setResult(RESULT_OK, resultValue);
        finish();
	}
	
}
