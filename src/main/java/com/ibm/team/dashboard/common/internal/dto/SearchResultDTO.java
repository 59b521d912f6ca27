/*
 * One search hit with an id and a name, whose children list has no setter and is changed in place.
 */
package com.ibm.team.dashboard.common.internal.dto;

import java.util.List;

public interface SearchResultDTO {

	String getId();
	void setId(String value);
	void unsetId();
	boolean isSetId();

	String getName();
	void setName(String value);
	void unsetName();
	boolean isSetName();
	
	List getChildren();
	void unsetChildren();
	boolean isSetChildren();
}
