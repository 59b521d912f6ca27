/*
 * Data-transfer interface describing a dashboard by id, item id, title and URL, together with a
 * user as a ContributorDTO and shared and default flags.
 */
package com.ibm.team.dashboard.common.internal.dto;

public interface DashboardDescriptorDTO {	
	String getId();
	void setId(String value);
	void unsetId();
	boolean isSetId();
	
	String getItemId();
	void setItemId(String value);
	void unsetItemId();
	boolean isSetItemId();

	String getTitle();
	void setTitle(String value);
	void unsetTitle();
	boolean isSetTitle();

	String getUrl();
	void setUrl(String value);
	void unsetUrl();
	boolean isSetUrl();

	ContributorDTO getUser();
	void setUser(ContributorDTO value);
	void unsetUser();
	boolean isSetUser();

	/**
	 * Each boolean flag has its own is-set query, the only way to tell an unset flag from one
	 * explicitly set to false.
	 */
	boolean isShared();
	void setShared(boolean value);
	void unsetShared();
	boolean isSetShared();

	boolean isDefault();
	void setDefault(boolean value);
	void unsetDefault();
	boolean isSetDefault();
}
