/*
 * Data-transfer interface for a contributor, carrying a name, an item id and a user id as strings.
 */
package com.ibm.team.dashboard.common.internal.dto;

public interface ContributorDTO {
	String getName();
	void setName(String value);
	void unsetName();
	boolean isSetName();

	String getItemId();
	void setItemId(String value);
	void unsetItemId();
	boolean isSetItemId();

	String getUserId();
	void setUserId(String value);
	void unsetUserId();
	boolean isSetUserId();
}
