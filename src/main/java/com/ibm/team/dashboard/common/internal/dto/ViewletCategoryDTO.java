/*
 * Describes a category by name, id, parent category and description, and holds raw lists of
 * viewlet entries and nested categories.
 */
package com.ibm.team.dashboard.common.internal.dto;

import java.util.List;

/**
 * Category for grouping viewlets
 */
public interface ViewletCategoryDTO {

	String getName();
	void setName(String value);
	void unsetName();
	boolean isSetName();

	String getId();
	void setId(String value);
	void unsetId();
	boolean isSetId();

	/**
	 * The parent category is held as a String, not as a ViewletCategoryDTO reference.
	 */
	String getParentCategory();
	void setParentCategory(String value);
	void unsetParentCategory();
	boolean isSetParentCategory();

	String getDescription();
	void setDescription(String value);
	void unsetDescription();
	boolean isSetDescription();
	
	List getViewletEntries();
	void unsetViewletEntries();
	boolean isSetViewletEntries();
	
	/**
	 * Neither list has a setter, so callers add to the returned list.
	 */
	List getViewletCategories();
	void unsetViewletCategories();
	boolean isSetViewletCategories();	
}
