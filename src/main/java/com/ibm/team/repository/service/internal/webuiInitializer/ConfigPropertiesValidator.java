/*
 * Checks the web.suppressedPages configuration property before it is accepted: when the value is
 * present and non-empty it must parse as JSON, otherwise an error status is recorded under that
 * key. Only the variant that receives service dependencies does this; the two-argument variant
 * always throws UnsupportedOperationException.
 */
package com.ibm.team.repository.service.internal.webuiInitializer;

import com.ibm.team.integration.core.common.json.JSONObject;
import com.ibm.team.repository.service.internal.AbstractRepositoryConfigurationPropertyValidator;

import java.io.IOException;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.IStatus;

public class ConfigPropertiesValidator extends AbstractRepositoryConfigurationPropertyValidator {

	private static final String SUPPRESSED_PAGES_KEY = "web.suppressedPages"; //$NON-NLS-1$
	
	@Override
	public Map<String, IStatus> validateProperties(Map<String, Object> properties, boolean fast, Map<String, Object> serviceDependencies) {
		Map<String, IStatus> statuses = new HashMap<String, IStatus>();
		String value;
		// A missing or empty value is accepted without parsing, and the returned map stays empty.
		if ((value = (String) properties.get(SUPPRESSED_PAGES_KEY)) != null && !value.isEmpty()) {
			try {
				JSONObject.parse(new StringReader(value));
			} catch (IOException ioe) {
				statuses.put(SUPPRESSED_PAGES_KEY, createError("Invalid JSON: " + ioe.getMessage()));
			}
		}
		return statuses;
	}
	
	@Override
	public Map<String, IStatus> validateProperties(Map<String, Object> properties, boolean fast) {
		throw new UnsupportedOperationException("Service dependencies are needed to validate the configuration properties for " + getClass().getName());
	}

}
