package com.ibm.team.enterprise.buildablesubset.common.dto.validation;

/**
 * The interface for validating BuildableSubsetCriteria2Facade objects
 * @generated
 */
public interface BuildableSubsetCriteria2FacadeValidator
{
	public boolean validate();
}
