/*
 * Holds constants for an XML data service: the element and attribute names of a Cognos dataset
 * document, keys naming the kinds of data service, schema namespace settings and codes for query
 * update options. It extends the model package's ServletConstants, so those inherited constants
 * can also be reached through this class name.
 */
package com.ibm.team.integration.reporting.data.constants;

/**
 * Constants used in XMLData Service scope.
 * 
 */
public class ServletConstants extends com.ibm.team.integration.reporting.model.constants.ServletConstants {
	
	
	/**
	 * The element and attribute names below are local names to be used with this namespace.
	 */
	public static final String COGNOS_XML_NS = "http://developer.cognos.com/schemas/xmldata/1/"; //$NON-NLS-1$
	public static final String COGNOS_XML_START_ELE_NAME = "dataset"; //$NON-NLS-1$
	public static final String COGNOS_XML_ELE_METADATA = "metadata"; //$NON-NLS-1$
	public static final String COGNOS_XML_ELE_ITEM = "item"; //$NON-NLS-1$
	public static final String COGNOS_XML_ITEM_ATTR_NAME = "name"; //$NON-NLS-1$
	public static final String COGNOS_XML_ITEM_ATTR_TYPE = "type"; //$NON-NLS-1$
	public static final String COGNOS_XML_ITEM_ATTR_LENGTH = "length"; //$NON-NLS-1$
	public static final String COGNOS_XML_ELE_DATA = "data"; //$NON-NLS-1$
	public static final String COGNOS_XML_ELE_ROW = "row"; //$NON-NLS-1$
	public static final String COGNOS_XML_ELE_VALUE = "value"; //$NON-NLS-1$

 	/**
 	 * Each key's value equals its own constant name.
 	 */
 	public static final String REPORTABLE_REST_DATA_SERVICE = "REPORTABLE_REST_DATA_SERVICE"; //$NON-NLS-1$
 	public static final String REPORTABLE_REST_DATA_SERVICE_EXCEL = "REPORTABLE_REST_DATA_SERVICE_EXCEL"; //$NON-NLS-1$
	public static final String COGNOS_DATA_SERVICE = "COGNOS_DATA_SERVICE"; //$NON-NLS-1$
	public static final String UI_DATA_SERVICE = "UI_DATA_SERVICE"; //$NON-NLS-1$
	
	public static final String XSD_TARGET_NAMESPACE = "http://galbenia.net/ns/reporting/sparqlgateway/instance"; //$NON-NLS-1$
	public static final String XSI_NAMESPACE="http://www.w3.org/2001/XMLSchema-instance"; //$NON-NLS-1$
	/**
	 * The schema location attribute on the next line hard-codes this same prefix, so the two must
	 * change together.
	 */
	public static final String XSI_NAMESPACE_PREFIX="xs"; //$NON-NLS-1$
	public static final String SCHEMA_LOCATION_ATTRIBUTE_NAME="xs:schemaLocation"; //$NON-NLS-1$

	/**
	 * These three codes are distinct ints, from 0 to 2.
	 */
	public static final int UPDATE_QUERY_OPTION_RAW = 0;
	public static final int UPDATE_QUERY_OPTION_REST = 1;
	public static final int UPDATE_QUERY_OPTION_COGNOS = 2;
}
