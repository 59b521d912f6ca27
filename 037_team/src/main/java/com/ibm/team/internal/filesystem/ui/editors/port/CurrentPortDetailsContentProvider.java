/*
 * Builds the tree for the current-port details view. The root's children are the unresolved-source
 * node, when visible, followed by the current port's change container; if there is no current
 * port, the only child is a message string. Below that, children come straight from the model
 * nodes, and resolved versionable and detail nodes are filtered out unless the stored input's
 * show-resolved flag is on. hasChildren applies the same filter as getChildren, so expand arrows
 * match what expanding yields. inputChanged must have stored fInput before any container or node
 * is queried, because those branches read the flag from it.
 */
package com.ibm.team.internal.filesystem.ui.editors.port;

import com.ibm.team.filesystem.client.ILocalChange;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.ComponentSyncUtil;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IComponentSyncContext;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IUnresolvedFolder;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IUnresolvedSource;
import com.ibm.team.filesystem.rcp.core.internal.changes.ports.model.AbstractChangeDetailNode;
import com.ibm.team.filesystem.rcp.core.internal.changes.ports.model.CurrentPortNode;
import com.ibm.team.filesystem.rcp.core.internal.changes.ports.model.PortChangesContainerNode;
import com.ibm.team.filesystem.rcp.core.internal.changes.ports.model.PortsNode;
import com.ibm.team.filesystem.rcp.core.internal.changes.ports.model.VersionableChangeNode;
import com.ibm.team.filesystem.rcp.core.internal.changes.ports.model.VersionableChangeParentNode;
import com.ibm.team.filesystem.rcp.core.internal.changes.util.ComponentSyncModel;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.editors.port.CurrentPortDetailsControl.CurrentPortDetailsContentProviderInput;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.common.IComponent;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

public class CurrentPortDetailsContentProvider implements ITreeContentProvider {

	/**
	 * Holds the last input passed to inputChanged; its show-resolved flag drives filtering, and it
	 * is returned as the parent of top-level nodes.
	 */
	private CurrentPortDetailsContentProviderInput fInput;

	/**
	 * The root's elements are its children, so the input object is handled by the first branch of
	 * getChildren.
	 */
	public Object[] getElements (Object inputElement) {
		return getChildren(inputElement);
	}
	
