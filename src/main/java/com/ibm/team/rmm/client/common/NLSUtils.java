package com.ibm.team.rmm.client.common;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;

public class NLSUtils {

	// cached per bundle name and locale
	private static Map<String, ResourceBundle> resourceBundles = new HashMap<String, ResourceBundle>();
	
	// language aware expressions
	public static String addLanguageFilter(String varTerm, String predTerm, String bindName, String locale) {
		String varFull = varTerm;
		// A term starting with '<' is an IRI and is used as is; anything else is taken as a
		// variable name.
		if(!varFull.startsWith("<")) //$NON-NLS-1$
			varFull = "" + '?' + varTerm; //$NON-NLS-1$
		String lang = locale.replace('_', '-').toLowerCase();
		String text = "    OPTIONAL {\n"; //$NON-NLS-1$
		text += "        " + varFull + " " + predTerm + " " + "?" + bindName + " .\n"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
		text += "        FILTER (lang(" + "?" + bindName + ") = '" + lang + "') }\n";               //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		// Example: locale "en_US" gives tag "en-us" and the fallback "en".
		if(lang.contains("-")) { //$NON-NLS-1$
			text += "    OPTIONAL {\n";  //$NON-NLS-1$
			text += "        " + varFull + " " + predTerm + " " + "?" + bindName + " .\n";  //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
			text += "        FILTER (lang(" + "?" + bindName + ") = '" + lang.substring(0, lang.indexOf('-')) + "') }\n"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		} else {
			text += "    OPTIONAL {\n";  //$NON-NLS-1$
			text += "        " + varFull + " " + predTerm + " " + "?" + bindName + " .\n";  //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
			text += "        FILTER (langMatches(lang(" + "?" + bindName + "), '" + lang + "')) }\n";  //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
		}
		text += "    OPTIONAL {\n"; //$NON-NLS-1$
		text += "        " + varFull + " " + predTerm + " " + "?" + bindName + " .\n"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
		text += "        FILTER (lang(" + "?" + bindName + ") = '') }\n"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		text += "    OPTIONAL { " + varFull + " " + predTerm + " " + "?" + bindName + " }\n"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
		return text;
	}
	
	/*
	 * Translate key to the language specified by locale.
     * resource bundles are per class
     * @param clazz - Class to access the appropriate resource bundles, typically .this
     * @param bundleName - name of the bundle (without explicit locale dependency) typically a constant
	 */
	public static String translate(Class clazz, String bundleName, Locale locale, String key) {
		String bundleKey = bundleName + (locale != null ? locale.toString() : ""); //$NON-NLS-1$
		ResourceBundle localeBundle = resourceBundles.get(bundleKey);
		if(localeBundle == null) {
			// load appropriate bundle from resources
            try {
                // A failed load is not cached, so it is tried again on the next call.
                localeBundle = ResourceBundle.getBundle(bundleName, locale != null ? locale : new Locale(""), clazz.getClassLoader()); //$NON-NLS-1$
			} catch (Exception e) {
				// do nothing - just use key as text
                return key;
			}
            // save for later access
			resourceBundles.put(bundleKey, localeBundle);
		}
		// attempt to pick translated string from resource bundle
		return localeBundle.getString(key);
	}
	
}
