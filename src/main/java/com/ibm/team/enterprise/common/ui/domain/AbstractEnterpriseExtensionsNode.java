/*
 * Base for nodes in a navigator tree. It stores identity, tree links and the owning project area,
 * with no-op defaults that subclasses override for children, context menus, opening, refreshing
 * and sorting. Setters fill in state after construction, and getDomain and getTeamRepository
 * dereference the subtree root and the project area handle, so those must be set first. Visibility
 * is gated by licenses: a subclass that returns operation ids from getOperationIds shows the node
 * only when the repository's license client returns a null entry for every one of them.
 */
package com.ibm.team.enterprise.common.ui.domain;

import com.ibm.team.enterprise.common.ui.IEnterpriseExtensionsNode;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.rcp.ui.teamnavigator.Domain;
import com.ibm.team.process.rcp.ui.teamnavigator.DomainSubtreeRoot;
import com.ibm.team.repository.client.ILicenseClient;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.Arrays;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.ui.IWorkbenchPartSite;
import org.eclipse.ui.progress.IElementCollector;

/**
 * Abstract Enterprise Extensions Node
 * 
 *         The base class for nodes contributed to the Enterprise Extensions navigator.
 * 
 */
public abstract class AbstractEnterpriseExtensionsNode implements IEnterpriseExtensionsNode {

	private String id;

	private String pathId;

	private DomainSubtreeRoot domainSubtreeRoot;

	private IProjectAreaHandle projectAreaHandle;

	private Viewer viewer;

	private IEnterpriseExtensionsNode parent;

	/**
	 * No children are collected by default; subclasses that have children override this.
	 */
	public void fetchDeferredChildren(IElementCollector collector, IProgressMonitor monitor) {
	}

	public DomainSubtreeRoot getDomainSubtreeRoot() {
		return domainSubtreeRoot;
	}

	public Domain getDomain() {
		return domainSubtreeRoot.getDomain();
	}

	public String getId() {
		return id;
	}

	public String getLabelOfChildren() {
		return getLabel();
	}

	public String getPathId() {
		return pathId;
	}

	public IProjectAreaHandle getProjectAreaHandle() {
		return projectAreaHandle;
	}

	public ITeamRepository getTeamRepository() {
		// Requires the project area handle to be set and its origin to be an ITeamRepository,
		// otherwise this throws.
		return (ITeamRepository) projectAreaHandle.getOrigin();
	}

	public boolean hasChildren() {
		return true;
	}

	public void setDomainSubtreeRoot(DomainSubtreeRoot domainSubtreeRoot) {
		this.domainSubtreeRoot = domainSubtreeRoot;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setPathId(String pathId) {
		this.pathId = pathId;
	}

	public void setProjectAreaHandle(IProjectAreaHandle projectAreaHandle) {
		this.projectAreaHandle = projectAreaHandle;
	}

	public void contributeContextMenuActions(IMenuManager manager, IStructuredSelection selection) {
	}

	public boolean open(IWorkbenchPartSite site, IStructuredSelection selection) {
		return false;
	}

	public void setViewer(Viewer viewer) {
		this.viewer = viewer;
	}

	/**
	 * @return viewer the Team Navigator Viewer
	 */
	public Viewer getViewer() {
		return viewer;
	}

	public void setParent(IEnterpriseExtensionsNode parent) {
		this.parent = parent;
	}

	public IEnterpriseExtensionsNode getParent() {
		return parent;
	}

	public boolean refresh() {
		return false;
	}

	public boolean isVisible() {

		// if there are no required ops then anyone can see it
		if (getOperationIds() == null) {
			return true;
		}

		// if we dont have the handle then dont show
		if (projectAreaHandle == null) {
			return false;
		}

		// get the license client and run check licenses
		ITeamRepository repository = (ITeamRepository) projectAreaHandle.getOrigin();
		ILicenseClient licenseClient = (ILicenseClient) repository.getClientLibrary(ILicenseClient.class);
		try {
			// A non-null id array, even an empty one, goes through this check.
			String[] results = licenseClient.checkLicenses(Arrays.asList(getOperationIds()), null);

			// if no license for any of the operations then return false
			for (String result : results) {
				// Any non-null entry hides the node; for example, results of [null, "x"] for two
				// ids return false at the second entry.
				if (result != null) {
					return false;
				}
			}
		} catch (TeamRepositoryException e) {
			// A repository failure hides the node instead of propagating the exception.
			return false;
		}

		// all seems good for this end user
		return true;
	}

	/**
	 * Null, the default, means no license is required, so isVisible returns true at once; override
	 * it to return the ids to check.
	 */
	protected String[] getOperationIds() {
		return null;
	}

	public ViewerSorter getSorter() {
		return null;
	}
}
