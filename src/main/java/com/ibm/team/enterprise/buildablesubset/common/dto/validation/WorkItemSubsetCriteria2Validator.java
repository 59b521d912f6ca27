package com.ibm.team.enterprise.buildablesubset.common.dto.validation;

import java.util.List;

/**
 * The interface for validating WorkItemSubsetCriteria2 objects
 * @noimplement This interface is not intended to be implemented by clients. Clients should instead subclass the class which implements this interface.
 * @noreference This interface is not intended to be referenced by clients.
 * @generated
 */
public interface WorkItemSubsetCriteria2Validator
{
	public boolean validate();
	
	public boolean validateWorkItems(List value);
	public boolean validateAdditionalWorkItems(List value);
	public boolean validateIncludeChildren(boolean value);
	public boolean validateIncludeImpacted(boolean value);
}
