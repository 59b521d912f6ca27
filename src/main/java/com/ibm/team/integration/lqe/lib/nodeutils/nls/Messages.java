/*
 * Looks up messages by enum key in one resource bundle. format uses the bundle loaded once for the
 * default locale, while getClientString picks the text for a client's list of locales through
 * ClientMessages. getMissingMessages reports which keys the bundle lacks.
 */
package com.ibm.team.integration.lqe.lib.nodeutils.nls;

import com.ibm.team.integration.lqe.lib.utils.nls.ClientMessages;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {

	private final static String BUNDLE_NAME = "com.ibm.team.integration.lqe.lib.nodeutils.nls.messages"; //$NON-NLS-1$

	public enum MsgKey {
		HEARTBEAT_ERROR
		;

		public String format(Object... args) {
			try {
				String msg = RESOURCE_BUNDLE.getString(name());
				return MessageFormat.format(msg, args); 
			} catch (MissingResourceException e) {
				// Returns the key wrapped in exclamation marks instead of throwing, so
				// HEARTBEAT_ERROR with no text becomes "!HEARTBEAT_ERROR!".
				return new StringBuilder(String.valueOf('!')).append(name()).append('!').toString();
			}
		}
		
		public String getClientString(Enumeration<Locale> locales, Object... args) {
			String msgFmt = ClientMessages.getString(Messages.class, BUNDLE_NAME, name(), locales);
			return MessageFormat.format(msgFmt, args);
		}
	}
	
	/**
	 * Loaded when the class is initialized; if the bundle cannot be found, getBundle throws
	 * MissingResourceException at that point.
	 */
	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

	private Messages() {
	}

	public static List<String> getMissingMessages() {
		List<String> missing = new ArrayList<String>();
		for (MsgKey key : MsgKey.values()) {
			try {
				RESOURCE_BUNDLE.getString(key.name());
			} catch (MissingResourceException e) {
				missing.add(key.name());
			}
		}
		return missing;
	}

}
