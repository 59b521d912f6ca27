/*
 * Resolves namespace prefixes to URLs and back. The map is seeded from every NamespaceConstant,
 * and entries passed in an extra map override a constant with the same prefix.
 */
package com.ibm.team.server.monitoring.resources.serialize;

import java.util.HashMap;
import java.util.Map;

public class DefaultNSResolver implements INamespaceResolver {
	private Map<String, String> nsMap = new HashMap<String, String>();
	
	public DefaultNSResolver() {
		for (NamespaceConstant c : NamespaceConstant.values()) {
			nsMap.put(c.getPrefix(), c.getUrl());
		}
	}
	
	public DefaultNSResolver(Map<String, String> extra) {
		this();
		nsMap.putAll(extra);
	}
	
	@Override
	public String getUrl(String prefix) {
		return nsMap.get(prefix);
	}

	@Override
	public String getPrefix(String url) {
		// Linear scan that returns null when no prefix maps to the URL; when several do, HashMap
		// iteration order decides.
		for (Map.Entry<String, String> entry: nsMap.entrySet()) {
			if (entry.getValue().equals(url)) {
				return entry.getKey();
			}
		}
		return null;
	}

}
