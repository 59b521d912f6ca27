/*
 * Looks up messages by key in the CmIntMessageHandler resource bundle, loaded once at class
 * initialization, and formats them with MessageFormat when arguments are given.
 */
package com.ibm.rational.integrations.doors.cmintegration;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class CmIntMessageHandler {

	private static final String BUNDLE_NAME = "CmIntMessageHandler";
	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

	private CmIntMessageHandler() {
	}

	public static String getString(String s) {
		String str = "";
		try {
			str = RESOURCE_BUNDLE.getString(s);
		} catch (MissingResourceException e) {
			// A missing key yields the key wrapped in exclamation marks, such as !foo!, so the gap
			// is visible in logs; any other failure yields the bare key.
			str = '!' + s + '!';
		} catch (Exception e) {
			str = s;
		}
		return str;
	}

	public static String getString(String s, Object arg[]) {
		MessageFormat messageformat;
		String str = "";
		try {
			messageformat = new MessageFormat(RESOURCE_BUNDLE
					.getString(s));
			str = messageformat.format(arg);
		} catch (MissingResourceException e) {
			str = '!' + s + '!';
		} catch (Exception e) {
			str = s;
		}
		return str;

	}

	public static String getString(String s, String param){
		Object arg[] = new Object[1];
		arg[0] = param;
		return getString(s, arg);
	}

	public static String getString(String s, int param){
		Object arg[] = new Object[1];
		// The int is made a String first, so MessageFormat prints 1000 as 1000 rather than as a
		// grouped number such as 1,000.
		arg[0] = param + "";
		return getString(s, arg);
	}
}
