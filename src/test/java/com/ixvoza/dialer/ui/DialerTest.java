/*
 * Robolectric tests that drive the login, welcome, wizard and dial pad screens against ApiStub
 * HTTP servers on the loopback address. Background tasks wait in a paused executor until click
 * runs them. Each test starts a stub on 8089 and may add one on 8090, and every server is stopped
 * after the test. A ContentProvider stands in for the phone's contacts.
 */
package com.ixvoza.dialer.ui;

import static com.ixvoza.dialer.api.SipUri.getCanonicalSipContact;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvoza.dialer.R;
import com.ixvoza.dialer.graphics.Engin;
import com.ixvoza.dialer.wizards.BasePrefsWizard;
import com.sun.net.httpserver.HttpServer;

import java.io.FileNotFoundException;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import stubs.ApiStub;

@RunWith(RobolectricTestRunner.class)
public class DialerTest {
	/**
	 * The full API url of the second stub; a checked Welcome screen is expected to hand on exactly
	 * this.
	 */
	private static final String OTHER_API = "http://localhost:8090" + ApiStub.API_PATH;
	/**
	 * AsyncTask work queues here and runs only on executor.runAll, so a test decides when each
	 * request goes out.
	 */
	private final PausedExecutorService executor = new PausedExecutorService();
	/**
	 * Every server started is kept here, so stopApis shuts down the extra ones too.
	 */
	private final List<HttpServer> apis = new ArrayList<HttpServer>();

	@Before
	public void startApi() throws Exception {
		// This has to happen before any activity starts, so their tasks land in the paused
		// executor.
		ShadowPausedAsyncTask.overrideExecutor(executor);
		// The tests expect the app's default API at localhost:8089, as the assert on the apiuri
		// field shows.
		startApi(8089, false);
	}

	@After
	public void stopApis() {
		for (HttpServer api : apis)
			api.stop(0);
	}

	private void startApi(int port, boolean blocked) throws Exception {
		// The path resolves against the working directory. The accounts file must hold alice with
		// password wonderland and balance 12.50, and an account for bob with password builder.
		apis.add(ApiStub.start(port, Paths.get("stubs/accounts.txt"), blocked));
	}

	private static <T extends Activity> T start(Class<T> type, Intent intent) {
		// setup drives the activity through create, start and resume.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Types into the field, clicks the button and waits for its request; returns what it opened. */
	private Intent click(Activity activity, int field, String value, int button) {
		((EditText) activity.findViewById(field)).setText(value);
		activity.findViewById(button).performClick();
		// Runs the queued request, then idles the main looper so the result reaches the screen
		// before the next started intent is read; that intent is null when nothing opened.
		executor.runAll();
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(activity).getNextStartedActivity();
	}

	private Intent login(Activity activity, String user, String pass) {
		((EditText) activity.findViewById(R.id.idet)).setText(user);
		return click(activity, R.id.passet, pass, R.id.login);
	}

	private static String alertTitle() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString();
	}

	/**
	 * A negative type means no active network, which makes Engin.isOnline false; any other value
	 * is a connected network of that type.
	 */
	private static void setNetwork(int type) {
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(
				Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(type < 0 ? null
				: ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0,
						true, NetworkInfo.State.CONNECTED));
	}

	@Test
	public void startShowsLoginWithServerControlsHidden() {
		SipLogin login = start(SipLogin.class, null);
		assertEquals(View.GONE, login.findViewById(R.id.srvret).getVisibility());
		assertEquals(View.GONE, login.findViewById(R.id.portet).getVisibility());
		assertEquals(View.GONE, login.findViewById(R.id.restore).getVisibility());

		// A stored server with rem set prefills the server field; the port shows 5060 although the
		// stored server has no port.
		Engin.getEditor().putString("server", "pbx").putBoolean("rem", true).commit();
		SipLogin stored = start(SipLogin.class, null);
		assertEquals("pbx", text(stored, R.id.srvret));
		assertEquals("5060", text(stored, R.id.portet));
	}

