package com.ibm.team.repository.common.model;

/**
 * The version of a model (named by its namespace URI) that the database was made for.
 */
public interface ServerVersionRecord extends SimpleItem, ServerVersionRecordHandle {
	String getVerticalId();

	void setVerticalId(String value);

	void unsetVerticalId();

	boolean isSetVerticalId();

	String getVerticalVersion();

	void setVerticalVersion(String value);

	void unsetVerticalVersion();

	boolean isSetVerticalVersion();

}
