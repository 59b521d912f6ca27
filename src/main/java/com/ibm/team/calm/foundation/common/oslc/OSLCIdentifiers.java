/*
 * Defines shared Property constants for OSLC query parameters, change-management vocabulary terms,
 * service-descriptor and discovery terms, so that code reading or writing OSLC documents names
 * each term through one static instance. Most constants pair a namespace string with a local name
 * through the two-argument Property constructor. The query parameters instead use a one-argument
 * constructor with the whole dotted name, and COMPATIBLE is a bare String. The class has no
 * methods and no mutable state; its fields are built once when the class is loaded.
 */
package com.ibm.team.calm.foundation.common.oslc;

import com.ibm.team.calm.foundation.common.Property;

public class OSLCIdentifiers {

	/**
	 * The query parameter names are passed as single strings such as oslc_cm.query, so no separate
	 * namespace is given for them.
	 */
	public static final Property PARAM_QUERY = new Property("oslc_cm.query");
	public static final Property PARAM_PROPERTIES = new Property("oslc_cm.properties");
	public static final Property PARAM_PAGE_SIZE = new Property("oslc_cm.pageSize");
	
	/**
	 * This and each later change-management entry repeats the same namespace string literally, so
	 * any change to that namespace has to be made on every such field.
	 */
	public static final Property SEARCH_TERMS = new Property("http://open-services.net/xmlns/cm/1.0/", "searchTerms");
	public static final Property COLLECTION_PROPERTY = new Property("http://open-services.net/xmlns/cm/1.0/", "Collection");
	public static final Property PREVIOUS_PROPERTY = new Property("http://open-services.net/xmlns/cm/1.0/", "previous");	
	public static final Property NEXT_PROPERTY = new Property("http://open-services.net/xmlns/cm/1.0/", "next");
	public static final Property LABEL = new Property("http://open-services.net/xmlns/cm/1.0/", "label");	
	public static final Property COLLREF_PROPERTY = new Property("http://open-services.net/xmlns/cm/1.0/", "collref");	
	
	/**
	 * The totals, results and score terms are single names in the change-management namespace,
	 * each kept as its own constant.
	 */
	public static final Property TOTAL_COUNT = new Property("http://open-services.net/xmlns/cm/1.0/", "totalCount");	
	
	public static final Property RESULTS_PROPERTY = new Property("http://open-services.net/xmlns/cm/1.0/", "results");	

	public static final Property SCORE_PROPERTY = new Property("http://open-services.net/xmlns/cm/1.0/", "score");	

	/**
	 * The error, status and message terms sit in the same change-management namespace as the
	 * collection terms above.
	 */
	public static final Property ERROR_PROPERTY = new Property("http://open-services.net/xmlns/cm/1.0/", "error");	
	public static final Property STATUS_PROPERTY = new Property("http://open-services.net/xmlns/cm/1.0/", "status");	
	public static final Property MESSAGE_PROPERTY = new Property("http://open-services.net/xmlns/cm/1.0/", "message");	
	
	/**
	 * The service-descriptor terms, from ServiceDescriptor to changeRequests, are kept in this
	 * group with the same namespace.
	 */
	public static final Property SERVICE_DESCRIPTOR = new Property("http://open-services.net/xmlns/cm/1.0/", "ServiceDescriptor");
	public static final Property URL = new Property("http://open-services.net/xmlns/cm/1.0/", "url");
	public static final Property FACTORY = new Property("http://open-services.net/xmlns/cm/1.0/", "factory");	
	public static final Property SIMPLE_QUERY = new Property("http://open-services.net/xmlns/cm/1.0/", "simpleQuery");	
	public static final Property SELECTION_DIALOG = new Property("http://open-services.net/xmlns/cm/1.0/", "selectionDialog");	
	public static final Property CREATION_DIALOG = new Property("http://open-services.net/xmlns/cm/1.0/", "creationDialog");	
	public static final Property DEFAULT = new Property("http://open-services.net/xmlns/cm/1.0/", "default");
	public static final Property CHANGE_REQUESTS = new Property("http://open-services.net/xmlns/cm/1.0/", "changeRequests");

	
	// CM-ServiceDescriptor extensions
	public static final Property VERSION = new Property("http://open-services.net/xmlns/cm/1.0/", "version");
	/**
	 * The hint, home and icon terms continue the service-descriptor extension group that starts
	 * with VERSION, and they keep the change-management namespace.
	 */
	public static final Property HINT_WIDTH = new Property("http://open-services.net/xmlns/cm/1.0/", "hintWidth");
	public static final Property HINT_HEIGHT = new Property("http://open-services.net/xmlns/cm/1.0/", "hintHeight");
	public static final Property HOME = new Property("http://open-services.net/xmlns/cm/1.0/", "home");	
	public static final Property ICON = new Property("http://open-services.net/xmlns/cm/1.0/", "icon");	
	
	/**
	 * This flag and the two link-index flags below use a separate process namespace instead of the
	 * change-management one.
	 */
	public static final Property GLOBAL_CONFIGURATION_AWARE = new Property("http://galbenia.net/xmlns/prod/jazz/process/1.0/", "globalConfigurationAware");
	
	public static final Property SUPPORT_LINK_DISCOVERY_VIA_LINK_INDEX_PROVIDER = new Property(
			"http://galbenia.net/xmlns/prod/jazz/process/1.0/", "supportLinkDiscoveryViaLinkIndexProvider");

	public static final Property SUPPORT_CONTRIBUTIONS_TO_LINK_INDEX_PROVIDER = new Property(
			"http://galbenia.net/xmlns/prod/jazz/process/1.0/", "supportContributionsToLinkIndexProvider");
		
	// Discovery
	public static final String COMPATIBLE = "compatible";
	/**
	 * The discovery terms use a third, discovery namespace, while COMPATIBLE just above is a plain
	 * String with no namespace.
	 */
	public static final Property SERVICE_PROVIDER_CATALOG = new Property("http://open-services.net/xmlns/discovery/1.0/", "ServiceProviderCatalog");
	public static final Property ENTRY = new Property("http://open-services.net/xmlns/discovery/1.0/", "entry");
	public static final Property SERVICE_PROVIDER = new Property("http://open-services.net/xmlns/discovery/1.0/", "ServiceProvider");
	public static final Property SERVICES = new Property("http://open-services.net/xmlns/discovery/1.0/", "services");
	public static final Property DETAILS = new Property("http://open-services.net/xmlns/discovery/1.0/", "details");	
	/**
	 * CONSUMER_REGISTRY is listed among the discovery terms but is built with the process
	 * namespace shared by the global-configuration and link-index flags.
	 */
	public static final Property CONSUMER_REGISTRY = new Property("http://galbenia.net/xmlns/prod/jazz/process/1.0/", "consumerRegistry");	
}
