package com.ixvoza.dialer;

import android.app.Application;

import com.ixvoza.dialer.graphics.Engin;

/**
 * Sets Engin up before any screen reads it.
 */
public class DialerApplication extends Application {
	@Override
	public void onCreate() {
		super.onCreate();
		Engin.init(this);
	}
}
