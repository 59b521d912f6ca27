package com.ibm.team.repository.service.internal;

import com.ibm.team.jfs.app.http.util.UriUtil;
import com.ibm.team.repository.service.AbstractService;

import java.net.URISyntaxException;
import java.util.Comparator;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicReference;

public class UrlAliasMappingService extends AbstractService implements IUrlAliasMappingService {
	/**
	 * The whole map is swapped atomically on activation or configuration change, so a lookup never
	 * sees a half-built map. It is null outside activate/deactivate.
	 */
	private AtomicReference<Map<String, String>> urlAliasMap = new AtomicReference<Map<String,String>>();

	private static String URL_ALIASES_PROPERTY = "url.aliases";
	
	public UrlAliasMappingService() {
		// default constructor
	}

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

	/**
	 * return a map populated with the url.aliases configuration properties. Any url.aliases entries
	 * that have malformed key->value pairs are ignored
	 * @return the populated map
	 */
	private Map<String, String> populateMap() {
		/*
		 * Sort the keys from longest to shortest, so that the longer host names get matched
		 * before their (possible) substrings do.
		 */
		Comparator<String> stringLengthComparator = new Comparator<String>() {
			@Override
			public int compare(String s1, String s2) {
				// Longest keys first, so a URL like "host.example:9443" is tried before
				// "host.example". Keys of equal length compare case-insensitively, so the TreeMap
				// keeps only one of two keys that differ only in case.
				if (s1.length() > s2.length()) {
					return -1;
				}
				else if (s1.length() < s2.length()) {
					return 1;
				}
				else {
					// if lengths are the same, default to normal alphabetic compare
					return String.CASE_INSENSITIVE_ORDER.compare(s1, s2);
				}
			}			
		};
		Map<String, String> hostnameMap = new TreeMap<String, String>(stringLengthComparator);
		String value = getStringConfigProperty(URL_ALIASES_PROPERTY);
		if (value != null) {
			// split at ';'
			String[] values = value.split(";");
			for (String keyValuePair : values) {
				// split at '=' to get the key:value separated properly
				String[] keyAndValue = keyValuePair.split("=");
				if (keyAndValue.length == 2) {
					String hostname = keyAndValue[0];
					String alias = keyAndValue[1];
					// ensure that both hostname and alias don't contain only spaces
					if (hostname.trim().length() == 0 || alias.trim().length() == 0) {
						// ignore entry
						continue;
					}
					// Both the raw and the normalized hostname are stored, so a lookup matches
					// either form.
					hostnameMap.put(hostname, alias); 
					// Add the normalized hostname
					try {
	                    hostname = UriUtil.normalize(hostname, false);
						hostnameMap.put(hostname, alias);
					} catch (URISyntaxException e) {
						// If this entry can't be normalized, only the raw entry is kept
					}
				}
			}
			return hostnameMap; 
		}
		// return an unpopulated map - no entries are malformed in this case
		return hostnameMap;
	}

	@Override
	public String getMappedUrlAlias(String urlToLookup) {
		String originalURL;
		
		try {
			// Normalize the urlToLookup.
			urlToLookup = UriUtil.normalize(urlToLookup, false);
		} catch (URISyntaxException e) {
			// If we can't normalize this, the raw value is matched instead
		}
		
		final Map<String, String> tempURLAliasMap = urlAliasMap.get();
		for (Map.Entry<String, String> entry : tempURLAliasMap.entrySet()) {
			originalURL = entry.getKey();
			// The first match in longest-first order wins. String.replace substitutes every
			// occurrence of the key, not only the leading one.
			if (urlToLookup.startsWith(originalURL)) {
				return urlToLookup.replace(originalURL, entry.getValue());
			}
		}
		// With no alias, the normalized URL is returned when normalization succeeded.
		return urlToLookup;
	}

	@Override
	public boolean doesUrlHaveAlias(String url) {
		return !getMappedUrlAlias(url).equals(url); 
	}

	@Override
	protected void configurationChanged() {
		// The map is rebuilt from scratch, so removed aliases disappear at once.
		urlAliasMap.set(populateMap());
	}
}
