package com.ibm.team.enterprise.buildablesubset.common.dto.validation;

/**
 * The interface for validating BuildableSubset2Facade objects
 * @generated
 */
public interface BuildableSubset2FacadeValidator
{
	public boolean validate();
}
