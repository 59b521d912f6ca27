/*
 * Typed accessors for an iteration item: it adds a label, an id, start and end dates, an archived
 * flag and an iterations list to the inherited IDs.
 */
package com.ibm.team.vs.internal.service.dto;

import java.util.Date;
import java.util.List;

public interface IterationDTO extends RepoItemDTO {

	String getLabel();

	void setLabel(String value);
	
	void unsetLabel();
	
	boolean isSetLabel();
	
	String getId();

	void setId(String value);
	
	void unsetId();
	
	boolean isSetId();
	
	/**
	 * There is no setter, so the list can only be changed through the List instance this getter
	 * returns.
	 */
	List getIterations();
	
	void unsetIterations();
	
	boolean isSetIterations();
	
	Date getStartDate();

	void setStartDate(Date value);
	
	void unsetStartDate();

	boolean isSetStartDate();
	
	Date getEndDate();

	void setEndDate(Date value);
	
	void unsetEndDate();

	boolean isSetEndDate();
	
	boolean isArchived();

	void setArchived(boolean value);
	
	void unsetArchived();

	boolean isSetArchived();
}
