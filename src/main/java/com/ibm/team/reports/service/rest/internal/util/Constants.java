/*
 * Holds the string keys, numeric defaults and error ids of the reportable REST service;
 * ReportableService uses PLUGIN_ID to find its resourceAdaptor extension point.
 */
package com.ibm.team.reports.service.rest.internal.util;

/**
 * Constants used by the reportable REST service.
 */
public class Constants {

	public static final String PLUGIN_ID = "com.ibm.team.reports.service.rest"; //$NON-NLS-1$
	
	public static final String SERVLET_CONTEXT = "rpt"; //$NON-NLS-1$

	public static final String QUERY_ID_PROP = "id"; //$NON-NLS-1$
	public static final String NEW_QUERY_ID_PROP = "newId"; //$NON-NLS-1$
	
	/**
	 * Request property names for page position, page size and a modified-since filter;
	 * DEFAULT_PAGE_SIZE holds 100.
	 */
	public static final String PAGE_POS_PROP = "pos"; //$NON-NLS-1$
	public static final String PAGE_SIZE_PROP = "size"; //$NON-NLS-1$
	public static final String MODIFIED_SINCE_PROP = "modifiedsince"; //$NON-NLS-1$

	public static final int DEFAULT_PAGE_SIZE = 100;

	public static final String DELETED_ITEM_PREFIX = "Deleted"; //$NON-NLS-1$
	
	public static final String RESOURCES_RESOURCE_NAME = "resources"; //$NON-NLS-1$
	public static final String RESOURCE_RESOURCE_NAME = "resource"; //$NON-NLS-1$
	public static final String RESOURCE_NAME_PROP = "name"; //$NON-NLS-1$
	
	// Specific REST API errors
	
	public static final int UNSUPPORTED_DATA_TYPE = 8020;
	
	/**
	 * Query-related error ids run consecutively from 8021 to 8029, with the invalid-resource id
	 * set apart at 8040; each must stay distinct from the others.
	 */
	public static final int REPOSITORY_ERROR = 8021;
	public static final int NON_QUERYABLE_FIELD_ERROR = 8022;
	public static final int INVALID_ENUMERATION_LITERAL = 8023;
	public static final int INVALID_FIELD_ERROR = 8024;
	public static final int ABSTRACT_TYPE_ERROR = 8025;
	public static final int INVALID_QUERY_IDENTIFIER_ERROR = 8026;
	public static final int INVALID_PAGE_POSITION_ERROR = 8027;
	public static final int INVALID_PAGE_SIZE_ERROR = 8028;
	public static final int INVALID_QUERY_ERROR = 8029;
	
	public static final int INVALID_RESOURCE_ERROR= 8040;
	
}
