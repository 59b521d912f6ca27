/*
 * Contributes every key of the qp_messages bundle to the application message file, in the global
 * scope because getContext returns null. The bundle loaded for the JVM default locale decides
 * which keys exist. Each value is then looked up again through ClientMessages for the requested
 * locale.
 */
package com.ibm.team.qp.internal.app;

import com.ibm.team.json.JSONObject;
import com.ibm.team.qp.app.IMessagesProvider;
import com.ibm.team.repository.service.ClientMessages;

import java.util.Arrays;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Vector;

public class QuickPlannerMessagesProvider implements IMessagesProvider {

    private static final String BUNDLE_NAME = "com.ibm.team.qp.internal.app.qp_messages"; //$NON-NLS-1$

	private final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

    @Override
    public String getContext() {
        return null;
    }

    @Override
    public JSONObject getMessages(Locale locale) {
		Vector<Locale> locales = new Vector<>(Arrays.asList(new Locale[]{locale}));

		JSONObject json = new JSONObject();
		for (String key : RESOURCE_BUNDLE.keySet()) {
			json.put(key, ClientMessages.getString(this, BUNDLE_NAME, key, locales.elements()));
		}

		return json;
    }

}
