/*
 * Defines the configuration vocabulary URIs, each formed by appending a local name to
 * GC_NAMESPACE, which is itself built from GC_PREFIX. Title and description come from the Dublin
 * Core terms vocabulary instead.
 */
package com.ibm.team.vvc.shared.core.constants;

public interface GlobalConfigurationNamespaceConstants {
	
	public static final String GC_PREFIX = "config";
	/**
	 * Changing GC_PREFIX also changes this namespace and every URI built from it.
	 */
	public static final String GC_NAMESPACE = "http://open-services.net/ns/" + GC_PREFIX + "#";
    
	public static final String GC_COMPONENT = GC_NAMESPACE + "component";
	public static final String GC_MUTABLE = GC_NAMESPACE + "mutable";
	public static final String GC_CONTRIBUTION = GC_NAMESPACE + "contribution";
	public static final String GC_PREVIOUS_BASELINES = GC_NAMESPACE + "previous-baselines";
	public static final String GC_RESOURCE_MEMBERS = GC_NAMESPACE + "resourceMembers";
	public static final String GC_TITLE = "http://purl.org/dc/terms/title";
	public static final String GC_DESCRIPTION = "http://purl.org/dc/terms/description";

	public static final String GC = GC_NAMESPACE + "GlobalConfiguration";
	
}
