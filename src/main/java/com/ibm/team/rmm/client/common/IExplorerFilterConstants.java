/*
 * Filter kinds and the string field keys for explorer filters, such as name, description, eTag,
 * enabled flag, URI, filter type and values.
 */
package com.ibm.team.rmm.client.common;

public  interface IExplorerFilterConstants {
	/**
	 * Six kinds, one inclusion and one exclusion for each of types, names and URIs.
	 */
	public enum FILTER_TYPES { TYPES_INCLUSION,TYPES_EXCLUSION,NAMES_INCLUSION,NAMES_EXCLUSION,URIS_INCLUSION,URIS_EXCLUSION};
	public final static String NAME_FIELD = "name";
	public final static String DESCRIPTION_FIELD = "description";
	public final static String ETAG_FIELD = "eTag";
	public final static String ENABLED_FIELD = "enabled";
	public final static String URI_FIELD = "uri";
	public final static String TYPE_FIELD = "typeOfFilter";
	public final static String VALUES_FIELD ="excludedTypes";

}
