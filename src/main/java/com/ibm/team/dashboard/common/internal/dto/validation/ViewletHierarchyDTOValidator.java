/*
 * Declares validate() and a boolean check on a raw List of viewlet categories.
 */
package com.ibm.team.dashboard.common.internal.dto.validation;

import java.util.List;

/**
 * Viewlet Hierarchy
 */
public interface ViewletHierarchyDTOValidator {

	public boolean validate();
	
	public boolean validateViewletCategories(List viewletCategories); 
	
}
