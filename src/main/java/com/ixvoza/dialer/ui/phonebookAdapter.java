/*
 * Binds contact rows from a cursor for a phone book list. The base adapter fills the mapped views;
 * bindView then sets the contact photo from the row's _ID and wires a call button. The button
 * reads the number text at click time and starts ACTION_CALL with a "csip" URI built by SipUri.
 * The Messenger's handler only defers to Handler's default handling.
 */
package com.ixvoza.dialer.ui;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.support.v4.widget.SimpleCursorAdapter;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvoza.dialer.R;
import com.ixvoza.dialer.api.SipUri;

public class phonebookAdapter extends SimpleCursorAdapter {
	Cursor cursor;
	Context context;
	SharedPreferences settings;

	/**
	 * Messages sent through this Messenger reach IncomingHandler, which only calls the base
	 * handler.
	 */
	Messenger mMessenger = new Messenger(new IncomingHandler());

	public phonebookAdapter(Context context, int layout, Cursor c,
			String[] from, int[] to) {
		super(context, layout, c, from, to);

		this.context = context;
		this.cursor = c;
	}

	/**
	 * The column index comes from the cursor given to the constructor and the value from c, so
	 * both must expose _ID. An _ID of 42 gives the contact URI for 42 with "/photo" appended.
	 */
	private Uri loadContactPhoto(ContentResolver cr, Cursor c) {

		Uri contactUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI,
				c.getLong(cursor.getColumnIndex(ContactsContract.Contacts._ID)));

		return Uri.withAppendedPath(contactUri,
				ContactsContract.Contacts.Photo.CONTENT_DIRECTORY);
	}

	@Override
	public void bindView(View view, final Context context, Cursor cursor) {
		super.bindView(view, context, cursor);
		// Read again on every bind.
		settings = PreferenceManager.getDefaultSharedPreferences(context);
		ImageButton imb = (ImageButton) view.findViewById(R.id.imb);
		ImageView img = (ImageView) view.findViewById(R.id.img);
		TextView name = (TextView) view.findViewById(R.id.name);
		// getCursor() is the adapter's cursor, which CursorAdapter has already moved to this row
		// before calling bindView.
		img.setImageURI(loadContactPhoto(context.getContentResolver(),
				getCursor()));

		// Final so the click listener can read it; super.bindView has already filled it from the
		// cursor.
		final TextView num = (TextView) view.findViewById(R.id.num);

		imb.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// A row with no number text does nothing when tapped.
				if (!TextUtils.isEmpty(num.getText().toString())) {
					Intent it = new Intent(Intent.ACTION_CALL);
					it.setData(Uri.fromParts(
							"csip",
							SipUri.getCanonicalSipContact(num.getText()
									.toString(), false), null));
					// Needed because the context may not be an Activity, and starting an activity
					// from such a context requires a new task.
					it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(it);

				}
			}
		});

	}

	class IncomingHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}
	}

}
