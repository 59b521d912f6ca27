/*
 * Item ID and state ID strings, each with set, unset and isSet; the iteration and process area
 * DTOs inherit them.
 */
package com.ibm.team.vs.internal.service.dto;

public interface RepoItemDTO  {

	String getItemId();

	void setItemId(String value);
	void unsetItemId();
	boolean isSetItemId();

	String getStateId();

	void setStateId(String value);
	void unsetStateId();
	boolean isSetStateId();
}
