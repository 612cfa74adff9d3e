package com.ixvoza.dialer.wizards;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.ixvoza.dialer.graphics.Engin;
import com.ixvoza.dialer.ui.SipHome;

/**
 * Stores the account that SipLogin hands over, where SipLogin reads it, then opens the dial pad.
 */
public class BasePrefsWizard extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		Engin.getEditor().putString("username", intent.getStringExtra("usrid"))
				.putString("password", intent.getStringExtra("pass"))
				.putString("server", intent.getStringExtra("server") + ":"
						+ intent.getStringExtra("port"))
				.putString("api", intent.getStringExtra("api")).commit();
		startActivity(new Intent(this, SipHome.class));
		finish();
	}
}
