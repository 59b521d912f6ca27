/*
 * Rewrites URLs by replacing a configured URL prefix with its alias. The map is parsed from the
 * url.aliases config property on activate and on every configuration change. Each rebuilt map is
 * swapped into an AtomicReference, so a lookup scans one complete map. Lookups normalize the
 * target and take the first key, longest first, that prefixes it.
 */
package com.ibm.team.repository.service.internal;

import com.ibm.team.foundation.documentation.annotation.Comment;
import com.ibm.team.foundation.documentation.annotation.ServiceDescription;
import com.ibm.team.foundation.documentation.annotation.ServiceName;
import com.ibm.team.foundation.documentation.annotation.Visibility;
import com.ibm.team.jfs.app.http.util.UriUtil;
import com.ibm.team.repository.service.AbstractService;

import java.net.URISyntaxException;
import java.util.Comparator;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicReference;

@ServiceName("Url Alias Mapping Service")
@ServiceDescription("Service for retrieving URL alias mapppings.")
@Visibility("Private")
@Comment("Maps are automatically converted during server rename.")
public class UrlAliasMappingService extends AbstractService implements IUrlAliasMappingService {

	/**
	 * Null before activate and after deactivate, so lookups are valid only between the two.
	 */
	private AtomicReference<Map<String, String>> urlAliasMap = new AtomicReference<Map<String, String>>();
	private static String URL_ALIASES_PROPERTY = "url.aliases";

	@Override
	protected void activate() {
		super.activate();
		urlAliasMap.set(populateMap());
	}
	
	@Override
	protected void deactivate() {
		urlAliasMap.set(null);
		super.deactivate();
	}
	
	private Map<String, String> populateMap() {
		Comparator<String> stringLengthComparator = new Comparator<String>() {
			
			@Override
			public int compare(String s1, String s2) {
				return (s1.length() > s2.length() ? -1 : (s1.length() < s2.length() ? 1 : String.CASE_INSENSITIVE_ORDER.compare(s1, s2)));
			}
		};
		Map<String, String> hostnameMap = new TreeMap<String, String>(stringLengthComparator);
		String value = getStringConfigProperty(URL_ALIASES_PROPERTY);
		if (value != null) {
			String[] values = value.split(";");
			for (String keyValuePair : values) {
				// Entries are separated by ";" and must split by "=" into exactly two parts;
				// "a=b=c" or "a" is skipped, as is a blank side.
				String[] keyAndValue = keyValuePair.split("=");
				if (keyAndValue.length == 2) {
					String hostname = keyAndValue[0];
					String alias = keyAndValue[1];
					if (hostname.trim().length() != 0 && alias.trim().length() != 0) {
						hostnameMap.put(hostname, alias);
						try {
							hostname = UriUtil.normalize(hostname, false);
							// Both the raw and normalized forms are stored so a normalized lookup
							// still matches; if normalization fails, only the raw key remains.
							hostnameMap.put(hostname, alias);
						} catch (URISyntaxException e) {
							// We would reach here if the URL alias value from the server property is invalid
						}
					}
				}
			}
			return hostnameMap;
		}
		return hostnameMap;
	}

	public String getMappedUrlAlias(String targetUrl) {
		String urlToLookup = null;
		try {
			urlToLookup = UriUtil.normalize(targetUrl, false);
		} catch (URISyntaxException e) {
			// we reach here only if the request URL itself is not valid
			urlToLookup = targetUrl;
		}
		Map<String, String> tempURLAliasMap = this.urlAliasMap.get();
		for (Map.Entry<String, String> entry : tempURLAliasMap.entrySet()) {
			String url = entry.getKey();
			if (urlToLookup.startsWith(url)) {
				// String.replace swaps every occurrence of the key, not just the prefix, and the
				// result is built from the normalized URL.
				return urlToLookup.replace(url, entry.getValue());
			}
		}
		// With no match, the original input is returned, not its normalized form, so
		// doesUrlHaveAlias reports false.
		return targetUrl;
	}

	public boolean doesUrlHaveAlias(String url) {
		return !(getMappedUrlAlias(url).equals(url));
	}
	
	@Override
	protected void configurationChanged() {
		this.urlAliasMap.set(populateMap());
	 }
}