	@Test
	public void loginStoresAccountAndRememberedLoginGoesStraightToDialPad() {
		SipLogin first = start(SipLogin.class, null);
		// Remember is ticked first, so the next SipLogin prefills the user and its login goes
		// straight to the dial pad.
		first.findViewById(R.id.remcb).performClick();
		Intent wizard = login(first, "alice", "wonderland");
		// The stub's bal for alice, 12.50, is stored with the "Credit : " prefix.
		assertEquals("Credit : 12.50", Engin.getPref().getString("acccount_bal", null));
		BasePrefsWizard prefs = start(BasePrefsWizard.class, wizard);
		assertEquals(SipHome.class.getName(),
				shadowOf(prefs).getNextStartedActivity().getComponent().getClassName());
		assertEquals("alice", Engin.getPref().getString("username", null));
		assertEquals("wonderland", Engin.getPref().getString("password", null));
		// BasePrefsWizard joins the server "localhost" and port "5060" with a colon.
		assertEquals("localhost:5060", Engin.getPref().getString("server", null));
		assertEquals(first.getString(R.string.server_api), Engin.getPref().getString("api", null));

		SipLogin again = start(SipLogin.class, null);
		assertEquals("alice", text(again, R.id.idet));
		assertEquals(SipHome.class.getName(),
				click(again, R.id.idet, "alice", R.id.login).getComponent().getClassName());
	}

