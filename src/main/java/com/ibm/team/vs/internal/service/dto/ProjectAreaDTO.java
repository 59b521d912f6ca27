/*
 * Adds description, members and summary to a process area; like children, members is a raw List
 * with no setter, only unset and isSet.
 */
package com.ibm.team.vs.internal.service.dto;

import java.util.List;

public interface ProjectAreaDTO extends ProcessAreaDTO {

	String getDescription();

	void setDescription(String value);

	void unsetDescription();
	
	boolean isSetDescription();
	
	List getMembers();

	void unsetMembers();

	boolean isSetMembers();
	
	String getSummary();

	void setSummary(String value);

	void unsetSummary();

	boolean isSetSummary();
	
}
