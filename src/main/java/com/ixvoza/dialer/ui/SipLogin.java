/*
 * Runs the SIP login screen: it loads stored credentials, server and API, builds a form that shows
 * only the username and password rows, and fills it when the "rem" preference is set. A login tap
 * checks both fields and network access, then runs Login, which calls Balance off the UI thread.
 * On status "1" it opens BasePrefsWizard to create an account whenever the input or source differs
 * from what is stored; otherwise it opens SipHome, and in both cases it saves the balance text.
 * The restore checkbox opens Welcome. The exit menu item broadcasts an unregister request before
 * finishing.
 */
package com.ixvoza.dialer.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvoza.dialer.R;
import com.ixvoza.dialer.graphics.Engin;
import com.ixvoza.dialer.wizards.BasePrefsWizard;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;

public class SipLogin extends Activity implements View.OnClickListener,
		CompoundButton.OnCheckedChangeListener {
	private EditText id;
	private EditText pass;
	private EditText srvr;
	private EditText port;
	private TextView idtv;
	private TextView passtv;
	private TextView srvrtv;
	private TextView porttv;
	private Button login;
	private CheckBox rem;
	private CheckBox restore;
	private ProgressBar pb;
	/**
	 * Values stored in preferences, filled by init(); after a successful login they are compared
	 * with the typed fields to choose between account creation and the dial pad.
	 */
	private String prefid;
	private String prefpass;
	private String prefsrvr;
	private String prefport;
	/**
	 * True when the launching intent carries an "api" extra, as Welcome sends; it forces the
	 * account-creation path after login.
	 */
	private boolean isFromWelcome = false;
	private String prefApi;
	/**
	 * Dialog id passed to showDialog and matched in onCreateDialog.
	 */
	private static final int MENU_EXIT = 1;

	LayoutInflater factory;

	/**
	 * Preferences are read before the layout is built, because remember() fills the fields from
	 * them.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		init();
		firstRun();
		super.onCreate(savedInstanceState);

	}

	/**
	 * Loads the stored username, password, server and API. The stored server is split on ':' into
	 * host and port, so "host:5060" gives "host" and "5060"; a host alone takes the default port. With
	 * no stored server, both values come from resources.
	 */
	private void init() {
		prefid = Engin.getPrefProviderWrapper().getPreferenceStringValue(
				"username");
		prefpass = Engin.getPrefProviderWrapper().getPreferenceStringValue(
				"password");
		prefsrvr = Engin.getPrefProviderWrapper().getPreferenceStringValue(
				"server");
		prefApi = Engin.getPrefProviderWrapper().getPreferenceStringValue(
				"api");
		// A missing or empty stored API falls back to the server_api resource, which an "api"
		// extra below can still replace.
		if (prefApi == null || prefApi.equals("")) {
			prefApi = Engin.getResource().getString(R.string.server_api);
		}

		if (prefsrvr != null && !prefsrvr.equals("")) {
			String[] srv = prefsrvr.split(":");
			if (srv[0] != null)
				prefsrvr = srv[0];
			// Pieces after the second are ignored, so "host:5060:x" still gives port "5060".
			prefport = srv.length > 1 ? srv[1]
					: Engin.getResource().getString(R.string.server_port);
		} else {
			prefsrvr = Engin.getResource().getString(R.string.server_url);
			prefport = Engin.getResource().getString(R.string.server_port);
		}

		// Welcome starts this activity with the validated API as an "api" extra, which takes
		// priority over the stored or default value.
		Intent intent = getIntent();
		isFromWelcome = intent.hasExtra("api");
		if (isFromWelcome)
			prefApi = intent.getExtras().getString("api");
	}

	/**
	 * findViews must run first, because every later step uses the fields it assigns. Because
	 * findViews has already registered the listener, rem.setChecked inside remember() calls
	 * onCheckedChanged, which writes the same "rem" value back.
	 */
	private void setLayout() {
		this.setContentView(R.layout.siplogin);
		findViews();
		setViewTheme();
		initVisibility();
		setVisibility(false);
		remember(Engin.getPref().getBoolean("rem", false));
	}

	/**
	 * Server, port and restore rows change together; here the only call passes false, so they stay
	 * hidden.
	 */
	private void setVisibility(boolean visible) {
		if (visible) {
			srvrtv.setVisibility(View.VISIBLE);
			srvr.setVisibility(View.VISIBLE);
			port.setVisibility(View.VISIBLE);
			porttv.setVisibility(View.VISIBLE);
			restore.setVisibility(View.VISIBLE);
		} else {
			srvrtv.setVisibility(View.GONE);
			srvr.setVisibility(View.GONE);
			port.setVisibility(View.GONE);
			porttv.setVisibility(View.GONE);
			restore.setVisibility(View.GONE);
		}

	}

	/**
	 * Registers this activity as the click listener for login and the checked-change listener for
	 * both checkboxes; onClick and onCheckedChanged tell them apart by view id.
	 */
	private void findViews() {
		pass = (EditText) findViewById(R.id.passet);
		pb = (ProgressBar) findViewById(R.id.pb);
		rem = (CheckBox) findViewById(R.id.remcb);
		restore = (CheckBox) findViewById(R.id.restore);
		id = (EditText) findViewById(R.id.idet);
		idtv = (TextView) findViewById(R.id.idtv);
		passtv = (TextView) findViewById(R.id.passtv);
		login = (Button) findViewById(R.id.login);
		srvr = (EditText) findViewById(R.id.srvret);
		srvrtv = (TextView) findViewById(R.id.srvrtv);
		port = (EditText) findViewById(R.id.portet);
		porttv = (TextView) findViewById(R.id.porttv);
		login.setOnClickListener(this);
		rem.setOnCheckedChangeListener(this);
		restore.setOnCheckedChangeListener(this);
	}

	private void firstRun() {
		setLayout();

	}

	/**
	 * Each call loads the font again from assets; createFromAsset throws if the file is absent
	 * from assets.
	 */
	private void setViewTheme() {
		RelativeLayout panel = (RelativeLayout) findViewById(R.id.pan);
		panel.setBackgroundDrawable(Engin.getGraphics().getDrawable(1, 0));
		login.setBackgroundDrawable(Engin.getGraphics().getSLTRDrawable(0));
		id.setBackgroundDrawable(Engin.getGraphics().getSLTRDrawable(2));
		pass.setBackgroundDrawable(Engin.getGraphics().getSLTRDrawable(2));
		srvr.setBackgroundDrawable(Engin.getGraphics().getSLTRDrawable(2));
		port.setBackgroundDrawable(Engin.getGraphics().getSLTRDrawable(2));
		id.setTypeface(Typeface.createFromAsset(getAssets(),
				"HelveticaNeueBold.ttf"));
		pass.setTypeface(Typeface.createFromAsset(getAssets(),
				"HelveticaNeueBold.ttf"));
		srvr.setTypeface(Typeface.createFromAsset(getAssets(),
				"HelveticaNeueBold.ttf"));
		port.setTypeface(Typeface.createFromAsset(getAssets(),
				"HelveticaNeueBold.ttf"));
		idtv.setTypeface(Typeface.createFromAsset(getAssets(),
				"HelveticaNeueBold.ttf"));
		passtv.setTypeface(Typeface.createFromAsset(getAssets(),
				"HelveticaNeueBold.ttf"));
		srvrtv.setTypeface(Typeface.createFromAsset(getAssets(),
				"HelveticaNeueBold.ttf"));
		porttv.setTypeface(Typeface.createFromAsset(getAssets(),
				"HelveticaNeueBold.ttf"));
		rem.setTypeface(Typeface.createFromAsset(getAssets(),
				"HelveticaNeueBold.ttf"));
		restore.setTypeface(Typeface.createFromAsset(getAssets(),
				"HelveticaNeueBold.ttf"));
		login.setTypeface(Typeface.createFromAsset(getAssets(),
				"HelveticaNeueBold.ttf"));
		login.setTextColor(Engin.getColor(R.color.f_com_button));
	}

	private void initVisibility() {
		pb.setVisibility(View.GONE);
	}

	/**
	 * With b false the four fields keep the layout's initial contents, which still affects the
	 * comparison after login.
	 */
	private void remember(boolean b) {
		if (b) {
			id.setText(prefid);
			pass.setText(prefpass);
			srvr.setText(prefsrvr);
			port.setText(prefport);
			rem.setChecked(true);
		} else
			rem.setChecked(false);
	}

	/**
	 * Called with false while Login runs, so the button cannot start a second task, and with true
	 * again in onPostExecute.
	 */
	private void toggleEnable(boolean b) {
		login.setEnabled(b);
		id.setEnabled(b);
		pass.setEnabled(b);
		rem.setEnabled(b);
	}

	/**
	 * Passes the typed id and password but the stored or default server and port, not the hidden
	 * server and port fields. finish() removes the login screen from the back stack.
	 */
	private void createNewAccount() {
		Intent intent = new Intent();
		intent.setClass(SipLogin.this, BasePrefsWizard.class);
		intent.putExtra("wizard", "BASIC");
		intent.putExtra("id", 1L);
		intent.putExtra("usrid",
				id.getText().toString().trim());
		intent.putExtra("pass", pass.getText().toString()
				.trim());
		intent.putExtra("server", prefsrvr);
		intent.putExtra("port", prefport);
		intent.putExtra("api", prefApi);
		intent.putExtra("fl", true);
		startActivity(intent);
		finish();
	}

	private void gotoDialPad() {
		Intent dialpad = new Intent(SipLogin.this, SipHome.class);
		startActivity(dialpad);
		finish();
	}

	/**
	 * Labels go back to the normal colour first, so only fields still empty after trim, such as "
	 * ", are marked with fv_login. The else below pairs with the isOnline check, so the no-network
	 * alert appears only when both fields are filled.
	 */
	public void onClick(View v) {

		if (v.getId() == R.id.login) {
			idtv.setTextColor(getResources().getColor(
					R.color.f_login_pan_text));
			passtv.setTextColor(getResources().getColor(
					R.color.f_login_pan_text));
			srvrtv.setTextColor(getResources().getColor(
					R.color.f_login_pan_text));
			porttv.setTextColor(getResources().getColor(
					R.color.f_login_pan_text));
			if (id.getText().toString().trim().equals(""))
				idtv.setTextColor(getResources().getColor(R.color.fv_login));
			if (pass.getText().toString().trim().equals(""))
				passtv.setTextColor(getResources().getColor(R.color.fv_login));
			if (!id.getText().toString().trim().equals("")
					&& !pass.getText().toString().trim().equals(""))
				if (Engin.isOnline()) {
					Login loginTask = new Login();
					loginTask.execute("");
				} else
					CustomAlertDialog.showAlert(this, null, null,
							"No network Found",
							"Please check your internet connection.", false,
							"", true, "", true, null);
			idtv.invalidate();
			passtv.invalidate();

		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu, menu);
		// Hides group 1 of the shared menu resource on this screen.
		menu.setGroupVisible(1, false);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Only exit is handled; every item returns true.
		switch (item.getItemId()) {

		case R.id.exit:
			showDialog(MENU_EXIT);
			break;

		}
		return true;

	}

	/**
	 * Asks the service to unregister outgoing accounts, naming SipHome as the outgoing activity,
	 * and finishes this activity when quit is true.
	 */
	private void disconnect(boolean quit) {
		Intent service = new Intent(
				"com.ixvoza.dialer.service.ACTION_OUTGOING_UNREGISTER");
		service.putExtra("outgoing_activity", new ComponentName(this,
				SipHome.class));
		sendBroadcast(service);
		if (quit)
			finish();
	}

	/**
	 * Used as a hook for exit: the work runs when MENU_EXIT is requested, and returning null means
	 * no dialog is built. When isValidConnectionForIncoming is false, a toast lists the incoming
	 * networks, for example "a, b", before disconnecting; otherwise "has_been_quit" is set first.
	 */
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case MENU_EXIT:
			if (!Engin.getPrefProviderWrapper().isValidConnectionForIncoming()) {
				ArrayList<String> accList = Engin.getPrefProviderWrapper()
						.getAllIncomingNetworks();
				if (accList.size() > 0) {
					String titles = TextUtils.join(", ", accList);
					String msg = getString(R.string.disconnect_and_will_restart,
							titles);
					Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
				}
				disconnect(true);
			} else {
				Engin.getPrefProviderWrapper().setPreferenceBooleanValue(
						"has_been_quit", true);
				disconnect(true);
			}
		}
		return null;
	}

	/**
	 * Passes the current API so Welcome can prefill its field. This activity is not finished here,
	 * so it stays below Welcome.
	 */
	private void gotoWelcome() {
		Intent intent = new Intent(SipLogin.this, Welcome.class);
		intent.putExtra("api", prefApi);
		startActivity(intent);
	}

	/**
	 * Runs the login request on a background thread; onPreExecute and onPostExecute run on the UI
	 * thread and manage the progress bar and the enabled state.
	 */
	public class Login extends
			AsyncTask<String, HashMap<String, String>, HashMap<String, String>> {
		@Override
		protected void onPreExecute() {
			toggleEnable(false);
			pb.setVisibility(View.VISIBLE);
			super.onPreExecute();
		}

		@Override
		protected HashMap<String, String> doInBackground(String... params) {
			HashMap<String, String> hm = new HashMap<String, String>();
			String errorMsg = null;
			try {
				// Login keys are merged first and footer message keys second, so a key present in
				// both takes the footer value. If getLogin throws, getMsg is never called.
				hm.putAll(Balance.getLogin(SipLogin.this, id.getText()
						.toString().trim(), pass.getText().toString().trim(),
						prefApi));
				hm.putAll(Balance.getMsg(SipLogin.this,
						"http://www.dialer.example/footer.php"));
			} catch (ParseException e) {
				errorMsg = e.getMessage();
			} catch (UnsupportedEncodingException e) {
				errorMsg = e.getMessage();
			} catch (ClientProtocolException e) {
				errorMsg = e.getMessage();
			} catch (IOException e) {
				errorMsg = e.getMessage();
			} catch (Exception e) {
				errorMsg = e.getMessage();
			}
			// Any caught exception's message is stored under "err", where the failure dialog reads
			// it, unless the API already sent one there. A null message adds no entry.
			if (errorMsg != null && !hm.containsKey("err")) {
				hm.put("err", errorMsg);
			}
			return hm;
		}

		@Override
		protected void onPostExecute(HashMap<String, String> result) {
			// The chosen path depends on the stored and typed values. Example: with "rem" off, the
			// port field keeps its initial contents; if that differs from the stored "5060", the
			// condition holds and createNewAccount runs even when the credentials match.
			if (result != null) {
				if (result.get("status") != null
						&& result.get("status").equals("1")) {

					if (prefid == null || prefpass == null || prefsrvr == null
							|| prefport == null || prefid.equals("")
							|| prefpass.equals("") || prefsrvr.equals("")
							|| prefport.equals("") || isFromWelcome
							|| !prefid.equals(id.getText().toString().trim())
							|| !prefpass.equals(pass.getText().toString()
									.trim())
							|| !prefport.equals(port.getText().toString()
									.trim())
							|| !prefsrvr.equals(srvr.getText().toString()
									.trim())) {
						createNewAccount();
					} else {
						gotoDialPad();
					}
					// Saved after navigation has started; a "bal" of " 12.50 " is stored as
					// "Credit : 12.50".
					Engin.getEditor().putString("acccount_bal",
							"Credit : " + result.get("bal").trim());
					Engin.getEditor().commit();
				} else {
					// The message is the API's own "err" value or the caught exception's message,
					// whichever doInBackground left.
					CustomAlertDialog.showAlert(SipLogin.this, null, null,
							"Authentication failed", result.get("err"), false,
							"", true, "Try Again", true, null);
				}
			} else {
				CustomAlertDialog.showAlert(SipLogin.this, null, null,
						"Error", "Null Recieved from server", false, "", true,
						"Ok", true, null);
			}
			// Runs on every path, so the form is usable again after a failed attempt.
			pb.setVisibility(View.GONE);
			toggleEnable(true);
			super.onPostExecute(result);
		}
	}

	/**
	 * The "rem" choice is committed right away, not at login. Restore opens Welcome only when
	 * checked; unchecking does nothing.
	 */
	public void onCheckedChanged(CompoundButton v, boolean isChecked) {
		if (v.getId() == R.id.remcb) {
			if (isChecked) {
				Engin.getEditor().putBoolean("rem", true);
			} else
				Engin.getEditor().putBoolean("rem", false);
			Engin.getEditor().commit();
		}
		if (v.getId() == R.id.restore && isChecked) {
			gotoWelcome();
		}

	}

}
