/*
 * Declares the same description, members and summary accessors as ProjectAreaDTO rather than
 * inheriting them. It adds one DevelopmentLineDTO reference, which has set, unset and isSet.
 */
package com.ibm.team.vs.internal.service.dto;

import java.util.List;

public interface TeamAreaDTO extends ProcessAreaDTO {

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
	
	DevelopmentLineDTO getDevelopmentLine();

	void setDevelopmentLine(DevelopmentLineDTO value);

	void unsetDevelopmentLine();

	boolean isSetDevelopmentLine();

}
