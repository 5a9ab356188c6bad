// Stand-in for ZXing's Android client class Contents: the contact-insert intent keys, in the order
// a contact's phone numbers, e-mails and addresses fill them.
package com.google.zxing.client.android;

import android.provider.ContactsContract;

public final class Contents {
	public static final String[] PHONE_KEYS = { ContactsContract.Intents.Insert.PHONE,
			ContactsContract.Intents.Insert.SECONDARY_PHONE, ContactsContract.Intents.Insert.TERTIARY_PHONE };

	public static final String[] EMAIL_KEYS = { ContactsContract.Intents.Insert.EMAIL,
			ContactsContract.Intents.Insert.SECONDARY_EMAIL, ContactsContract.Intents.Insert.TERTIARY_EMAIL };

	public static final String[] ADDRESS_KEYS = { ContactsContract.Intents.Insert.POSTAL };

	private Contents() {
	}
}
