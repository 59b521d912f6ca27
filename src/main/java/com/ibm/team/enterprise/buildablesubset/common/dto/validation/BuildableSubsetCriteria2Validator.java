package com.ibm.team.enterprise.buildablesubset.common.dto.validation;

import com.ibm.team.enterprise.buildablesubset.common.dto.IBuildableSubset2;
import com.ibm.team.repository.common.UUID;

import java.util.List;

/**
 * The interface for validating BuildableSubsetCriteria2 objects
 * @noimplement This interface is not intended to be implemented by clients. Clients should instead subclass the class which implements this interface.
 * @noreference This interface is not intended to be referenced by clients.
 * @generated
 */
public interface BuildableSubsetCriteria2Validator
{
	public boolean validate();
	
	public boolean validateUUID(UUID value);
	public boolean validateSubset(IBuildableSubset2 value);
	public boolean validateDynamic(boolean value);
	public boolean validateBuildableFileDescs(List value);
}
