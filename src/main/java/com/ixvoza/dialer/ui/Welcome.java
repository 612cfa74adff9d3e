/*
 * Asks for an API host, builds a URL by adding a fixed suffix, and checks it in the background
 * with Balance.getCheckApi. When the check returns "1", it opens SipLogin with the chosen protocol
 * plus the URL as its "api" extra and finishes. Other results appear as toasts. A WhatsNewScreen
 * is shown first, and an incoming "api" extra prefills the field with protocol and suffix removed.
 */
package com.ixvoza.dialer.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.ixvoza.dialer.R;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;

public class Welcome extends Activity implements View.OnClickListener {
	private EditText api;
	private Button next;
	private ProgressBar pb;
	private RadioGroup proto;
	/**
	 * Set by onClick and read by Validate on both threads; it never includes the protocol.
	 */
	String url = "";
	String urlSuffix = "/androida2billing/index.php";
	/**
	 * Starts as plain http and changes only through the radio group.
	 */
	private String protoType = "http://";
	private boolean isFromLogin;
	/**
	 * Only "demo" changes behaviour: it fixes the URL text, disables editing and hides the
	 * protocol choice.
	 */
	String appType = "pro";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WhatsNewScreen wns = new WhatsNewScreen(this);
		wns.show();
		this.setContentView(R.layout.welcome);
		
		Intent intent = getIntent();
		isFromLogin = intent.hasExtra("api");
		pb = (ProgressBar) findViewById(R.id.api_screenpb);
		api = (EditText) findViewById(R.id.apiuri);
		if (isFromLogin && intent.getStringExtra("api") != null) {
			String apitxt = intent.getStringExtra("api").trim()
					.replaceAll("http://", "");
			apitxt = apitxt.trim()
					.replaceAll("https://", "")
					.trim().replaceAll(urlSuffix, "");

			api.setText(apitxt);
		}
		next = (Button) findViewById(R.id.next);
		pb.setVisibility(View.GONE);
		next.setOnClickListener(this);
		proto = (RadioGroup) findViewById(R.id.proto);
		// Only records the choice; it is read when Validate succeeds.
		proto.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.http:
					protoType = "http://";
					break;

				case R.id.https:
					protoType = "https://";
					break;

				}
			}
		});
		if (appType.equals("demo")) {
			api.setText("server.demo.example/androida2billing/index.php");
			api.setEnabled(false);
			proto.setVisibility(View.GONE);
		}
	}

	public void onClick(View v) {
		// All whitespace is removed, so " my host " becomes "myhost/androida2billing/index.php".
		// Empty input leaves just the suffix, which triggers the toast.
		url = api.getText().toString().trim().replaceAll("\\s+", "")
				+ urlSuffix;
		if (url != null && !url.equals(urlSuffix)) {
			Validate validate = new Validate();
			validate.execute("");
		} else {
			Toast.makeText(this, "Please Enter Api URL.", Toast.LENGTH_LONG)
					.show();
			pb.setVisibility(View.GONE);
		}
	}

	private class Validate extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			pb.setVisibility(View.VISIBLE);
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			// Kept as the result when a general Exception is caught. A null return from
			// getCheckApi passes through as the invalid case.
			String s = "Communication Error: Wrong URL/NO Active Data Connection. ";
			try {
				s = Balance.getCheckApi(Welcome.this, url.trim());
			} catch (ParseException e) {
				s = "Parse Exception " + e.getMessage();
			} catch (UnsupportedEncodingException e) {
				s = "Unsupported Encoding Exception " + e.getMessage();
			} catch (ClientProtocolException e) {
				s = "Incorrect API URI." + e.getMessage();
			} catch (IOException e) {
				s = "Communication Error: Wrong URL/NO Active Data Connection. "
						+ e.getMessage();
			} catch (Exception e) {
			}
			return s;
		}

		@Override
		protected void onPostExecute(String result) {
			// "1" is valid, "0" is blocked and null is invalid. Any other string, such as an error
			// message, is shown as it is.
			if (result != null && result.equals("1")) {
				Intent intent = new Intent(Welcome.this, SipLogin.class);
				intent.putExtra("api", protoType + url.trim());
				startActivity(intent);
				Welcome.this.finish();
			} else if (result == null) {
				Toast.makeText(Welcome.this,
						"This URL is not valid for api.", Toast.LENGTH_LONG)
						.show();
			} else if (result != null && result.equals("0")) {
				Toast.makeText(Welcome.this, "Your status is blocked.",
						Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(Welcome.this, result, Toast.LENGTH_LONG).show();
			}
			pb.setVisibility(View.GONE);
			super.onPostExecute(result);
		}
	}
}
