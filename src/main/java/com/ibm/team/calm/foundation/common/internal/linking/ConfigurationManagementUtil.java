/*
 * Reads, strips and adds the oslc_config.context query parameter on resource URLs, and groups URLs
 * by its value. The grouping method uses the read and strip helpers on each URL, so every group
 * holds URLs without that parameter, keyed by the configuration they carried.
 */
package com.ibm.team.calm.foundation.common.internal.linking;

import com.ibm.team.repository.common.transport.UriUtil;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

public class ConfigurationManagementUtil {

	public static final String OSLC_CONFIG_CONTEXT_PARAM = "oslc_config.context";

	public static String getConfigurationParameter(String uri) {
		if (uri == null) {
			return "";
		}
		// With no "?", indexOf gives -1 and substring(0) parses the whole string as a query.
		int index = uri.indexOf("?");
		String query = uri.substring(index + 1);
		Map<String, String[]> parsedParameters = UriUtil.parseQueryParameters(query);
		for (Iterator iterator = parsedParameters.keySet().iterator(); iterator.hasNext();) {
			String parameter = (String) iterator.next();
			if (!parameter.equals(OSLC_CONFIG_CONTEXT_PARAM)) {
				continue;
			}
			// Only the first value is returned when the parameter repeats; an absent parameter
			// yields "".
			return parsedParameters.get(parameter)[0];
		}

		return "";

	}

	public static String removeConfigurationParameter(String url) {
		if (url == null) {
			return null;
		}
		// Removes the parameter with its value and the following & or ;, e.g.
		// "r?oslc_config.context=c&x=1" becomes "r?x=1".
		String result = url.replaceAll("oslc_config.context=.*?($|[&;])", "");
		// Drops a single trailing &, | or ? left behind, so "r?oslc_config.context=c" ends as "r".
		result = result.replaceAll("[&|?]$", "");
		return result;
	}

	public static String appendConfigurationURIParameter(String baseURI, String configurationURI, boolean encodeConfigurationURI) {
		if (baseURI == null) {
			return null;
		}
		String resultURI = baseURI;
		if ((configurationURI != null) && (configurationURI.length() > 0)) {
			// Starts a query with "?" when the base has none, otherwise joins with "&"; a null or
			// empty configuration leaves the base unchanged.
			resultURI += ((resultURI.indexOf("?") == -1) ? "?" : "&");
			resultURI += OSLC_CONFIG_CONTEXT_PARAM + "=";
			resultURI += (encodeConfigurationURI ? UriUtil.encode(configurationURI) : configurationURI);
		}
		return resultURI;
	}

	/**
	 * Same as the String variant, but always encodes the configuration and changes the builder in
	 * place.
	 */
	public static void appendConfigurationURIParameter(StringBuilder baseURI, String configurationURI) {
		if ((baseURI != null) && (configurationURI != null) && (configurationURI.length() > 0)) {
			baseURI.append((baseURI.indexOf("?") == -1) ? "?" : "&");
			baseURI.append(OSLC_CONFIG_CONTEXT_PARAM + "=");
			baseURI.append(UriUtil.encode(configurationURI));
		}
	}

	public static Map<String, Collection<String>> buildGlobalConfigurationToResourceUrlMap(Collection<String> inputResourceURLs) {
		Map<String, Collection<String>> globalConfigurationToInputResourceURLMap = new HashMap<String, Collection<String>>();
		// Make sure we always have a map entry for the empty (no) global configuration.
		globalConfigurationToInputResourceURLMap.put("", new HashSet<String>());

		if (inputResourceURLs == null) {
			return globalConfigurationToInputResourceURLMap;
		}

		// URLs without the parameter land under the "" key, and the sets drop duplicate stripped
		// URLs.
		for (String resourceURL : inputResourceURLs) {
			String globalConfiguration = ConfigurationManagementUtil.getConfigurationParameter(resourceURL);
			String conceptURL = ConfigurationManagementUtil.removeConfigurationParameter(resourceURL);
			Collection<String> currentCollectionOfResourceURLs = globalConfigurationToInputResourceURLMap.get(globalConfiguration);
			if (currentCollectionOfResourceURLs == null) {
				currentCollectionOfResourceURLs = new HashSet<String>();
				globalConfigurationToInputResourceURLMap.put(globalConfiguration, currentCollectionOfResourceURLs);
			}
			currentCollectionOfResourceURLs.add(conceptURL);
		}
		return globalConfigurationToInputResourceURLMap;

	}
}
