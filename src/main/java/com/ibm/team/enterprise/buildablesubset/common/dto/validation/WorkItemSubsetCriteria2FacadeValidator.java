package com.ibm.team.enterprise.buildablesubset.common.dto.validation;

/**
 * The interface for validating WorkItemSubsetCriteria2Facade objects
 * @generated
 */
public interface WorkItemSubsetCriteria2FacadeValidator
{
	public boolean validate();
}
