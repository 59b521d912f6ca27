package com.ibm.team.filesystem.rcp.core.internal.changes.ports.model;

import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.common.IChangeSetSourcesPage;
import com.ibm.team.scm.common.IComponent;

import java.util.List;

import org.eclipse.core.runtime.Assert;

/**
 * A very simple container for an intermediate fetched page of change set
 * sources.
 */
public class PendingPortsContainerNode extends AbstractPortNode {

	/**
	 * Parent for this node
	 */
	private PortsNode fParentNode;

	/**
	 * The tip fetched page of change set sources that this node represents.
	 */
	private IChangeSetSourcesPage fPendingPortFetchedPage;

	/**
	 * The child change set source nodes underneath this node.
	 */
	private List<PendingPortNode> fChildPendingPorts;

	/**
	 * Create a new PendingPortsContainerNode for the provided IChangeSetSourcesPage.
	 *
	 * @param workspaceConnection
	 *            The workspace in which the change set source information for
	 *            this node can be found.
	 *            
	 * @param component
	 *            The component to which this node's information is related
	 *            
	 * @param pendingPortFetchedPage
	 *            The tip fetched page of change set sources that this node
	 *            represents
	 *            
	 * @param pendingPorts
	 *            The child change set source nodes underneath this node
	 */
	public PendingPortsContainerNode(IWorkspaceConnection workspaceConnection, IComponent component,
			IChangeSetSourcesPage pendingPortFetchedPage, List<PendingPortNode> pendingPorts) {
		super(workspaceConnection, component);
		// The list must be non-null but may be empty. The fetched page is not checked and may be
		// null.
		Assert.isNotNull(pendingPorts, "List<PendingPortNode> pendingPorts cannot be null."); //$NON-NLS-1$
		// Every child gets this node as parent before the list is stored. Nodes added to the list
		// afterwards get no parent set.
		for (PendingPortNode pendingPortNode : pendingPorts) {
			pendingPortNode.setParentNode(this);
		}		
		fPendingPortFetchedPage = pendingPortFetchedPage;
		// The caller's list is kept as given, not copied, so later changes to it show through
		// getChildPendingPorts.
		fChildPendingPorts = pendingPorts;
	}
	
	/**
	 * Get the tip fetched page of change set sources that this node represents.
	 * 
	 * @return the page that backs this node
	 */
	public IChangeSetSourcesPage getPendingPortFetchedPage() {
		return fPendingPortFetchedPage;
	}

	/**
	 * Get the child pending change set source nodes of the tip fetched page that this node represents.
	 * 
	 * @return the child pending port nodes of this node
	 */
	public List<PendingPortNode> getChildPendingPorts() {
		return fChildPendingPorts;
	}

	/**
	 * Get the parent for this node
	 *
	 * @return this node's parent
	 */
	public PortsNode getParentNode() {
		return fParentNode;
	}

	/**
	 * Set the parent for this node
	 *
	 * @param parentNode this node's parent
	 */
	public void setParentNode(PortsNode parentNode) {
		assertSetParent(parentNode);
		fParentNode = parentNode;
	}

}
