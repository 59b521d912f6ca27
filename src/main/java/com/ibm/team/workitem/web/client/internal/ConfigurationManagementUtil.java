/*
 * Strips the oslc_config.context query parameter from URLs with regular expressions.
 */
package com.ibm.team.workitem.web.client.internal;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.util.JSRegExp;
import com.ibm.jdojo.util.JSStrings;

public class ConfigurationManagementUtil extends DojoObject {

	public final static String HAS_DEFAULT_OSLC_LINK_TYPE_MAPPINGS = "hasOslcDefaultLinkTypeMappings";
	
	public static String removeConfigurationParameter(String url) {
		return _removeParameter(url, "oslc_config.context");
	}

	private static String _removeParameter(String url, String parameterToRemove) {
		// A null URL is returned as null without touching the regular expressions.
		if(url == null) {
			return null;
		}
		// Removes every occurrence of name=value up to and including the next & or ;, or to the
		// end of the string. For example, "a?oslc_config.context=x&b=1" becomes "a?b=1".
		String result = JSStrings.replace(url, new JSRegExp(parameterToRemove + "=.*?($|[&;])", "g"), "");
		// Trace for a final parameter: "a?oslc_config.context=x" becomes "a?" and then "a".
		if(!url.equals(result)) {
			//An occurrence of regular expression was removed, remove now a trailing and or ?
			result = JSStrings.replace(result, new JSRegExp("[&|?]$"), "");
		}
		return result;
	}
	
}
