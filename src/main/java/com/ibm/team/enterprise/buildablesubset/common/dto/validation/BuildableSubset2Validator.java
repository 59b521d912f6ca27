package com.ibm.team.enterprise.buildablesubset.common.dto.validation;

import com.ibm.team.build.common.model.IBuildDefinitionHandle;
import com.ibm.team.enterprise.buildablesubset.common.dto.Visibility;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.scm.common.IWorkspaceHandle;

import java.util.List;
import java.util.Map;

/**
 * The interface for validating BuildableSubset2 objects
 * @noimplement This interface is not intended to be implemented by clients. Clients should instead subclass the class which implements this interface.
 * @noreference This interface is not intended to be referenced by clients.
 * @generated
 */
public interface BuildableSubset2Validator
{
	public boolean validate();
	
	public boolean validateOwner(IContributorHandle value);
	public boolean validateVisibility(Visibility value);
	public boolean validateBuildDefinition(IBuildDefinitionHandle value);
	public boolean validateWorkspace(IWorkspaceHandle value);
	public boolean validateLabel(String value);
	public boolean validateDescription(String value);
	public boolean validateModifiedTimestamp(String value);
	public boolean validateBuildableFileDescs(List value);
	public boolean validateCriteria(List value);
	public boolean validateProperties(Map value);
}
