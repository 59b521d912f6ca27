/*
 * Turns registry attribute and element values that may be localization keys into display text.
 * Values from IConfigurationElement always go through translate via a wrapper, while
 * IStructuredElement values are translated only when the element says it is translatable. Lookups
 * use a BundleLocalization service found through one static, lazily opened ServiceTracker that all
 * calls share.
 */
package com.ibm.team.dashboard.service.internal.util;

import com.ibm.team.dashboard.service.internal.registry.ConfigurationElementWrapper;
import com.ibm.team.dashboard.service.internal.registry.IStructuredElement;
import com.ibm.team.repository.service.ClientMessages;

import java.util.Enumeration;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.osgi.service.localization.BundleLocalization;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.util.tracker.ServiceTracker;

public class NLSUtil {

	/**
	 * Created and opened on the first lookup, then reused by later calls; nothing here closes it.
	 */
	private static ServiceTracker _serviceTracker;

	public static String getAttribute(String name, IConfigurationElement elem) {
		return translate(elem.getAttribute(name),
				new ConfigurationElementWrapper(elem));
	}

	/**
	 * When the element is not translatable the raw attribute is returned, so a leading '%' is
	 * kept.
	 */
	public static String getAttribute(String name, IStructuredElement elem) {
		String value = elem.getAttribute(name);
		if (elem.isTranslatable())
			return translate(value, elem);
		return value;
	}

	public static String getValue(IConfigurationElement elem) {
		return translate(elem.getValue(),
				new ConfigurationElementWrapper(elem));
	}

	public static String getValue(IStructuredElement elem) {
		String value = elem.getValue();
		if (elem.isTranslatable())
			return translate(value, elem);
		return value;
	}

	/**
	 * Only values starting with '%' are treated as keys, so "%title" looks up "title"; null gives
	 * null, and any other string, including an empty one, is returned unchanged.
	 */
	private static String translate(String str, IStructuredElement elem) {
		if (str != null) {
			if (str.length() > 0 && str.charAt(0) == '%') {
				String key = str.substring(1);
				Bundle bundle = Platform
						.getBundle(elem.getContributor());

				// Locales are tried in enumeration order and the first bundle holding the key
				// wins; if none has it, the original "%title" comes back.
				Enumeration<Locale> locales = ClientMessages.getLocales();
				while (locales.hasMoreElements()) {
					Locale locale = locales.nextElement();
					ResourceBundle resourceBundle = getResourceBundle(bundle,
												locale.toString());
					if (resourceBundle != null) {
						try {
							return resourceBundle.getString(key);
						} catch (MissingResourceException mre) {
							// ignore
						}
					}
				}

				return str;
			}
			return str;
		}
		return null;
	}
	
		
	private static ResourceBundle getResourceBundle(Bundle bundle, String locale) {
		if(_serviceTracker == null)
		{
			BundleContext context = Platform.getBundle("com.ibm.team.dashboard.service").getBundleContext(); //$NON-NLS-1$
			_serviceTracker = new ServiceTracker(context, BundleLocalization.class.getName(), null);
			_serviceTracker.open();
		}
		
		// The tracker can hold no service, and then null makes translate skip this locale.
		BundleLocalization localization = (BundleLocalization)_serviceTracker.getService();
		if(localization != null){
			return localization.getLocalization(bundle, locale);
		}
		
		return null;
	}

}
