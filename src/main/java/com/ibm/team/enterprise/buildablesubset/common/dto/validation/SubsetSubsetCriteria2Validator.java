package com.ibm.team.enterprise.buildablesubset.common.dto.validation;

import java.util.List;

/**
 * The interface for validating SubsetSubsetCriteria2 objects
 * @noimplement This interface is not intended to be implemented by clients. Clients should instead subclass the class which implements this interface.
 * @noreference This interface is not intended to be referenced by clients.
 * @generated
 */
public interface SubsetSubsetCriteria2Validator
{
	public boolean validate();
	
	public boolean validateLabel(String value);
	public boolean validateSlug(String value);
	public boolean validateChildCriteria(List value);
}
