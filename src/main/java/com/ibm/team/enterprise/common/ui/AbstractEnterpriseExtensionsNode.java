package com.ibm.team.enterprise.common.ui;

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
 * The abstract node
 */
public abstract class AbstractEnterpriseExtensionsNode implements IEnterpriseExtensionsNode {

	/**
	 * Every node built from one domain shares this id; pathId tells them apart.
	 */
	private String id; // id of domain that provides these nodes
	private String pathId; // path to the node in the domain
	private DomainSubtreeRoot domainSubtreeRoot; // the containing tree
	private IProjectAreaHandle projectAreaHandle; // project handle or null if not available
	private Viewer viewer; // viewer used to display this node
	private IEnterpriseExtensionsNode parent = null;

	/**
	 * Adds no children by default, even though hasChildren() still reports true.
	 */
	public void fetchDeferredChildren(IElementCollector collector, String timestamp, IProgressMonitor monitor)
	{
		return;
	}
	
	public DomainSubtreeRoot getDomainSubtreeRoot()
	{
		return domainSubtreeRoot;
	}
	
	public Domain getDomain()
	{
		// Needs setDomainSubtreeRoot() called first, or this throws NullPointerException.
		return domainSubtreeRoot.getDomain();
	}
	
	public String getId()
	{
		return id;
	}
	
	public String getLabelOfChildren()
	{
		// Defaults to this node's own label.
		return this.getLabel();
	}
	
	public String getPathId()
	{
		return pathId;
	}
	
	public IProjectAreaHandle getProjectAreaHandle()
	{
		return projectAreaHandle;
	}
	
	public ITeamRepository getTeamRepository()
	{
		// Throws NullPointerException when no project area handle has been set.
		return (ITeamRepository) projectAreaHandle.getOrigin();
	}

	public boolean hasChildren()
	{
		// Defaults to true, can be overridden in subclasses if known to be false
		return true;
	}
	
	public void setDomainSubtreeRoot(DomainSubtreeRoot domainSubtreeRoot)
	{
		this.domainSubtreeRoot = domainSubtreeRoot;
	}
	
	public void setId(String id)
	{
		this.id = id;
	}
	
	public void setPathId(String pathId)
	{
		this.pathId = pathId;
	}
	
	public void setProjectAreaHandle(IProjectAreaHandle projectAreaHandle)
	{
		this.projectAreaHandle = projectAreaHandle;
	}

	public void contributeContextMenuActions(IMenuManager mgr, final IStructuredSelection selection) {
		// Do nothing
	}

	public boolean open(IWorkbenchPartSite site, IStructuredSelection selection) {
		return false;
	}

	public void setViewer(Viewer viewer)
	{
		this.viewer = viewer;
	}
	
	public Viewer getViewer()
	{
		return this.viewer;
	}
	
	public void setParent(IEnterpriseExtensionsNode parent)
	{
		this.parent = parent;
	}
	
	public IEnterpriseExtensionsNode getParent()
	{
		return this.parent;
	}

	public ViewerSorter getSorter() {
		// No sorter by default, so children keep the order they are collected in.
		return null;
	}

	public boolean refresh() {
		return false;
	}

	/**
	 * With no operation ids the node is always visible. Otherwise it needs a project area and must
	 * pass every license check.
	 */
	public boolean isVisible() {		
		if( getOperationIds() == null ) {
			return true;
		}		
		if( projectAreaHandle == null ) {
			return false;
		}
		ITeamRepository repository = (ITeamRepository)projectAreaHandle.getOrigin();
		ILicenseClient licenseClient = (ILicenseClient)repository.getClientLibrary(ILicenseClient.class);
		try {
			// Any non-null entry in the results hides the node. A repository failure hides it too.
			String[] results = licenseClient.checkLicenses(Arrays.asList(getOperationIds()), null);
			for( String result : results ) {
				if( result != null ) {
					return false;
				}
			}
		}
		catch( TeamRepositoryException e ) {
			return false;
		}
		return true;
	}

	/**
	 * Collects the operation ids required in order to display the node. This method should 
	 * always be overridden if IEnterpriseExtensionsNode#isVisible() is overridden.
	 * @return the operation ids, null if none are required.
	 */
	protected String[] getOperationIds() {
		return null;
	}

}
