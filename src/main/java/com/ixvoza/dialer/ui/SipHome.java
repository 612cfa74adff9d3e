package com.ixvoza.dialer.ui;

import android.app.Activity;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvoza.dialer.R;
import com.ixvoza.dialer.graphics.Engin;

/**
 * The dial pad: the account's balance and the phone's contacts, each with a call button.
 */
public class SipHome extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.siphome);
		((TextView) findViewById(R.id.bal)).setText(Engin.getPref().getString(
				"acccount_bal", ""));
		// One row a number, keyed by the contact's id, which the adapter needs for the photo.
		MatrixCursor contacts = new MatrixCursor(new String[] { Contacts._ID,
				Phone.DISPLAY_NAME, Phone.NUMBER });
		Cursor phones = getContentResolver().query(Phone.CONTENT_URI,
				new String[] { Phone.CONTACT_ID, Phone.DISPLAY_NAME, Phone.NUMBER },
				null, null, Phone.DISPLAY_NAME);
		if (phones != null) {
			while (phones.moveToNext())
				contacts.addRow(new Object[] { phones.getLong(0),
						phones.getString(1), phones.getString(2) });
			phones.close();
		}
		((ListView) findViewById(R.id.contacts)).setAdapter(new phonebookAdapter(this,
				R.layout.phonebook_row, contacts, new String[] { Phone.DISPLAY_NAME,
						Phone.NUMBER }, new int[] { R.id.name, R.id.num }));
	}
}
