/*
 * Contract for translating namespace prefixes to URLs and back.
 */
package com.ibm.team.server.monitoring.resources.serialize;

public interface INamespaceResolver {
	String getUrl(String prefix);
	String getPrefix(String url);
}