	@Test
	public void wrongPasswordOrNoApiShowsAlertAndEnablesLoginAgain() {
		SipLogin login = start(SipLogin.class, null);
		// A wrong password opens nothing; the alert shows the stub's err text.
		assertNull(login(login, "alice", "nope"));
		assertEquals("Authentication failed", alertTitle());
		assertEquals("Wrong username or password.",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertTrue(login.findViewById(R.id.login).isEnabled());

		// With no server listening, the request fails and the same alert shows.
		stopApis();
		// The reset keeps alertTitle from reading the earlier dialog.
		ShadowAlertDialog.reset();
		assertNull(login(login, "alice", "wonderland"));
		assertEquals("Authentication failed", alertTitle());
		assertTrue(login.findViewById(R.id.login).isEnabled());
	}

	@Test
	public void loginSendsNothingWithAnEmptyFieldOrNoNetwork() {
		SipLogin login = start(SipLogin.class, null);
		// A password of one space counts as empty: its label turns fv_login and no request or
		// alert follows.
		login(login, "alice", " ");
		assertEquals(login.getResources().getColor(R.color.fv_login),
				((TextView) login.findViewById(R.id.passtv)).getCurrentTextColor());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// With no network, the login shows an alert and stores no balance.
		setNetwork(-1);
		login(login, "alice", "wonderland");
		assertEquals("No network Found", alertTitle());
		assertNull(Engin.getPref().getString("acccount_bal", null));
	}

	@Test
	public void exitUnregistersAndCloses() {
		// Under the runner's default network, exit still finishes the screen and shows a toast
		// naming WIFI, but leaves has_been_quit unset.
		SipLogin mobile = start(SipLogin.class, null);
		shadowOf(mobile).clickMenuItem(R.id.exit);
		assertTrue(ShadowToast.getTextOfLatestToast().contains("WIFI"));
		assertTrue(mobile.isFinishing());
		assertFalse(Engin.getPref().getBoolean("has_been_quit", false));

		// Wifi takes incoming calls by default, so exit sets has_been_quit and sends two
		// broadcasts; the second unregisters with SipHome as the outgoing activity.
		setNetwork(ConnectivityManager.TYPE_WIFI);
		SipLogin wifi = start(SipLogin.class, null);
		shadowOf(wifi).clickMenuItem(R.id.exit);
		assertTrue(Engin.getPref().getBoolean("has_been_quit", false));
		assertTrue(wifi.isFinishing());
		List<Intent> sent = shadowOf(wifi.getApplication()).getBroadcastIntents();
		assertEquals(2, sent.size());
		assertEquals("com.ixvoza.dialer.service.ACTION_OUTGOING_UNREGISTER", sent.get(1).getAction());
		assertEquals(new ComponentName(wifi, SipHome.class),
				sent.get(1).getParcelableExtra("outgoing_activity"));
	}

	@Test
	public void restoreOpensWelcomeWhoseCheckedApiReachesTheAccount() throws Exception {
		// The second stub is the API that Welcome checks and hands on.
		startApi(8090, false);
		SipLogin login = start(SipLogin.class, null);
		login.findViewById(R.id.restore).performClick();
		Intent open = shadowOf(login).getNextStartedActivity();
		Welcome welcome = start(Welcome.class, open);
		// The first Welcome start shows what's new for 1.0; the second shows nothing, since the
		// version is now stored.
		assertEquals("What's new in 1.0", alertTitle());
		assertEquals("localhost:8089", text(welcome, R.id.apiuri));
		ShadowAlertDialog.reset();
		start(Welcome.class, open);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// Checking localhost:8090 opens SipLogin with OTHER_API, and a login from there stores it
		// as the api.
		Intent checked = click(welcome, R.id.apiuri, "localhost:8090", R.id.next);
		assertEquals(OTHER_API, checked.getStringExtra("api"));
		SipLogin fromWelcome = start(SipLogin.class, checked);
		start(BasePrefsWizard.class, login(fromWelcome, "bob", "builder"));
		assertEquals(OTHER_API, Engin.getPref().getString("api", null));
	}

	@Test
	public void apiCheckToastsBlockedInvalidAndEmpty() throws Exception {
		// The blocked stub answers status=0, which gives the blocked toast. The /none path answers
		// 404, so the status is null and the url is refused. A blank field sends no request.
		startApi(8090, true);
		Welcome welcome = start(Welcome.class, null);
		assertNull(click(welcome, R.id.apiuri, "localhost:8090", R.id.next));
		assertEquals("Your status is blocked.", ShadowToast.getTextOfLatestToast());
		assertNull(click(welcome, R.id.apiuri, "localhost:8090/none", R.id.next));
		assertEquals("This URL is not valid for api.", ShadowToast.getTextOfLatestToast());
		assertNull(click(welcome, R.id.apiuri, " ", R.id.next));
		assertEquals("Please Enter Api URL.", ShadowToast.getTextOfLatestToast());
	}

	/** Stands for the phone's contacts; records the photos asked for, and has none. */
	public static class Contacts extends ContentProvider {
		/**
		 * Filled by openTypedAssetFile and read by the dial pad test.
		 */
		static final List<Uri> photos = new ArrayList<Uri>();

		public Cursor query(Uri uri, String[] projection, String where, String[] args, String order) {
			MatrixCursor phones = new MatrixCursor(projection);
			// The uri, selection and order are ignored, so every query returns these two rows: one
			// with a sip number and one with an empty number.
			phones.addRow(new Object[] { 7L, "Ann", "sip:100@pbx" });
			phones.addRow(new Object[] { 9L, "Bob", "" });
			return phones;
		}

		public AssetFileDescriptor openTypedAssetFile(Uri uri, String type, Bundle opts)
				throws FileNotFoundException {
			photos.add(uri);
			// The uri is recorded first; the exception then means the contact has no photo.
			throw new FileNotFoundException(uri.toString());
		}

		public boolean onCreate() { return true; }
		public String getType(Uri uri) { return null; }
		public Uri insert(Uri uri, ContentValues values) { return null; }
		public int delete(Uri uri, String where, String[] args) { return 0; }
		public int update(Uri uri, ContentValues values, String where, String[] args) { return 0; }
	}

	@Test
	public void dialPadListsContactsAndCallsTheRowNumber() {
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		Engin.getEditor().putString("acccount_bal", "Credit : 12.50").commit();
		SipHome home = start(SipHome.class, null);
		assertEquals("Credit : 12.50", text(home, R.id.bal));
		ListView list = (ListView) home.findViewById(R.id.contacts);
		assertEquals(2, list.getAdapter().getCount());

		View ann = list.getAdapter().getView(0, null, list);
		assertEquals("Ann", ((TextView) ann.findViewById(R.id.name)).getText().toString());
		assertEquals("sip:100@pbx", ((TextView) ann.findViewById(R.id.num)).getText().toString());
		// The photo is asked for by contact id: id 7 gives ".../contacts/7/photo".
		assertEquals(ContactsContract.Contacts.CONTENT_URI + "/7/photo",
				Contacts.photos.get(0).toString());
		// The call button starts ACTION_CALL with a csip uri. "sip:100@pbx" loses its scheme to
		// give 100@pbx, and FLAG_ACTIVITY_NEW_TASK is the only flag set.
		ann.findViewById(R.id.imb).performClick();
		Intent call = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("csip", call.getData().getScheme());
		assertEquals("100@pbx", call.getData().getSchemeSpecificPart());
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, call.getFlags());

		// The row with an empty number starts no call.
		list.getAdapter().getView(1, null, list).findViewById(R.id.imb).performClick();
		assertNull(shadowOf(home).getNextStartedActivity());
	}

	@Test
	public void canonicalContactDropsNameBracketsAndScheme() {
		// "5550199" has no scheme, so it gets "sip:" only when includeScheme is true.
		assertEquals("user@host", getCanonicalSipContact("\"Name\" <sip:user@host>", false));
		assertEquals("sip:user@host", getCanonicalSipContact("\"Name\" <sip:user@host>", true));
		assertEquals("user@host", getCanonicalSipContact("sip:user@host", false));
		assertEquals("sip:5550199", getCanonicalSipContact("5550199", true));
	}
}
