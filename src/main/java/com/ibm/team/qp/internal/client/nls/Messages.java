package com.ibm.team.qp.internal.client.nls;

import com.ibm.team.json.JSONObject;
import com.ibm.team.repository.service.ClientMessages;

import java.util.Arrays;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Vector;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {

	private static final String BUNDLE_NAME = "com.ibm.team.qp.internal.client.nls.messages"; //$NON-NLS-1$
	/**
	 * Loaded with the JVM default locale. Only its key set is read, so every key listed there
	 * becomes a JSON entry; the values come from ClientMessages for the requested locale.
	 */
	private final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);
	
	/**
	 * Returns a {@link JSONObject} containing every key of the messages bundle
	 * mapped to its message for the provided <code>locale</code>.
	 * @param locale The requested locale
	 * @return A {@link JSONObject} with the message keys and their localized values
	 */
	public JSONObject asJson(Locale locale) {
		@SuppressWarnings("unchecked")
		final Vector<Locale> locales = new Vector<Locale>(Arrays.asList(new Locale[] {locale}));
		final JSONObject json = new JSONObject();
		for (String key : RESOURCE_BUNDLE.keySet()) {
			json.put(key, ClientMessages.getString(Messages.this, BUNDLE_NAME, key, locales.elements()));
		}
		return json;
	}
	
}
