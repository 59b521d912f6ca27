package com.ibm.team.enterprise.buildablesubset.common.dto.validation;

import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IVersionableHandle;

import java.util.List;

/**
 * The interface for validating BuildableFileDesc objects
 * @noimplement This interface is not intended to be implemented by clients. Clients should instead subclass the class which implements this interface.
 * @noreference This interface is not intended to be referenced by clients.
 * @generated
 */
public interface BuildableFileDescValidator
{
	public boolean validate();
	
	public boolean validateComponent(IComponentHandle value);
	public boolean validateFileItem(IVersionableHandle value);
	public boolean validateScmPath(String value);
	public boolean validateCriteriaReferences(List value);
	public boolean validateAlwaysBuild(boolean value);
}
