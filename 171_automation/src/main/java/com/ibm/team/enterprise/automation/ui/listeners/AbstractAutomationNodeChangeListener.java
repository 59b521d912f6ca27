/*
 * Base for build definition change listeners that add and remove build definition nodes under one
 * automation node of a tree viewer. The constructor seeds the inherited item-id-to-node map with
 * the query nodes already shown, keyed by each definition's UUID value, so later lookups find
 * them. Adds and removes go through the tree viewer held by the content provider and are skipped
 * when that viewer is null or its control is disposed. A definition is shown only if its process
 * area is among the process areas selected for this project area.
 */
package com.ibm.team.enterprise.automation.ui.listeners;

import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.build.internal.common.helper.ValidationHelper;
import com.ibm.team.build.internal.ui.domain.BuildDefinitionQueryNode;
import com.ibm.team.build.internal.ui.listeners.AbstractBuildDefinitionChangeListener;
import com.ibm.team.enterprise.automation.ui.AbstractAutomationNode;
import com.ibm.team.enterprise.internal.common.ui.EnterpriseExtensionsDomainContentProvider;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.process.common.IProjectAreaHandle;

import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.viewers.TreeViewer;

public abstract class AbstractAutomationNodeChangeListener extends
		AbstractBuildDefinitionChangeListener {

	protected final Object fTreeParent;
	protected final IProjectAreaHandle fProjectAreaHandle;
	protected final EnterpriseExtensionsDomainContentProvider fContentProvider;

	/**
	 * contentProvider and projectAreaHandle are validated as non-null; node is stored as given,
	 * and existingBuildDefinitionQueries must not be null because it is iterated.
	 */
	public AbstractAutomationNodeChangeListener(EnterpriseExtensionsDomainContentProvider contentProvider, IProjectAreaHandle projectAreaHandle, AbstractAutomationNode node, List<BuildDefinitionQueryNode> existingBuildDefinitionQueries) {
		super();

		ValidationHelper.validateNotNull("contentProvider", contentProvider); //$NON-NLS-1$
		ValidationHelper.validateNotNull("projectAreaHandle", projectAreaHandle); //$NON-NLS-1$

		fContentProvider = contentProvider;
		fProjectAreaHandle = projectAreaHandle;
		fTreeParent = node;
	
		for (BuildDefinitionQueryNode buildQueryNode : existingBuildDefinitionQueries) {
			getItemIdToNodesMap().put(buildQueryNode.getBuildDefinition().getItemId().getUuidValue(), buildQueryNode);
		}
	}

	protected IProjectAreaHandle getProjectAreaHandle() {
		return fProjectAreaHandle;
	}

	private boolean isViewerDisposed() {
		StructuredViewer viewer = getViewer();
		// A null viewer and a disposed control both count as disposed, so the add and remove
		// methods below leave a closed widget alone.
		if (viewer == null || viewer.getControl().isDisposed()) {
			return true;
		}
		return false;
	}

	protected void addNodesToViewer(Object parent, Object[] children) {
		if (!isViewerDisposed()) {
			((TreeViewer) getViewer()).add(parent, children);
		}
	}

	protected Object getParent() {
		return fTreeParent;
	}

	public StructuredViewer getViewer() {
		return fContentProvider.getTreeViewer();
	}

	protected void removeNodesFromViewer(Object parent, Object[] build) {
		if (!isViewerDisposed()) {
			((TreeViewer) getViewer()).remove(parent, build);
		}
	}
	
	protected boolean shouldShowDefinition(IBuildDefinition buildDefinition, IProgressMonitor monitor) {
		boolean show = false;
		// A definition with no process area set is never shown. Otherwise the first selected
		// process area with the same item id makes it shown: with selected areas [A, B] and owner
		// B, the loop returns true on its second check.
		if(buildDefinition.isPropertySet(IBuildDefinition.PROPERTY_PROCESS_AREA)) {
			List<IProcessAreaHandle> selectedPAs = getSelectedProcessAreas();
			for (IProcessAreaHandle process : selectedPAs) {
				if (buildDefinition.getProcessArea().sameItemId(process)) {
					show = true;
					break;
				}
			}
		}
		return show;
	}
	protected List getSelectedProcessAreas() {
		return fContentProvider.getEnterpriseExtensionsDomain().getConnectedProjectAreaRegistry().getSelectedProcessAreas(fProjectAreaHandle);
	}
}
