/*
 * Supplies the tree for the current port output view. For a PortsNode input, the single root is
 * the outgoing activity whose change set is the current port's target, or a placeholder message
 * when there is no current port. An activity expands into its subcomponent changes, folders, work
 * items and OSLC links, and a folder expands into its changes. getParent walks these links back
 * up, using the input stored by inputChanged as the parent of activities.
 */
package com.ibm.team.internal.filesystem.ui.editors.port;

import com.ibm.team.filesystem.rcp.core.internal.changes.model.ComponentSyncUtil;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IComponentSyncContext;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IOutgoingActivityFolder;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IOutgoingRemoteActivity;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IOutgoingRemoteChangeSummary;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.ISubcomponentChange;
import com.ibm.team.filesystem.rcp.core.internal.changes.ports.model.CurrentPortNode;
import com.ibm.team.filesystem.rcp.core.internal.changes.ports.model.PortsNode;
import com.ibm.team.filesystem.rcp.core.internal.changes.util.ComponentSyncModel;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.common.IChangeSetHandle;
import com.ibm.team.scm.common.IComponent;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

public class CurrentPortOutputContentProvider implements ITreeContentProvider {

	/**
	 * This field is set only by inputChanged, and getParent returns it as the parent of outgoing
	 * activities.
	 */
	private PortsNode fInput;

	public Object[] getElements(Object inputElement)
	{
		// The root elements are exactly the children of the input.
		return getChildren(inputElement);
	}

	@Override
	public Object[] getChildren(Object parentElement)
	{
		if (parentElement instanceof PortsNode){
			PortsNode portsNode = (PortsNode) parentElement;
			// When there is no current port, the message string itself is returned as the only
			// root element.
			if (portsNode == null || portsNode.getChildCurrentPortContainerNode().getChildCurrentPortNode() == null) {
				return new Object[] { Messages.CurrentPortOutputContentProvider_NO_CURRENT_PORT_NODE };
			}

			CurrentPortNode currentPort = portsNode.getChildCurrentPortContainerNode().getChildCurrentPortNode();
			IChangeSetHandle portTarget = currentPort.getPortTargetChangeSet();

			IWorkspaceConnection workspace = portsNode.getWorkspaceConnection();
			IComponent component = portsNode.getComponent();

			// Only the first sync context for the workspace and component is searched.
			IComponentSyncContext[] contexts = ComponentSyncModel.getInstance().getComponentSyncContexts(workspace,
					component);
			if (contexts.length > 0) {
				IComponentSyncContext context = contexts[0];
				if (context != null) {
					for (Object activity : context.getOutgoingActivitySource().getActivities()) {
						if (activity instanceof IOutgoingRemoteActivity) {
							IOutgoingRemoteActivity outgoingActivity = (IOutgoingRemoteActivity) activity;
							// Activities are matched to the port target by change set item id, and
							// only the first match is returned. If none matches, control falls
							// through to the empty array at the end of the method.
							if (portTarget != null && portTarget.sameItemId(outgoingActivity.getChangeSetHandle())) {
								return new Object[] { outgoingActivity };
							}
						}
					}
				}
			}
		} else if (parentElement instanceof IOutgoingRemoteActivity){
			IOutgoingRemoteActivity activity = (IOutgoingRemoteActivity)parentElement;

			// The lists are added in this order: subcomponent changes, folders, work items, then
			// links. The viewer's comparator then reorders them by category.
			List subcomponentChanges = activity.getSubcomponentChanges();
			List folders = activity.getFolders();
			List workItems = activity.getWorkItems();
			List calmLinks = activity.getOslcLinks();

			List<Object> children = new ArrayList<Object>();
			children.addAll(subcomponentChanges);
			children.addAll(folders);
			children.addAll(workItems);
			children.addAll(calmLinks);
			return children.toArray();
		}else if(parentElement instanceof IOutgoingActivityFolder){
			IOutgoingActivityFolder folder = (IOutgoingActivityFolder)parentElement;
			return folder.getChanges().toArray();
		}else if(parentElement instanceof IOutgoingRemoteChangeSummary){
			return new Object[0];
		}
		return new Object[0];
	}

	@Override
	public Object getParent(Object element)
	{
		if(element instanceof PortsNode){
			return null;
		}else if(element instanceof IOutgoingRemoteActivity){
            // An activity's parent is the current input rather than anything read from the
            // activity itself.
            return fInput;
        }else if(element instanceof ISubcomponentChange){
            ISubcomponentChange change = (ISubcomponentChange)element;
            return change.getRemoteActivity();
        }else if(element instanceof IOutgoingActivityFolder){
			IOutgoingActivityFolder folder = (IOutgoingActivityFolder)element;
			return folder.getParent();
		}else if(element instanceof IOutgoingRemoteChangeSummary){
			IOutgoingRemoteChangeSummary change = (IOutgoingRemoteChangeSummary)element;
			// The change's folder is looked up through ComponentSyncUtil instead of being read
			// from the change.
			return ComponentSyncUtil.findFolder(change);
		}
		return null;
	}

	public boolean hasChildren(Object element)
	{
		if(element instanceof PortsNode){
			// A PortsNode always reports children, even when all it will show is the placeholder
			// message.
			return true;
		}else if(element instanceof IOutgoingRemoteActivity){
			IOutgoingRemoteActivity activity = (IOutgoingRemoteActivity)element;

			// Only accessible folders count here. An activity with no counted children still shows
			// as expandable while its source model reports it as active.
			if (activity.getSubcomponentChanges().size() > 0 || activity.getOslcLinks().size() > 0 || activity.getWorkItems().size() > 0 || ComponentSyncUtil.getAccessibleFolders(activity).size() != 0 || activity.getActivitySource().getModel().isActive(activity))
			{
				return true;
			}
			return false;
		}else if(element instanceof IOutgoingActivityFolder){
			// Folders always report children without checking their change list, so an empty
			// folder shows an expander that opens to nothing.
			return true;
		}else if(element instanceof IOutgoingRemoteChangeSummary){
			return false;
		}
		return false;
	}

	public void inputChanged(Viewer viewer, Object oldInput, Object newInput)
	{
		// Any other input type leaves the previous input in place.
		if(newInput instanceof PortsNode){
			fInput = (PortsNode)newInput;
		}
	}

	public void dispose()
	{
	}
}