	public Object[] getChildren(Object parentElement) {
		if (parentElement instanceof CurrentPortDetailsContentProviderInput) {
			CurrentPortDetailsContentProviderInput input = (CurrentPortDetailsContentProviderInput)parentElement;
			List<Object> children = new ArrayList<>();
			PortsNode portsNode = input.getPortsNode();

			// Both the ports node and its current-port node must exist, otherwise the message
			// string becomes the only child.
			if(portsNode != null && portsNode.getChildCurrentPortContainerNode().getChildCurrentPortNode() != null) {
				CurrentPortNode currentPort = portsNode.getChildCurrentPortContainerNode().getChildCurrentPortNode();
				IWorkspaceConnection workspace = portsNode.getWorkspaceConnection();
				IComponent component = portsNode.getComponent();
				IComponentSyncContext[] contexts = ComponentSyncModel.getInstance().getComponentSyncContexts(workspace,
						component);
				// Only the first sync context is consulted, and an empty array or a null first
				// entry simply skips the unresolved source.
				if (contexts.length > 0) {
					IComponentSyncContext context = contexts[0];
					if (context != null) {
						// Gather and add unresolved source to input
						IUnresolvedSource unresolvedSource = context.getUnresolvedSource();
						// If auto-checkin is armed then the visibility of the unresolved source node depends on conflicts only
						// Otherwise, it also depends on local changes under the sandbox
						boolean isVisible = unresolvedSource != null && (context.getLocalChangeSource().isAutoCheckinArmed() ? unresolvedSource.containsConflict()
								: !unresolvedSource.getFolders().isEmpty());
						// isVisible is already false for a null source.
						if (unresolvedSource != null && isVisible)
							children.add(unresolvedSource);
					}
				}
				// The change container is added after the unresolved source whenever a current
				// port exists, even if the source was skipped.
				children.add(currentPort.getPortChanges()); 
			} 
			else {	
				// This String child has no branch of its own below, so it gets no children and is
				// a leaf.
				children.add(Messages.CurrentPortDetailsContentProvider_NO_CURRENT_PORT_NODE);
			}
			
			return children.toArray();
		} else if (parentElement instanceof IUnresolvedSource){
			IUnresolvedSource unresolvedSource = (IUnresolvedSource) parentElement;
			return unresolvedSource.getChildren().toArray();
		} else if (parentElement instanceof IUnresolvedFolder) {
			IUnresolvedFolder folder = (IUnresolvedFolder) parentElement;
			return folder.getChildren().toArray();
		} else if (parentElement instanceof ILocalChange) {
			return new Object[] {};
		} else if (parentElement instanceof PortChangesContainerNode) {
			PortChangesContainerNode containerNode = (PortChangesContainerNode)parentElement;
			// With resolved changes shown, every child is returned unfiltered.
			if (fInput.isShowResolvedChanges())
				return containerNode.getChildNodes().toArray();
			
			// Filter out VersionableChangeParentNodes that contain only resolved changes.
			List<Object> children = new ArrayList<>();
			// A parent is kept if any direct child is unresolved. For example, a parent with
			// children resolved, resolved and unresolved stays, while one with only resolved
			// children is dropped.
			for (VersionableChangeParentNode versionableParentNode : containerNode.getChildNodes()) {
				boolean containsVisibleNode = false;
				for (VersionableChangeNode node : versionableParentNode.getChildNodes()) {
					if (!node.isResolved()) {
						containsVisibleNode = true;
						break;
					}
				}
				if (containsVisibleNode)
					children.add(versionableParentNode);
			}
			return children.toArray();
		} else if (parentElement instanceof VersionableChangeParentNode) {
			VersionableChangeParentNode versionableParentNode = (VersionableChangeParentNode)parentElement;
			if (fInput.isShowResolvedChanges())
				return versionableParentNode.getChildNodes().toArray();
			
			// Filter out VersionableChangeNodes that are resolved.
			List<Object> children = new ArrayList<>();
			for (VersionableChangeNode node : versionableParentNode.getChildNodes()) {
				if (!node.isResolved())
					children.add(node);
			}
			return children.toArray();
		} else if (parentElement instanceof VersionableChangeNode) {
			// Nested versionable nodes are listed before detail nodes; the comparator reorders
			// them by category anyway.
			VersionableChangeNode versionableNode = (VersionableChangeNode)parentElement;
			if (fInput.isShowResolvedChanges()) {
				List<Object> children = new ArrayList<>();
				children.addAll(versionableNode.getChildVersionableChangeNodes());
				children.addAll(versionableNode.getChildChangeDetailNodes());
				return children.toArray();
			}
			
			// Filter out all resolved changes
			List<Object> children = new ArrayList<>();
			// Both child lists get the same test, so a resolved folder node is dropped even if it
			// has unresolved descendants.
			for (VersionableChangeNode node : versionableNode.getChildVersionableChangeNodes()) {
				if (!node.isResolved())
					children.add(node);
			}
			for (AbstractChangeDetailNode node : versionableNode.getChildChangeDetailNodes()) {
				if (!node.isResolved())
					children.add(node);
			}
			return children.toArray();
		} else if (parentElement instanceof AbstractChangeDetailNode) {
			return new Object[0];	// change detail node are leafs
		}

		// Unknown types, including the message string, have no children.
		return new Object[0];
	}

