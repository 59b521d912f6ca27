/*
 * Describes a node in a team navigator tree. A node supplies its icon and label, and fetches its
 * children in deferred form through an IElementCollector while reporting to a progress monitor. It
 * links to its parent, viewer, project area, team repository and domain subtree root. It also
 * contributes context menu actions, opens a selection within a workbench part site, refreshes
 * itself, reports whether it is visible and supplies a sorter for its viewer.
 */
package com.ibm.team.enterprise.common.ui;

import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.rcp.ui.teamnavigator.Domain;
import com.ibm.team.process.rcp.ui.teamnavigator.DomainSubtreeRoot;
import com.ibm.team.repository.client.ITeamRepository;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.IWorkbenchPartSite;
import org.eclipse.ui.progress.IElementCollector;

public interface IEnterpriseExtensionsNode {
	Image getIcon();

	String getLabel();

	boolean hasChildren();

	void fetchDeferredChildren(IElementCollector collector, IProgressMonitor monitor);

	String getLabelOfChildren();

	String getId();

	void setId(String id);

	String getPathId();

	void setPathId(String id);

	DomainSubtreeRoot getDomainSubtreeRoot();

	void setDomainSubtreeRoot(DomainSubtreeRoot domainSubtreeRoot);

	Domain getDomain();

	IProjectAreaHandle getProjectAreaHandle();

	void setProjectAreaHandle(IProjectAreaHandle projectAreaHandle);

	ITeamRepository getTeamRepository();

	void setViewer(Viewer viewer);
	Viewer getViewer();

	void setParent(IEnterpriseExtensionsNode parent);
	IEnterpriseExtensionsNode getParent();

	void contributeContextMenuActions(IMenuManager mgr, IStructuredSelection selection);

	boolean open(IWorkbenchPartSite pSite, IStructuredSelection selection);

	boolean refresh();

	boolean isVisible();
	ViewerSorter getSorter();
}
