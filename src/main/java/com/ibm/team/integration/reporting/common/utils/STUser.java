/*
 * Holds a user's URI, mailbox URI, name and email address, copied from a map keyed by those field
 * names; a key missing from the map leaves its field null.
 */
package com.ibm.team.integration.reporting.common.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

public class STUser {
	public String uri;	
	public String mboxUri;
	public String name;
	public String emailAddress;

	public STUser(HashMap<String, String> user)
	{

		uri = user.get("uri"); 
		name = user.get("name");	
		emailAddress = user.get("emailAddress");
		mboxUri = user.get("mboxUri");

	}

	/**
	 * URL-encodes the mailbox URI as UTF-8 and then restores only a leading mailto colon, so the @
	 * sign becomes %40 while the scheme prefix stays readable.
	 */
	public String getEncodedMboxUri() {
		try {
			return URLEncoder.encode(mboxUri, "UTF-8").replaceFirst("^mailto%3A", "mailto:");
		} catch (UnsupportedEncodingException e) {
			return mboxUri;
		}
	}

	/**
	 * The string form is the raw, unencoded mailbox URI.
	 */
	@Override
	public String toString() {
		return mboxUri;
	}
	
}
