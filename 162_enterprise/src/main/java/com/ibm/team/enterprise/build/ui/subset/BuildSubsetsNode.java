/*
 * Base navigator node for build subsets. It supplies the folder icon, the label, a sorter and the
 * context menu, and collects subsets by walking a project area's build definitions, optionally
 * filtered by a per-project-area preference. Subclasses override getBuildableSubsetsForNode to
 * fetch subsets for each definition; the base version returns none. The sorter puts pending
 * placeholders first, then the My and Shared folder nodes, then individual subsets ordered by
 * label.
 */
package com.ibm.team.enterprise.build.ui.subset;

import com.ibm.team.build.common.model.IBuildDefinitionHandle;
import com.ibm.team.enterprise.build.ui.Activator;
import com.ibm.team.enterprise.buildablesubset.common.model.ISubset;
import com.ibm.team.enterprise.common.ui.domain.AbstractEnterpriseExtensionsNode;
import com.ibm.team.enterprise.internal.build.ui.nls.Messages;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.progress.PendingUpdateAdapter;

public class BuildSubsetsNode extends AbstractEnterpriseExtensionsNode  {

	/**
	 * Created on first request and reused for later calls.
	 */
	private ViewerSorter fViewerSorter;
	/**
	 * Subclasses set this before calling getBuildableSubsets, because their
	 * getBuildableSubsetsForNode reads it.
	 */
	protected ITeamRepository fRepository;
	

	// Sort buildable subsets by name order
	public ViewerSorter getSorter() {
		if (fViewerSorter == null) {
			fViewerSorter = new BuildSubsetViewerSorter();
		}
		return fViewerSorter;
	}

	/**
	 * Resulting order: pending placeholder, My folder, Shared folder, then subset nodes by label;
	 * any pair that is not listed, such as two folder nodes of the same type, compares equal.
	 */
	public static class BuildSubsetViewerSorter extends ViewerSorter {	
		public int compare(Viewer viewer, Object element1, Object element2) {
			if (element1 instanceof PendingUpdateAdapter
					&& element2 instanceof PendingUpdateAdapter)
				return 0;
			if (element1 instanceof PendingUpdateAdapter)
				return -1;
			if (element2 instanceof PendingUpdateAdapter)
				return 1;
			// Folder nodes always sort before individual subset nodes, whichever side they are on.
			if (element1 instanceof BuildSubsetNode && element2 instanceof  BuildSubsetsNodeMySubsets) {
				return 1;
			}
			if (element1 instanceof BuildSubsetNode && element2 instanceof  BuildSubsetsNodeSharedSubsets) {
				return 1;
			}			
			if (element1 instanceof  BuildSubsetsNodeMySubsets && element2 instanceof  BuildSubsetsNodeSharedSubsets) {
				return -1;
			}		
			if (element1 instanceof  BuildSubsetsNodeMySubsets && element2 instanceof  BuildSubsetNode) {
				return -1;
			}
			if (element1 instanceof  BuildSubsetsNodeSharedSubsets && element2 instanceof  BuildSubsetsNodeMySubsets) {
				return 1;
			}
			
			if (element1 instanceof  BuildSubsetsNodeSharedSubsets && element2 instanceof  BuildSubsetNode) {
				return -1;
			}
			
			
			// Plain String.compareTo, so it is case-sensitive: "Beta" sorts before "alpha".
			if (element1 instanceof BuildSubsetNode && element2 instanceof BuildSubsetNode) {

				BuildSubsetNode node1 = (BuildSubsetNode) element1;
				BuildSubsetNode node2 = (BuildSubsetNode) element2;
				return node1.getLabel().compareTo(node2.getLabel());
			}
			return 0;			
		}
	}

	public Image getIcon() {
		return Activator.getImage("icons/obj16/bldsubset_fldr.gif"); //$NON-NLS-1$
	}

