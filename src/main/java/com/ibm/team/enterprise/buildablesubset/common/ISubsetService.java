/*
 * Declares the subset operations a client can call: lookups by workspace and label, by owner
 * within a project area, by build definition and label, and over shared or all subsets. It also
 * covers creation, saving (which takes the subset together with an original subset), deletion and
 * evaluation, building or updating criteria from arrays of ISubsetCriteria, and assembling a
 * subset from work items. Most methods declare TeamRepositoryException, but the three array
 * lookups that take only strings do not, so callers get no checked failure from them.
 */
package com.ibm.team.enterprise.buildablesubset.common;

import com.ibm.team.build.common.model.IBuildDefinitionHandle;
import com.ibm.team.enterprise.buildablesubset.common.internal.model.Criteria;
import com.ibm.team.enterprise.buildablesubset.common.internal.model.Visibility;
import com.ibm.team.enterprise.buildablesubset.common.model.ICriteria;
import com.ibm.team.enterprise.buildablesubset.common.model.ISubset;
import com.ibm.team.enterprise.buildablesubset.common.model.ISubsetCriteria;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.common.model.IWorkItemHandle;

import org.eclipse.core.runtime.IProgressMonitor;

public interface ISubsetService {
   
    public ISubset getSubsetItem(String workspaceUUID, String label) throws TeamRepositoryException;
    
    public ISubset processRule(String buildDefinitionUUID, IBuildDefinitionHandle buildDefinition, ISubset subset, boolean force) throws TeamRepositoryException;
    
    public boolean exists(String name) throws TeamRepositoryException;
	
	public ISubset[] getSubsetItemsByOwner(IProjectAreaHandle projectArea, IContributorHandle[] contribs, String workspaceUUID) throws TeamRepositoryException;
	
	/**
	 * Returns an array although the name is singular, so callers must handle zero or several
	 * matches.
	 */
	public ISubset[] getSubsetItemByBuildDefAndLabel(String buildDefUUID, String label);
	
	public ISubset[] getSharedSubsetItems(String projectAreaUUID, String workspaceUUID);
	
	public ISubset retrieveSubset(String id) throws TeamRepositoryException;
	
	public ISubset[] getAllSubsets(String projectAreaUUID, String workspaceUUID);
	
	public ISubset createSubset() throws TeamRepositoryException;
	
	public String saveSubset(ISubset subset, ISubset originalSubset) throws TeamRepositoryException;
	
	public String deleteSubset(ISubset subset) throws TeamRepositoryException;
	
	public ISubset evaluateSubset(ISubset subset) throws TeamRepositoryException;
    
    public Criteria createNewCriteria(ISubsetCriteria[] critList) throws TeamRepositoryException;
    
    public ICriteria updateCriteria(ICriteria criteria, ISubsetCriteria[] critList) throws TeamRepositoryException;
    
    public ISubset createSubsetFromWorkItems(String label, IContributorHandle owner, Visibility visibility,
            IBuildDefinitionHandle buildDefinition, IWorkItemHandle[] inputWorkItems,
            IWorkItemHandle[] additionalWorkItems, boolean getFileChild, boolean getFileImpacted,
            IProgressMonitor monitor) throws TeamRepositoryException;
}
