/*
 * Holds the URI path sections, XML namespace, element names and attribute names shared by
 * contributor record update REST exchanges; the interface declares no methods.
 */
package com.ibm.team.repository.service.internal;

import com.ibm.team.repository.common.transport.ITeamRestService;

public interface IContributorRecordUpdateRestService extends ITeamRestService {
	
	public static final String RECORD_URI_SECTION = "contributorRecords";
	public static final String IDENTITY_URI_SECTION = "contributorIdentity";
	public static final String DETAILS_URI_SECTION = "contributorDetails";
	
	public static final String NS_URI = "http://galbenia.net/xmlns/foundation/1.0/";
	public static final String CONTRIBUTOR_RECORDS_ELEMENT_NAME = "contributorRecords";
	/**
	 * These single-letter names appear as given in the XML, so readers and writers must use
	 * exactly these constants rather than spelled-out forms.
	 */
	public static final String CONTRIBUTOR_ELEMENT_NAME = "c";
	public static final String DELETED_CONTRIBUTOR_ELEMENT_NAME = "d";
	public static final String LAST_UPDATED_ATTRIBUTE_NAME = "t";
	public static final String QUERY_RESULT_ETAG_ATTRIBUTE_NAME = "e";
	public static final String QUERY_RESULT_URI_ATTRIBUTE_NAME = "u";
	public static final String QUERY_UPDATED_ATTRIBUTE_NAME = "updated";
	public static final String DETAILS_ELEMENT_NAME = "contributorDetails";
	public static final String IDENTIFIER_ATTRIBUTE_NAME = "identifier";
	public static final String IDENTITY_ELEMENT_NAME = "contributorIdentity";
	public static final String RECORD_ELEMENT_NAME = "contributorRecord";
	public static final String RECORD_UPDATE_ELEMENT_NAME = "contributorRecordUpdate";
	public static final String RECORD_UPDATES_ELEMENT_NAME = "contributorRecordUpdates";
	/**
	 * Save results use the spelled-out etag and uri attribute names, unlike the one-letter e and u
	 * used on query results.
	 */
	public static final String SAVE_RESULT_ETAG_ATTRIBUTE_NAME = "etag";
	public static final String SAVE_RESULT_URI_ATTRIBUTE_NAME = "uri";
}
