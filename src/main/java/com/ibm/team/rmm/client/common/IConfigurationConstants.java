/*
 * RDF property URIs that Configuration's annotations use as keys for name, description, status and
 * dependencies. Also holds a namespace, a prefix and the type URIs that mark snapshots and
 * archived snapshots.
 */
package com.ibm.team.rmm.client.common;

public class IConfigurationConstants {
	public static final String CONFIGURATION_XML_NAMESPACE = "http://galbenia.net/ns/dm/configuration#"; //$NON-NLS-1$
	public static final String NAME_PROPERTY = "http://purl.org/dc/terms/title"; //$NON-NLS-1$
	public static final String DESCRIPTION_PROPERTY = "http://purl.org/dc/terms/description"; //$NON-NLS-1$
	public static final String STATUS_PROPERTY = "https://galbenia.net/xmlns/rmps/baselines/1.0/status"; //$NON-NLS-1$
	public static final String DEPENDENCY_PROPERTY = "http://purl.org/dc/terms/requires"; //$NON-NLS-1$
	public static final String CONFIGURATIONS_PREFIX = "dmConfig"; //$NON-NLS-1$
	public static final String SNAPSHOT_TYPE_PROPERTY = "http://galbenia.net/ns/dm/configuration#Snapshot";
	public static final String ARCHIVED_SNAPSHOT_TYPE_PROPERTY = "http://galbenia.net/ns/dm/configuration#Archive";

}
