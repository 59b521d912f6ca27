/*
 * A count plus a raw list of elements; it does not extend RepoItemDTO, and elements has no setter.
 */
package com.ibm.team.vs.internal.service.dto;

import java.util.List;

public interface ResultSetDTO {

	int getCount();

	void setCount(int value);
	
	void unsetCount();
	
	boolean isSetCount();
	
	List getElements();

	void unsetElements();

	boolean isSetElements();
}
