/*
 * Declares validate() plus boolean checks on an item id and a name, both strings.
 */
package com.ibm.team.dashboard.common.internal.dto.validation;

public interface ItemNameDTOValidator {

	boolean validate();
	
	boolean validateItemId(String itemId);
	
	boolean validateName(String name);

}
