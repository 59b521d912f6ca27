/*
 * Navigator folder node that lists the current user's own buildable subsets. fetchDeferredChildren
 * is guarded by a flag so that an overlapping call returns at once. It resolves the project area
 * from the tree root, fills the inherited repository on first use, and gathers subsets through the
 * base class's filtered walk. It then passes one BuildSubsetNode per subset to the collector in a
 * single batch. Each build definition is queried through the repository's buildable subset client
 * for the user's own subsets.
 */
package com.ibm.team.enterprise.build.ui.subset;

import com.ibm.team.build.common.model.IBuildDefinitionHandle;
import com.ibm.team.enterprise.build.client.buildablesubset.IBuildableSubsetClient;
import com.ibm.team.enterprise.buildablesubset.common.model.ISubset;
import com.ibm.team.enterprise.internal.build.ui.nls.Messages;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.process.rcp.ui.teamnavigator.DomainSubtreeRoot;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.ui.progress.IElementCollector;

public class BuildSubsetsNodeMySubsets extends BuildSubsetsNode {

    public static final String NODE_PATH_ID = "BuildSubsets/MySubsets";
	public static final String NODE_ID = "com.ibm.team.enterprise.build.ui.subset.mysubsets"; //$NON-NLS-1$

	/**
	 * Read and written only while holding this object's lock.
	 */
	private boolean isFetching;

	public void fetchDeferredChildren(final IElementCollector collector,
			IProgressMonitor monitor) {
		// Check and set under one lock, so a second concurrent fetch returns without adding any
		// children.
		synchronized (this) {
			if (isFetching) {
				return;
			}
			isFetching = true;
		}
		try {
			// Only the progress task gets this empty name; the subset query receives null as its
			// id.
			String id = ""; //$NON-NLS-1$
			IProgressMonitor progress = monitor;
			progress.beginTask(id, IProgressMonitor.UNKNOWN);

			collectMySubsetNodes(getDomainSubtreeRoot(), collector, monitor, null);
		} finally {
			// Cleared in finally so that an exception does not block every later fetch.
			synchronized (this) {
				isFetching = false;
			}
		}
		
	}
	
	private void collectMySubsetNodes(DomainSubtreeRoot parent, final IElementCollector collector, final IProgressMonitor monitor, String id) {
	  Object category = parent.getCategoryElement();
      // A team area is mapped to its project area; otherwise the cast below requires the category
      // to be a project area handle.
      if (category instanceof ITeamArea) {
          category = ((ITeamArea)category).getProjectArea();
      }
      final IProjectAreaHandle projectAreaHandle = (IProjectAreaHandle)category;
      List<BuildSubsetNode> nodes = new ArrayList<BuildSubsetNode>();
      // Must be set before getBuildableSubsets, which reaches getBuildableSubsetsForNode and uses
      // fRepository.
      if (fRepository == null) {
  		fRepository = (ITeamRepository) projectAreaHandle.getOrigin();	
      }
      List<ISubset> subsetList = getBuildableSubsets(projectAreaHandle, id);
      for (ISubset subset: subsetList) {
    	  BuildSubsetNode newNode = new BuildSubsetNode(subset, getDomainSubtreeRoot(), this);
	 	  newNode.setProjectAreaHandle(projectAreaHandle);
	 	  nodes.add(newNode);
      }
      // All children are added in one call, with no progress monitor passed.
      collector.add(nodes.toArray(), null);
     
	}
	
	@Override
	protected List<ISubset> getBuildableSubsetsForNode(
			IBuildDefinitionHandle buildDefinitionHandle, String id) throws TeamRepositoryException {	
		
		// Asks the client for the user's own subsets of one build definition, passing the id
		// through (null when called from the fetch).
		IBuildableSubsetClient client = (IBuildableSubsetClient) fRepository
		.getClientLibrary(IBuildableSubsetClient.class);
		return client.getMyBuildableSubsets(buildDefinitionHandle, id);
	}
	
	@Override
	public boolean hasChildren() {
		return true;
	}

	@Override
	public String getLabel() {
		return Messages.BuildSubsetsNode_BuildSubsetsMySubsets;
	}
}
