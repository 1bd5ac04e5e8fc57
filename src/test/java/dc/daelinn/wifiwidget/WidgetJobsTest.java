/*
 * Drives the Wi-Fi widget and its settings activity through Robolectric shadows. Each test sets a
 * fake Wi-Fi state, places widgets through the shadow AppWidgetManager, and reads the drawn views
 * back to check text, colours and background. Clicks and broadcasts post work to the main looper,
 * so the tests idle it before asserting. Shared preferences under the package name hold the chosen
 * background, which links the settings screen to later widget draws.
 */
package dc.daelinn.wifiwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

/** The jobs of the widget and its settings screen, run in Robolectric from the manifest. */
@RunWith(RobolectricTestRunner.class)
public class WidgetJobsTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
	private final WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);

	/**
	 * A null ssid leaves the fresh info's SSID unset, which the fallback test relies on.
	 */
	private void setWifi(boolean enabled, String ssid) {
		wifi.setWifiEnabled(enabled);
		WifiInfo info = ShadowWifiInfo.newInstance();
		if (ssid != null)
			shadowOf(info).setSSID(ssid);
		shadowOf(wifi).setConnectionInfo(info);
	}

	private int place() {
		// Each call creates and draws a new widget with the main layout and returns its id, so a
		// test can hold several ids at once.
		return widgets.createWidget(MyWiFiWidget.class, R.layout.main);
	}

	private TextView network(int id) {
		return widgets.getViewFor(id).findViewById(R.id.network);
	}

	private ImageView icon(int id) {
		return widgets.getViewFor(id).findViewById(R.id.on_off);
	}

	private void assertShows(int id, String text, int textColor, int iconColor) {
		assertEquals(text, network(id).getText().toString());
		assertEquals(textColor, network(id).getCurrentTextColor());
		// The icon check builds a filter with SRC_ATOP and compares it to the view's filter, so
		// the widget must tint with that exact mode.
		assertEquals(new PorterDuffColorFilter(iconColor, PorterDuff.Mode.SRC_ATOP), icon(id).getColorFilter());
	}

	private int background(int id) {
		// Returns the resource id the root background was created from, so tests name the shape
		// instead of comparing pixels.
		return shadowOf(widgets.getViewFor(id).getBackground()).getCreatedFromResId();
	}

	@Test
	public void placedWidgetShowsWifiState() {
		// Disabled Wi-Fi gives white not-connected text and a light grey icon, while the SSID
		// "Home" turns both green; each check places a new widget, so the drawing happens at
		// placement.
		setWifi(false, null);
		assertShows(place(), app.getString(R.string.not_connected_string), Color.WHITE, Color.LTGRAY);
		setWifi(true, "Home");
		assertShows(place(), "Home", Color.GREEN, Color.GREEN);
	}

	@Test
	public void tappingIconTogglesWifi() {
		setWifi(false, null);
		int id = place();
		icon(id).performClick();
		// Idling runs the posted toggle; without it isWifiEnabled would still report the old
		// state.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(wifi.isWifiEnabled());
		icon(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(false, wifi.isWifiEnabled());
	}

	@Test
	public void tappingNetworkOpensWifiPicker() {
		network(place()).performClick();
		// The network label starts an activity with the Wi-Fi picker action.
		assertEquals("android.net.wifi.PICK_WIFI_NETWORK", shadowOf(app).getNextStartedActivity().getAction());
	}

	@Test
	public void wifiBroadcastsRedrawEveryWidget() {
		setWifi(false, null);
		// Two widgets show that one broadcast redraws every placed id, not only the newest.
		int first = place(), second = place();
		setWifi(true, "Home");
		app.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		assertShows(first, "Home", Color.GREEN, Color.GREEN);
		assertShows(second, "Home", Color.GREEN, Color.GREEN);
		setWifi(false, null);
		// The second half sends the network-state action, so both broadcast kinds are covered.
		app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		assertShows(first, app.getString(R.string.not_connected_string), Color.WHITE, Color.LTGRAY);
		assertShows(second, app.getString(R.string.not_connected_string), Color.WHITE, Color.LTGRAY);
	}

	@Test
	public void settingsStoreBackgroundAndRedrawWidget() {
		int id = place();
		int[] buttons = {R.id.bg_default, R.id.bg_transparent, R.id.bg_black, R.id.bg_transparent_black};
		int[] shapes = {R.drawable.bgshape, R.drawable.bgshape_transp, R.drawable.bgshape_black, R.drawable.bgshape_transp_black};
		for (int i = 0; i < buttons.length; i++) {
			Intent start = new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
			Activity settings = Robolectric.buildActivity(WifiWidgetSettings.class, start).setup().get();
			settings.findViewById(buttons[i]).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			// Button i stores i + 1: bg_black at index 2 stores 3, and the widget then draws
			// shapes[2], bgshape_black.
			assertEquals(i + 1, app.getSharedPreferences("dc.daelinn.wifiwidget", 0).getInt(MyWiFiWidget.savedBgKey, 0));
			assertEquals(shapes[i], background(id));
			assertEquals(app.getString(R.string.pref_saved), ShadowToast.getTextOfLatestToast());
			// The screen must return RESULT_OK carrying the same widget id, then finish.
			assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
			assertEquals(id, shadowOf(settings).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
			assertTrue(settings.isFinishing());
		}
	}

	@Test
	public void settingsWithoutWidgetIdCancel() {
		// Without EXTRA_APPWIDGET_ID in the start intent, the screen cancels and finishes at once.
		Activity settings = Robolectric.buildActivity(WifiWidgetSettings.class).setup().get();
		assertTrue(settings.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(settings).getResultCode());
	}

	@Test
	public void fallbacks() {
		// Wi-Fi on before any network: Android reports "<unknown ssid>".
		setWifi(true, null);
		assertShows(place(), app.getString(R.string.select_network_string), Color.WHITE, Color.GREEN);
		// A stored background outside 1 to 4 draws the default layout.
		app.getSharedPreferences("dc.daelinn.wifiwidget", 0).edit().putInt(MyWiFiWidget.savedBgKey, 7).commit();
		assertEquals(R.drawable.bgshape, background(place()));
	}
}
