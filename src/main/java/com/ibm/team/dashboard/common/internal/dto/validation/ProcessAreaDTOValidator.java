/*
 * Declares validate() and boolean checks on an item id, a name, raw path and children Lists, and
 * primitive member and canDelete flags.
 */
package com.ibm.team.dashboard.common.internal.dto.validation;

import java.util.List;

public interface ProcessAreaDTOValidator {

	public boolean validate();
	
	public boolean validateItemId(String itemId); 
	public boolean validateName(String name); 
	public boolean validatePath(List path); 
	public boolean validateChildren(List children); 
	public boolean validateMember(boolean member); 
	public boolean validateCanDelete(boolean canDelete); 
	
}
