/*
 * Holds the application context, the default preferences, one shared editor, a
 * PreferencesProviderWrapper and a Graphics in static fields that init fills. DialerApplication
 * calls init in onCreate; until then every getter returns null, and getResource, getColor and
 * isOnline throw NullPointerException. Values put through getEditor by different callers pile up
 * in one pending batch, which the next commit from any caller writes.
 */
package com.ixvoza.dialer.graphics;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;

import com.ixvoza.dialer.utils.PreferencesProviderWrapper;

/**
 * App-wide access to the default preferences, the resources and the theme graphics.
 */
public class Engin {
	private static Context context;
	private static SharedPreferences pref;
	private static SharedPreferences.Editor editor;
	private static PreferencesProviderWrapper prefProviderWrapper;
	private static Graphics graphics;

	public static void init(Context c) {
		// The application context lives as long as the process, so holding it in a static field
		// keeps no screen alive.
		context = c.getApplicationContext();
		pref = PreferenceManager.getDefaultSharedPreferences(context);
		// One lasting editor, since callers put and commit in separate calls.
		editor = pref.edit();
		prefProviderWrapper = new PreferencesProviderWrapper(context);
		graphics = new Graphics();
	}

	public static PreferencesProviderWrapper getPrefProviderWrapper() {
		return prefProviderWrapper;
	}

	public static Resources getResource() {
		return context.getResources();
	}

	public static SharedPreferences getPref() {
		return pref;
	}

	public static SharedPreferences.Editor getEditor() {
		return editor;
	}

	public static Graphics getGraphics() {
		return graphics;
	}

	public static int getColor(int id) {
		return context.getResources().getColor(id);
	}

	public static boolean isOnline() {
		NetworkInfo info = ((ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
