package com.ibm.team.enterprise.buildablesubset.common.dto.validation;

/**
 * The interface for validating BuildableFileDescFacade objects
 * @generated
 */
public interface BuildableFileDescFacadeValidator
{
	public boolean validate();
}
