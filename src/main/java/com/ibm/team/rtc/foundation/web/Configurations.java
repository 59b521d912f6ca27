/*
 * Answers feature-flag questions from per-component name/value settings that the server supplies
 * as initialization data. A URL query-string override can optionally be checked first. One lazily
 * created instance is shared through getInstance. isEnabled reaches the server setting through
 * getConfiguration, which finds one named entry inside one component.
 */
package com.ibm.team.rtc.foundation.web;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dom.BrowserEnvironment;
import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.JSConstants;
import com.ibm.jdojo.lang.annotations.Overload;
import com.ibm.jdojo.util.JSMap;
import com.ibm.team.rtc.foundation.web.util.Initialization;

public class Configurations extends DojoObject {

	private static Configurations INSTANCE = null;

	public static Configurations getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new Configurations();
		}
		return INSTANCE;
	}

	private Configurations() {
		// hiding the constructor
		super();
	}

	/**
	 * Returns null when the initialization data or either array is missing, when no component or
	 * more than one component has this componentId, or when zero or several entries have this
	 * name. Duplicates therefore hide a setting rather than picking one.
	 */
	public InitializationDataTypes.Configuration getConfiguration(final String componentId, final String configurationName) {
		InitializationDataTypes.ComponentConfigurations data = Initialization.getData(InitializationDataTypes.CONF_FEATURES_INITIALIZATION_DATA);
		if ( (data != null) && (data.configurations != null) ) {
			InitializationDataTypes.ComponentConfiguration[] components = dojo.filter(data.configurations, new dojo.Selector<InitializationDataTypes.ComponentConfiguration>() {

				@Override
				public boolean select(InitializationDataTypes.ComponentConfiguration element, int index, InitializationDataTypes.ComponentConfiguration[] array) {
					if (element.componentId == componentId) {
						return true;
					}
					return false;
				}
			});

			if ( (components.length == 1) && (components[0].configurations != null) ) {
				InitializationDataTypes.Configuration[] configurations = dojo.filter(components[0].configurations,
						new dojo.Selector<InitializationDataTypes.Configuration>() {

							@Override
							public boolean select(InitializationDataTypes.Configuration element, int index, InitializationDataTypes.Configuration[] array) {
								if (element.name == configurationName) {
									return true;
								}
								return false;
							}
						});

				return (configurations.length == 1) ? configurations[0] : null;
			}
		}
		return null;
	}

	@Overload
	public boolean isEnabled(String componentId, String feature) {
		// Leaves checkBrowser unset, so the query string is not consulted and only the server
		// setting decides.
		return isEnabled(componentId, feature, (Boolean) JSConstants.VOID);
	}

	public boolean isEnabled(String componentId, String feature, boolean checkBrowser) {
		if (checkBrowser && isEnabledOnBrowser(feature))
			return true;
		return isEnabledOnServer(componentId, feature);
	}

	private boolean isEnabledOnServer(String componentId, String feature) {
		InitializationDataTypes.Configuration configuration = getConfiguration(componentId, feature);
		// Only the exact string "true" enables a feature; "TRUE", "1" or a missing entry all give
		// false.
		if ( (configuration != null) && (configuration.value == "true") ) {
			return true;
		}
		return false;
	}

	private boolean isEnabledOnBrowser(String feature) {
		Object value = null;
		String queryString = BrowserEnvironment.window.location.search;
		if (queryString != null && queryString.length() > 0) {
			// A leading '?' is dropped before parsing. For example, "?beta=1&old=false" becomes
			// "beta=1&old=false", where beta gives true and old gives false.
			queryString = queryString.charAt(0) == '?' ? queryString.substring(1) : queryString;
			JSMap<Object> queryParams = (JSMap<Object>) dojo.queryToObject(queryString);
			value = queryParams.get(feature);
		}
		// A key given twice comes back as an array and is ignored. A key with an empty value, such
		// as "beta=", is not "false" and so counts as enabled.
		return (value == null || dojo.isArray(value)) ? false : (value != "false");
	}
}
