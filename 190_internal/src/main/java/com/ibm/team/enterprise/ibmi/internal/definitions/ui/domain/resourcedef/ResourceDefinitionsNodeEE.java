/*
 * Top libraries folder of the resource definitions subtree, which always shows exactly two
 * children: an ExistingLibrariesNodeEE and a LoadObjectLibrariesNodeEE. Each deferred fetch adds
 * both. They are created lazily on first use and cached in fields, so repeated expansions and the
 * public getters return the same instances. A flag under the node's lock keeps two expansions from
 * fetching at once.
 */
package com.ibm.team.enterprise.ibmi.internal.definitions.ui.domain.resourcedef;

import com.ibm.team.enterprise.common.ui.domain.AbstractEnterpriseExtensionsNode;
import com.ibm.team.enterprise.ibmi.internal.definitions.ui.DefUIPlugin;
import com.ibm.team.enterprise.ibmi.internal.definitions.ui.nls.Messages;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.process.rcp.ui.teamnavigator.DomainSubtreeRoot;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.progress.IElementCollector;

/**
 * Resource Definitions subtree node for Enterprise Extensions
 */
public class ResourceDefinitionsNodeEE extends AbstractEnterpriseExtensionsNode {
	
	/**
	 * Guards against overlapping fetches; set under the lock and cleared in the finally block.
	 */
	private boolean fFetchInProgress = false;
	/**
	 * Cached children; each is built once with this node's project area handle, subtree root and
	 * viewer.
	 */
	private ExistingLibrariesNodeEE fExistingLibrariesNode;
	private LoadObjectLibrariesNodeEE fAdditionalLibrariesNode;
	
	@Override
	public Image getIcon() {
		return DefUIPlugin.getImage("icons/obj16/libdef_fldr.gif"); //$NON-NLS-1$
	}

	@Override
	public String getLabel() {
		return Messages.ResourceDefinitionsNodeEE_Libraries;
	}

	@Override
	public boolean hasChildren() {
		return true;
	}

	@Override
	public void fetchDeferredChildren(IElementCollector collector, IProgressMonitor monitor) {
		synchronized (this) {
			if (fFetchInProgress) return;
			fFetchInProgress = true;
		}
		try {
			// The finally block always completes the collector and monitor and clears the flag,
			// even if building the children throws.
			monitor.beginTask("", IProgressMonitor.UNKNOWN); //$NON-NLS-1$
			getChildrenOfResourceDefinitionsNode(getDomainSubtreeRoot(), collector, monitor);
		} finally {
			fFetchInProgress = false;
			collector.done();
			monitor.done();
		}
	}
	
	@SuppressWarnings("unused")
	private void getChildrenOfResourceDefinitionsNode(final DomainSubtreeRoot parent, IElementCollector collector, IProgressMonitor monitor) {
		Object category = parent.getCategoryElement();
		if (category instanceof ITeamArea) {
			category = ((ITeamArea)category).getProjectArea();
		}

		// The two children are added in this order on every fetch; because they are cached, each
		// expansion adds the same node objects again rather than new ones.
		collector.add(getExistingLibrariesNode(parent), monitor);
		collector.add(getAdditionalLibrariesNode(parent), monitor);
	}

	public ExistingLibrariesNodeEE getExistingLibrariesNode() {
		// Creates the child if the folder has not been expanded yet, so callers get the same
		// instance the tree shows.
		return getExistingLibrariesNode(getDomainSubtreeRoot());
	}
	
	private ExistingLibrariesNodeEE getExistingLibrariesNode(final DomainSubtreeRoot parent) {
		if (fExistingLibrariesNode == null) {
			fExistingLibrariesNode = new ExistingLibrariesNodeEE(getProjectAreaHandle(), getDomainSubtreeRoot(), this, getViewer());
		}
		return fExistingLibrariesNode;
	}

	public LoadObjectLibrariesNodeEE getLoadObjectLibrariesNodeEE() {
		// Returns the instance held in fAdditionalLibrariesNode, creating it on first call just as
		// an expansion would.
		return getAdditionalLibrariesNode(getDomainSubtreeRoot());
	}
	
	private LoadObjectLibrariesNodeEE getAdditionalLibrariesNode(DomainSubtreeRoot parent) {
		// Created with this node as parent, which LoadObjectLibraryNodeEE children later reach
		// through their own parent for refresh.
		if (fAdditionalLibrariesNode == null) {
			fAdditionalLibrariesNode = new LoadObjectLibrariesNodeEE(getProjectAreaHandle(), getDomainSubtreeRoot(), this, getViewer());
		}
		return fAdditionalLibrariesNode;
	}
	
}
