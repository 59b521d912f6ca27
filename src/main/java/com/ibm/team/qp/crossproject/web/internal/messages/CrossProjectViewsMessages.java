/*
 * Serves the Views message set as JSON, with one entry per key in the views bundle, each resolved
 * for the requested locale.
 */
package com.ibm.team.qp.crossproject.web.internal.messages;

import com.ibm.team.json.JSONObject;
import com.ibm.team.qp.app.IMessagesProvider;
import com.ibm.team.qp.services.AbstractService;
import com.ibm.team.repository.service.ClientMessages;

import java.util.Arrays;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Vector;

public class CrossProjectViewsMessages extends AbstractService implements IMessagesProvider {
	
	private static final String BUNDLE_NAME = "com.ibm.team.qp.crossproject.web.internal.messages.views"; //$NON-NLS-1$

	/**
	 * Loaded once per instance for the default locale; it is used only to enumerate keys, while
	 * the values come from ClientMessages.
	 */
	private final ResourceBundle RESOURCE_BUNDLE =
			ResourceBundle.getBundle(BUNDLE_NAME);

	@Override
	public String getContext() {
		return "Views"; //$NON-NLS-1$
	}

	@Override
	public JSONObject getMessages(Locale locale) {
		
		// The search list holds only the requested locale and is passed to ClientMessages as an
		// Enumeration.
		Vector<Locale> searchList = new Vector<Locale>(Arrays.asList(locale));
		JSONObject messages = new JSONObject();
		
		// keySet also includes keys inherited from parent bundles, so every key reachable from the
		// base bundle gets an entry.
		for (String key : RESOURCE_BUNDLE.keySet()) {
			String value = ClientMessages.getString(this, BUNDLE_NAME, key, searchList.elements());
			messages.put(key, value);
		}
		
		return messages;
	}

}
