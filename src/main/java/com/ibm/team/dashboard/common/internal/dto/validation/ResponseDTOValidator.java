package com.ibm.team.dashboard.common.internal.dto.validation;

import com.ibm.team.dashboard.common.internal.dto.StatusDTO;

/**
 * Response object that contains the data as well as a status DTO
 */
public interface ResponseDTOValidator {

	public boolean validate();
	
	public boolean validateStatus(StatusDTO status); 
	/**
	 * Data is typed as Object, so any payload or null compiles.
	 */
	public boolean validateData(Object data); 
	public boolean validateMsg(String msg); 
	
}
