/*
 * Draws a home-screen widget that shows whether Wi-Fi is on and the current network name, and
 * turns Wi-Fi on or off when its icon is tapped. onUpdate builds one RemoteViews per widget id,
 * using the layout picked by the stored background value. It wires the on_off icon to broadcast
 * ACTION_CHANGEWIFI back to this provider and the network text to open the system network picker.
 * onReceive flips Wi-Fi on that action. On Wi-Fi state, network state or saved-preference
 * broadcasts, it sends ACTION_APPWIDGET_UPDATE for every instance, which returns through onReceive
 * to super and so to onUpdate.
 */
package dc.daelinn.wifiwidget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.widget.RemoteViews;

public class MyWiFiWidget extends AppWidgetProvider {

	
	/**
	 * Stored values for the background choice, written by WifiWidgetSettings.
	 */
	static final int BG_DEFAULT = 1;
	/**
	 * Values run 1 to 4; 0 means nothing has been stored yet and falls to the default layout.
	 */
	static final int BG_TRANSPARENT = 2;
	static final int BG_BLACK = 3;
	static final int BG_TRANSPARENT_BLACK = 4;
	
	
	/**
	 * Key inside the preference file "dc.daelinn.wifiwidget", the same file name
	 * WifiWidgetSettings writes to.
	 */
	public final static String savedBgKey = "dc.daelinn.wifiwidget.savedbg";
	
	static final String ACTION_CHANGEWIFI = "dc.daelinn.wifiwidget.action.CHANGE_WIFI";
    /**
     * Broadcast by WifiWidgetSettings after saving, so every widget redraws with the new
     * background.
     */
    static final String ACTION_SAVEDPREFS = "dc.daelinn.wifiwidget.action.SAVED_PREFS";
	
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager,
                         int[] appWidgetIds) {
        final int N = appWidgetIds.length;
		
		for (int i=0; i<N; i++) {
            int appWidgetId = appWidgetIds[i];
			
			RemoteViews views; 
			int savedBg = 0;
			// The key holds no widget id, so every instance shares one background choice.
			final SharedPreferences savedPrefs = context.getSharedPreferences("dc.daelinn.wifiwidget", Context.MODE_PRIVATE);
			if (savedPrefs != null)
				savedBg = savedPrefs.getInt(MyWiFiWidget.savedBgKey, 0);
		    // For example, a stored 3 selects main_black, while 0 or any unknown value selects
		    // main.
		    switch (savedBg) {
		    	case MyWiFiWidget.BG_TRANSPARENT:
		    		views = new RemoteViews(context.getPackageName(), R.layout.main_transp);
		    		break;
		    	case MyWiFiWidget.BG_BLACK:
		    		views = new RemoteViews(context.getPackageName(), R.layout.main_black);
		    		break;
		    	case MyWiFiWidget.BG_TRANSPARENT_BLACK:
		    		views = new RemoteViews(context.getPackageName(), R.layout.main_transp_black);
		    		break;
		    	case MyWiFiWidget.BG_DEFAULT:
		    	default:
			        views = new RemoteViews(context.getPackageName(), R.layout.main);	    		
		    }
			final WifiManager wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
			
			Intent intentChange = new Intent(context,MyWiFiWidget.class);
			intentChange.setAction(ACTION_CHANGEWIFI);
			PendingIntent pendingIChange = PendingIntent.getBroadcast(context,0,intentChange,0);
			views.setOnClickPendingIntent(R.id.on_off,pendingIChange);

			// The icon is tinted green when Wi-Fi is enabled and light gray when it is off.
			if(wifiManager.isWifiEnabled())
				views.setInt(R.id.on_off, "setColorFilter", Color.GREEN);
			else
				views.setInt(R.id.on_off, "setColorFilter", Color.LTGRAY);
			
			Intent intentPick = new Intent("android.net.wifi.PICK_WIFI_NETWORK");
			PendingIntent pendingIPick = PendingIntent.getActivity(context,0,intentPick,0);
			views.setOnClickPendingIntent(R.id.network,pendingIPick);
			
			final WifiInfo connectionInfo = wifiManager.getConnectionInfo();
			String cSSID = connectionInfo.getSSID();
			if(wifiManager.isWifiEnabled()){
				// These placeholder or empty SSIDs mean Wi-Fi is on but no network is known, so
				// the text prompts the user to select one.
				if(cSSID==null || cSSID.equals("<unknown ssid>") || cSSID.equals("0x") || cSSID.equals(""))
		        {
		            views.setTextViewText(R.id.network, context.getString(R.string.select_network_string));
		            views.setTextColor(R.id.network, Color.WHITE);
		        }
		        else
		        {
		            //strip quotes 
		            cSSID = cSSID.replaceAll("^\"|\"$", "");
		            // For example, a returned "Home" with surrounding quotes becomes Home; only
		            // one leading and one trailing quote are removed.
		            views.setTextViewText(R.id.network,cSSID);
		            views.setTextColor(R.id.network, Color.GREEN);
		        }
		    }
		    else
		    {
		        // Wi-Fi is off, so the network name is not shown at all.
		        views.setTextViewText(R.id.network,context.getString(R.string.not_connected_string));
		        views.setTextColor(R.id.network, Color.WHITE);
		    }
			
			
			appWidgetManager.updateAppWidget(appWidgetId, views);
		}
		super.onUpdate(context, appWidgetManager, appWidgetIds);
    }

	//override onReceive for wifi change and update
	@Override
	public void onReceive(final Context context, final Intent intent)
	{
		//CHANGE WIFI
		if(intent.getAction().equals(ACTION_CHANGEWIFI))
		{
			final WifiManager wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
			// The new state is not drawn here; it arrives later as WIFI_STATE_CHANGED_ACTION,
			// which triggers the refresh below.
			wifiManager.setWifiEnabled(!wifiManager.isWifiEnabled());
		}
		
		//WIFI STATUS CHANGED
		if (intent.getAction().equals(WifiManager.WIFI_STATE_CHANGED_ACTION) 
				|| intent.getAction().equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)
				|| intent.getAction().equals(ACTION_SAVEDPREFS)) 
		{
            //Update status widget

            //widget update
            final Intent intentUpdate = new Intent(context,MyWiFiWidget.class);

            //grab all installed widget ids
            final AppWidgetManager appWidgetmanager = AppWidgetManager.getInstance(context);
            // Fetches the ids of all placed instances of this provider so that the refresh covers
            // each one.
            final int[] appWidgetIds = appWidgetmanager.getAppWidgetIds(
            new ComponentName(context,MyWiFiWidget.class));

            intentUpdate.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            intentUpdate.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS,appWidgetIds);
            // This broadcast comes back to this receiver, where the ACTION_APPWIDGET_UPDATE branch
            // hands it to super.onReceive, which calls onUpdate.
            context.sendBroadcast(intentUpdate);
        }
		//END WIFI STATUS CHANGED
	
		//WIDGET MANUAL UPDATE
		if(intent.getAction().equals(AppWidgetManager.ACTION_APPWIDGET_UPDATE))
    		super.onReceive(context, intent);
    }
	
	
} //end class
