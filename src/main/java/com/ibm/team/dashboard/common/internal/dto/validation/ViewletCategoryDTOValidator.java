/*
 * Declares validate() and boolean checks on a category's name, id, parent category string,
 * description, and raw Lists of viewlet entries and nested categories.
 */
package com.ibm.team.dashboard.common.internal.dto.validation;

import java.util.List;

public interface ViewletCategoryDTOValidator {

	public boolean validate();
	
	public boolean validateName(String name);
	public boolean validateId(String id);
	public boolean validateParentCategory(String parentCategory);
	public boolean validateDescription(String description);
	public boolean validateViewletEntries(List viewletEntries);
	public boolean validateViewletCategories(List viewletCategories);
	
}