	public Object getParent(Object element) {
		if (element instanceof CurrentPortDetailsContentProviderInput) {
			return null;
		} else if (element instanceof IUnresolvedSource){
			// Top-level nodes report the stored input as their parent, matching what getChildren
			// returns at the root.
			return fInput;
		} else if (element instanceof IUnresolvedFolder) {
			IUnresolvedFolder folder = (IUnresolvedFolder) element;
			return folder.getParent();
		} else if (element instanceof ILocalChange) {
			ILocalChange localChange = (ILocalChange) element;
			return ComponentSyncUtil.findParent(localChange);
		} else if (element instanceof PortChangesContainerNode) {
			return fInput;
		} else if (element instanceof VersionableChangeParentNode) {
			VersionableChangeParentNode versionableParentNode = (VersionableChangeParentNode)element;
			return versionableParentNode.getParentNode();
		} else if (element instanceof VersionableChangeNode) {
			VersionableChangeNode versionableChange = (VersionableChangeNode) element;
			return versionableChange.getParentNode();
		} else if (element instanceof AbstractChangeDetailNode) {
			AbstractChangeDetailNode changeDetailNode = (AbstractChangeDetailNode) element;
			return changeDetailNode.getParentNode();
		}
		return null;
	}

	/**
	 * Answers with the same filtering rules as getChildren. For example, with resolved changes
	 * hidden, a container whose parents hold only resolved nodes reports false.
	 */
	public boolean hasChildren(Object element) {
		boolean hasChildren = false;
		// The input, the unresolved source and unresolved folders report true without looking at
		// their children.
		if (element instanceof CurrentPortDetailsContentProviderInput) {
			return true;
		} else if (element instanceof IUnresolvedSource){
			return true;
		} else if (element instanceof IUnresolvedFolder) {
			return true;
		} else if (element instanceof ILocalChange) {
			return false;
		} else if (element instanceof PortChangesContainerNode) {
			PortChangesContainerNode containerNode = (PortChangesContainerNode)element;
			if (fInput.isShowResolvedChanges()) {
				if (containerNode.getChildNodes().size() > 0)
					return true;
				else
					return false;
			}
			
			// Return true if a VersionableChangeParentNode contains any unresolved child version change nodes.
			for (VersionableChangeParentNode versionableParentNode : containerNode.getChildNodes()) {
				// This returns true on the first unresolved grandchild, which is the same test
				// getChildren uses to keep a parent.
				for (VersionableChangeNode node : versionableParentNode.getChildNodes()) {
					if (!node.isResolved())
						return true;
				}
			}
			return false;
		} else if (element instanceof VersionableChangeParentNode) {
			VersionableChangeParentNode versionableParentNode = (VersionableChangeParentNode)element;
			if (fInput.isShowResolvedChanges()) {
				if (versionableParentNode.getChildNodes().size() > 0)
					return true;
				else
					return false;
			}
			
			// Return true if the unresolved version changes exists and false otherwise
			for (VersionableChangeNode node : versionableParentNode.getChildNodes()) {
				if (!node.isResolved())
					return true;
			}
			return false;
		} else if (element instanceof VersionableChangeNode) {
			VersionableChangeNode versionableNode = (VersionableChangeNode)element;
			if (fInput.isShowResolvedChanges()) {
				if (versionableNode.getChildVersionableChangeNodes().size() > 0 || versionableNode.getChildChangeDetailNodes().size() > 0)
					return true;
				else
					return false;
			}
			
			// Return true if unresolved version change nodes/change detail nodes exist and false otherwise
			for (VersionableChangeNode node : versionableNode.getChildVersionableChangeNodes()) {
				if (!node.isResolved())
					return true;
			}
			for (AbstractChangeDetailNode node : versionableNode.getChildChangeDetailNodes()) {
				if (!node.isResolved())
					return true;
			}
			return false;
		} else if (element instanceof AbstractChangeDetailNode) {
			return false;
		}
        // Still false here, which is the answer for unknown types such as the message string.
        return hasChildren;
    }

	public void dispose() {
	}

	/**
	 * Any other input, including null, leaves fInput at its previous value.
	 */
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		if (newInput instanceof CurrentPortDetailsContentProviderInput) {
			fInput = (CurrentPortDetailsContentProviderInput)newInput;		
		}
	}
	
	
}
