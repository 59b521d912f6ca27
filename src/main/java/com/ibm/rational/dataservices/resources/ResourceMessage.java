package com.ibm.rational.dataservices.resources;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * A message of a data service adapter: a key into the adapter's bundle and the arguments bound to
 * its {0}.. placeholders. The text is made when it is asked for, in the locale asked.
 */
public class ResourceMessage {

	private final ResourceBundleAccessor accessor;
	private final String messageID;
	private final Object[] parms;

	public ResourceMessage(ResourceBundleAccessor accessor, String messageID, Object... parms) {
		this.accessor = accessor;
		this.messageID = messageID;
		this.parms = parms == null ? new Object[0] : parms;
	}

	/**
	 * The text of the message in the given locale; where the bundle or the key is missing, the
	 * key and its arguments are given as they are.
	 */
	public String getMessage(Locale locale) {
		String pattern = null;
		try {
			ResourceBundle bundle = accessor == null ? null : accessor.getResourceBundle(locale);
			if (bundle != null) {
				pattern = bundle.getString(messageID);
			}
		} catch (MissingResourceException e) {
			pattern = null;
		}
		if (pattern == null) {
			StringBuilder text = new StringBuilder(messageID);
			for (Object parm : parms) {
				text.append(' ').append(parm);
			}
			return text.toString();
		}
		MessageFormat format = new MessageFormat(pattern, locale);
		return format.format(parms);
	}

	public String getMessage() {
		return getMessage(Locale.getDefault());
	}

	@Override
	public String toString() {
		return getMessage();
	}
}
