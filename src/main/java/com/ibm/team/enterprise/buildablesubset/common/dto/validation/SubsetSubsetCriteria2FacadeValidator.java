package com.ibm.team.enterprise.buildablesubset.common.dto.validation;

/**
 * The interface for validating SubsetSubsetCriteria2Facade objects
 * @generated
 */
public interface SubsetSubsetCriteria2FacadeValidator
{
	public boolean validate();
}
