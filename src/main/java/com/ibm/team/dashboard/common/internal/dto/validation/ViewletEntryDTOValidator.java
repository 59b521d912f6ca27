/*
 * Declares validate() and boolean checks on an entry's appliesTo, description, title, viewlet
 * definition id, category, icon, preview, trim, background flag, preferences and URL. Most values
 * are strings, trim is an int, and preferences is a raw List.
 */
package com.ibm.team.dashboard.common.internal.dto.validation;

import java.util.List;

/**
 * A representation of a viewlet definition in the viewlet hierarchy
 */
public interface ViewletEntryDTOValidator {

	public boolean validate();
	
	public boolean validateAppliesTo(String appliesTo); 
	public boolean validateDescription(String description); 
	public boolean validateTitle(String title); 
	/**
	 * The definition id is taken as a string, which ties this entry to a viewlet definition by id
	 * rather than by an object reference.
	 */
	public boolean validateViewletDefId(String viewletDefId); 
	public boolean validateCategory(String category); 
	public boolean validateIcon(String icon); 
	public boolean validatePreview(String preview); 
	public boolean validateTrim(int trim); 
	public boolean validateShowBackground(boolean showBackground); 
	public boolean validatePreferences(List preferences); 
	public boolean validateUrl(String url); 
	
}
