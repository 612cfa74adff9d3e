package com.ixvoza.dialer.api;

public class SipUri {
	/**
	 * Drops the display name, the angle brackets and the "sip:" scheme, then puts the scheme back
	 * when asked: "Name" &lt;sip:user@host&gt; gives user@host, or sip:user@host.
	 */
	public static String getCanonicalSipContact(String sipContact, boolean includeScheme) {
		String contact = sipContact.trim();
		int open = contact.indexOf('<');
		int close = contact.indexOf('>', open);
		if (open >= 0 && close > open)
			contact = contact.substring(open + 1, close).trim();
		if (contact.startsWith("sip:"))
			contact = contact.substring(4);
		return includeScheme ? "sip:" + contact : contact;
	}
}
