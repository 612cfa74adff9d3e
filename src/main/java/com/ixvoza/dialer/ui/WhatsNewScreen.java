/*
 * Compares the installed versionName with the one stored under whats_new_shown. When they differ,
 * it stores the new one and shows the dialog, so each version shows it once. On a first run
 * nothing is stored, equals(null) is false, and the dialog shows.
 */
package com.ixvoza.dialer.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.pm.PackageManager;

import com.ixvoza.dialer.graphics.Engin;

/**
 * The what's-new dialog, shown once for each app version.
 */
public class WhatsNewScreen {
	private final Activity activity;

	public WhatsNewScreen(Activity activity) {
		this.activity = activity;
	}

	public void show() {
		String version;
		try {
			version = activity.getPackageManager().getPackageInfo(
					activity.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return;
		}
		if (version.equals(Engin.getPref().getString("whats_new_shown", null)))
			return;
		Engin.getEditor().putString("whats_new_shown", version).commit();
		new AlertDialog.Builder(activity).setTitle("What's new in " + version)
				.setMessage("Set the address of your API server, then log in.")
				.setPositiveButton("OK", null).show();
	}
}