	public String getLabel() {
		// The preference key is this prefix plus the project area's UUID; a key that was never set
		// reads as false and gives the unfiltered label.
		if (Activator.getDefault().getPreferenceStore().getBoolean("team.enterprise.build.subsets.filtered.enabled." + getProjectAreaHandle().getItemId().getUuidValue())) { //$NON-NLS-1$
			return Messages.BuildsubsetNode_LABEL_FILTERED;
		
		} else {
			return Messages.BuildsubsetNode_LABEL;
		}
		
	}

	@Override
	public boolean hasChildren() {
		// Always true, so the tree shows an expander before any children are fetched.
		return true;
	}

	
	@Override
	public void contributeContextMenuActions(IMenuManager aMenu, IStructuredSelection aSelection) {
		// An empty selection contributes nothing, including the superclass's actions.
		if (aSelection.isEmpty()) {
			return;
		}
		
		SubsetDomainActionHelper actionHelper = new SubsetDomainActionHelper(aMenu, aSelection, getDomainSubtreeRoot().getDomain().getWorkbenchPart().getSite());
		actionHelper.contributeActions();
		
		super.contributeContextMenuActions(aMenu, aSelection);
	}

	protected String[] getOperationIds() {
		return new String[] { "com.ibm.teamz.build.rbe.buildableSubset" }; //$NON-NLS-1$
	}
		
	/**
	 * Gathers the subsets of every build definition in the project area that passes the filter;
	 * errors are swallowed and the list is never null.
	 */
	protected List<ISubset> getBuildableSubsets(IProjectAreaHandle projectAreaHandle, String id)  {

		List<ISubset> handles = new ArrayList<ISubset>();
		try {
			List<IBuildDefinitionHandle> buildDefinitionHandles = BuildableSubsetUtils
					.getBuildDefinitions(projectAreaHandle);
			boolean filterEnabled = Activator.getDefault().getPreferenceStore().getBoolean("team.enterprise.build.subsets.filtered.enabled." + getProjectAreaHandle().getItemId().getUuidValue()); //$NON-NLS-1$
			if (filterEnabled) {
				// Comma-separated build definition UUIDs, compared exactly and not trimmed; an
				// unset preference reads as "", which splits into one empty entry, so no
				// definition matches and all are removed, the same outcome as the else branch.
				List<String> buildsToShow = Arrays.asList(Activator.getDefault().getPreferenceStore().getString("team.enterprise.build.subsets.filtered.list." + getProjectAreaHandle().getItemId().getUuidValue()).split(",")); //$NON-NLS-1$ //$NON-NLS-2$
				
				// only show builds that are identified in the preference
				 
				 if (!buildsToShow.isEmpty()) {
					// Removes through the iterator so the list can be pruned while it is walked.
					Iterator<IBuildDefinitionHandle> iterator =  buildDefinitionHandles.iterator();
					while (iterator.hasNext()) {
						IBuildDefinitionHandle nextHandle = iterator.next();
						if (!buildsToShow.contains(nextHandle.getItemId().getUuidValue())) {
							iterator.remove();					
						}					
					}
				 } else {
					 // remove all builds as none were selected
					 buildDefinitionHandles.clear();
				 }			
			}
			
			// Results are concatenated in the order the definitions come back.
			for (IBuildDefinitionHandle buildDefinitionHandle : buildDefinitionHandles) {
				handles.addAll(getBuildableSubsetsForNode(
						buildDefinitionHandle, id));
			}
		} catch (TeamRepositoryException e) {
			// On failure the method returns whatever was collected before the exception.
			e.printStackTrace();
		}		
		return handles;
	}	
	
	protected List<ISubset> getBuildableSubsetsForNode(IBuildDefinitionHandle buildDefinitionHandle, String id) throws TeamRepositoryException {
		// The base node yields no subsets; each subclass replaces this with its own query.
		return new ArrayList<ISubset>();
		
	}
}
