package com.ibm.team.dashboard.common.internal.dto.validation;

import java.util.List;

/**
 * A search result from the search query
 */
public interface SearchResultDTOValidator {

	public boolean validate();
	
	public boolean validateId(String id); 
	public boolean validateName(String name); 
	/**
	 * This is a raw List, so the element type of children is not fixed.
	 */
	public boolean validateChildren(List children); 
	
}
