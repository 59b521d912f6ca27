/*
 * Listens for build definition changes for one repository and keeps the build section's node list
 * and table in step with them. The content provider creates one of these per repository it fetched
 * from and passes the nodes it built. Each node is indexed by its definition's item UUID. Node
 * additions and removals go back to the content provider's addNodes and removeNodes, which update
 * its list and the table and recount failures. A changed definition is shown only when the section
 * is not customized and the logged-in user is a member of the definition's process area.
 */
package com.ibm.team.build.internal.ui.teamcentral;

import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.build.internal.common.helper.ValidationHelper;
import com.ibm.team.build.internal.ui.BuildUIPlugin;
import com.ibm.team.build.internal.ui.domain.BuildDefinitionQueryNode;
import com.ibm.team.build.internal.ui.listeners.AbstractBuildDefinitionChangeListener;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.viewers.StructuredViewer;

public class BuildSectionItemChangeListener extends AbstractBuildDefinitionChangeListener {

	private BuildSectionContentProvider fContentProvider;
	
	public BuildSectionItemChangeListener(BuildSectionContentProvider buildSectionContentProvider, List<BuildDefinitionQueryNode> nodes) throws IllegalArgumentException {
		super();
		ValidationHelper.validateNotNull("nodes", nodes); //$NON-NLS-1$
		
		fContentProvider = buildSectionContentProvider;
		
		// Nodes are keyed by the UUID string of their build definition's item id, so a later node
		// for the same definition replaces an earlier one.
		for (BuildDefinitionQueryNode node : nodes) {
			getItemIdToNodesMap().put(node.getBuildDefinition().getItemId().getUuidValue(), node);
		}
	}

	/**
	 * The section table is flat, so nodes get no parent; addNodesToViewer and
	 * removeNodesFromViewer below ignore the parent argument.
	 */
	@Override
	protected Object getParent() {
		return null;
	}
	
	/**
	 * No project area is tracked; the content provider also passes null for it when creating this
	 * listener.
	 */
	@Override
	protected IProjectAreaHandle getProjectAreaHandle() {
		return null;
	}

	@Override
	protected boolean shouldShowDefinition(IBuildDefinition buildDefinition,
			IProgressMonitor monitor) {
		// Once the user has customized the section, the preference flag blocks definitions from
		// being added automatically.
		if (isSectionCustomized()) {
			return false;
		}
		
		Object originObject = buildDefinition.getOrigin();
		// Membership is checked against the repository the definition came from, so a definition
		// with any other origin is never shown.
		if (!(originObject instanceof ITeamRepository)) {
			return false;
		}

		// The 100 units are split into two 50-unit steps, one for each fetch below; if the
		// definition fetch is skipped, its share is simply not used.
		SubMonitor progress = SubMonitor.convert(monitor, 100);
		try {
			ITeamRepository repository = (ITeamRepository) originObject;
			
			IContributor user = repository.loggedInContributor();
			// The definition is fetched in full only when its process area property is not loaded,
			// because getProcessArea needs it.
			if (!buildDefinition.isPropertySet(IBuildDefinition.PROPERTY_PROCESS_AREA)) {
				buildDefinition = (IBuildDefinition) 
						repository.itemManager()
							.fetchCompleteItem(
								buildDefinition, 
								0, 
								progress.newChild(50));
			}
			
			IProcessAreaHandle processAreaHandle = buildDefinition.getProcessArea();
			if (processAreaHandle == null) {
				return false;
			}
			
			IProcessArea processArea = (IProcessArea) 
			repository.itemManager()
				.fetchCompleteItem(
					processAreaHandle, 
					0, 
					progress.newChild(50));
	
			// The logged-in contributor must belong to the process area that owns the definition.
			return processArea.hasMember(user);
		} catch (TeamRepositoryException e) {
			// A failure in either fetch counts as "do not show" instead of being passed up.
			return false;
		}
	}	
	
	@Override
	protected void addNodesToViewer(Object parent, Object[] nodes) {
		fContentProvider.addNodes(nodes);
	}

	@Override
	public StructuredViewer getViewer() {
		return fContentProvider.getTableViewer();
	}

	@Override
	protected void removeNodesFromViewer(Object parent, Object[] nodes) {
		fContentProvider.removeNodes(nodes);
	}
	
	protected boolean isSectionCustomized() {
		// This boolean preference is read on every check, so changing it takes effect for the next
		// definition change.
		return BuildUIPlugin.getDefault().getPreferenceStore().getBoolean("team.central.build.section.is.customized"); //$NON-NLS-1$
	}
}
