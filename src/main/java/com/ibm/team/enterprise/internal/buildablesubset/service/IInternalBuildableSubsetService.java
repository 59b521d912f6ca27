/*
 * Declares the internal buildable-subset service operations in pairs. One form works on
 * IBuildableSubset and a parallel "2" form works on IBuildableSubset2. CriteriaProcessingEngine
 * passes an implementation to SubsetCriteriaProcessor.
 */
package com.ibm.team.enterprise.internal.buildablesubset.service;

import com.ibm.team.enterprise.buildablesubset.common.IBuildableSubset;
import com.ibm.team.enterprise.buildablesubset.common.dto.IBuildableSubset2;
import com.ibm.team.repository.common.TeamRepositoryException;

public interface IInternalBuildableSubsetService {
	
	public IBuildableSubset getBuildableSubset(String description, boolean includeImpacts) throws TeamRepositoryException;
	
	public IBuildableSubset2 getBuildableSubset2(String description, boolean includeImpacts) throws TeamRepositoryException;
	
	public IBuildableSubset evaluateBuildableSubset(IBuildableSubset partialBuildableSubset) throws TeamRepositoryException;
	
	public IBuildableSubset2 evaluateBuildableSubset2(IBuildableSubset2 partialBuildableSubset) throws TeamRepositoryException;	
}
