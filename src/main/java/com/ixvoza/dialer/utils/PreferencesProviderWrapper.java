package com.ixvoza.dialer.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;

import java.util.ArrayList;

/**
 * Reads and writes the default preferences, and tells which networks take incoming calls.
 */
public class PreferencesProviderWrapper {
	// Each network kind: its preference key, its name and its ConnectivityManager type.
	private static final String[] INCOMING_KEYS = { "use_wifi_in", "use_3g_in" };
	private static final String[] INCOMING_NAMES = { "WIFI", "3G" };
	private static final int[] INCOMING_TYPES = { ConnectivityManager.TYPE_WIFI,
			ConnectivityManager.TYPE_MOBILE };
	private final Context context;
	private final SharedPreferences prefs;

	public PreferencesProviderWrapper(Context context) {
		this.context = context;
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
	}

	public String getPreferenceStringValue(String key) {
		return prefs.getString(key, null);
	}

	public void setPreferenceBooleanValue(String key, boolean value) {
		prefs.edit().putBoolean(key, value).commit();
	}

	/** Wifi takes incoming calls unless turned off; the mobile network only when turned on. */
	private boolean isIncomingAllowed(int kind) {
		return prefs.getBoolean(INCOMING_KEYS[kind], kind == 0);
	}

	public ArrayList<String> getAllIncomingNetworks() {
		ArrayList<String> networks = new ArrayList<String>();
		for (int kind = 0; kind < INCOMING_KEYS.length; kind++)
			if (isIncomingAllowed(kind))
				networks.add(INCOMING_NAMES[kind]);
		return networks;
	}

	public boolean isValidConnectionForIncoming() {
		NetworkInfo info = ((ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		if (info == null || !info.isConnected())
			return false;
		for (int kind = 0; kind < INCOMING_TYPES.length; kind++)
			if (INCOMING_TYPES[kind] == info.getType())
				return isIncomingAllowed(kind);
		return false;
	}
}
