/*
 * Accessors for a named process area with a children list and an archived flag; ProjectAreaDTO and
 * TeamAreaDTO extend it.
 */
package com.ibm.team.vs.internal.service.dto;

import java.util.List;

public interface ProcessAreaDTO extends RepoItemDTO  {
	
	String getName();

	void setName(String value);
	
	void unsetName();

	boolean isSetName();
	
	List getChildren();

	void unsetChildren();
	
	boolean isSetChildren();
	
	boolean isArchived();

	void setArchived(boolean value);
	
	void unsetArchived();

	boolean isSetArchived();
}
