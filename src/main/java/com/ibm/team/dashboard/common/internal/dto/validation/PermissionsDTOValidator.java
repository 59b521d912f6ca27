/*
 * Declares validate() and seven boolean checks, one per permission flag. Each flag is taken as a
 * primitive boolean, so null cannot be passed and both true and false reach the check.
 */
package com.ibm.team.dashboard.common.internal.dto.validation;

/**
 * User permissions
 */
public interface PermissionsDTOValidator {

	public boolean validate();
	
	public boolean validateAddTab(boolean addTab); 
	public boolean validateCreate(boolean create); 
	public boolean validateModify(boolean modify); 
	public boolean validateDelete(boolean delete); 
	public boolean validateViewPersonal(boolean viewPersonal); 
	public boolean validateViewTeam(boolean viewTeam); 
	public boolean validateViewProject(boolean viewProject); 
	
}
