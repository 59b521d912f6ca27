/*
 * Wraps remote activities of the change model as change set wrappers, and offers the same
 * conversions as static helpers. getAdapter serves three wrapper types. Every conversion returns
 * null when the activity has no change set, and the namespace-based ones also when getNamespaceFor
 * finds no workspace or baseline. getNamespaceFor is the shared step that places an activity's
 * change set in its workspace or baseline and its component.
 */
package com.ibm.team.internal.filesystem.ui.adapters;

import com.ibm.team.filesystem.client.internal.namespace.ItemNamespace;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IActivitySource;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IComponentSyncContext;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IFileSystemWorkItem;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IRemoteActivity;
import com.ibm.team.filesystem.rcp.core.internal.changes.util.ChangeSetNode;
import com.ibm.team.filesystem.ui.wrapper.ChangeSetInContextWrapper;
import com.ibm.team.filesystem.ui.wrapper.ChangeSetWithLinksWrapper;
import com.ibm.team.filesystem.ui.wrapper.ChangeSetWrapper;
import com.ibm.team.links.common.ILink;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.rcp.ui.internal.utils.EclipseAdapterFactory;
import com.ibm.team.scm.common.IChangeSet;
import com.ibm.team.scm.common.IContextHandle;
import com.ibm.team.scm.common.IWorkspace;
import com.ibm.team.scm.common.internal.util.NewCollection;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IAdapterFactory;

/**
 * All IRemote activities can in some way be treated as change sets 
 */
public class RemoteActivityAdapter extends EclipseAdapterFactory implements IAdapterFactory {

    @SuppressWarnings("unchecked")
    public Object getAdapter(final Object adaptableObject, final Class adapterType) {
        if (adaptableObject instanceof IRemoteActivity) {
            IRemoteActivity activity = (IRemoteActivity) adaptableObject;
            // A ChangeSetWrapper request gets the same in-context wrapper as a
            // ChangeSetInContextWrapper request, not the plain wrapper from
            // convertToChangeSetWrapper.
            if (adapterType == ChangeSetInContextWrapper.class) {
                return convertToChangeSetInContextWrapper(activity);
            } else if (adapterType == ChangeSetWithLinksWrapper.class) {
                return convertToChangeSetWithLinksWrapper(activity);
            } else if (adapterType == ChangeSetWrapper.class) {
                return convertToChangeSetInContextWrapper(activity);
            }
        }
        return null;
    }
    
    /**
     * Keeps the input's order and size: an activity without a change set yields a null entry
     * rather than being skipped.
     */
    public static List<ChangeSetWrapper> convertToChangeSetWrappers(List<IRemoteActivity> activities) {
        List<ChangeSetWrapper> result = NewCollection.arrayList();
        for (IRemoteActivity next: activities) {
            result.add(convertToChangeSetWrapper(next));
        }
        return result;
    }

    /**
     * Uses only the model's local repository, so unlike the other conversions it needs no
     * workspace or baseline.
     */
    public static ChangeSetWrapper convertToChangeSetWrapper(IRemoteActivity activity) {
        ITeamRepository repo = activity.getActivitySource().getModel().localTeamRepository();
        IChangeSet changeSet = activity.getChangeSet();
        return changeSet != null ? new ChangeSetWrapper(
                repo, changeSet) : null;
    }

    public static ChangeSetInContextWrapper convertToChangeSetInContextWrapper(
            IRemoteActivity activity) {
        ItemNamespace namespace = getNamespaceFor(activity);
        IChangeSet changeSet = activity.getChangeSet();
        return (changeSet != null && namespace != null) ? new ChangeSetInContextWrapper(namespace, changeSet) : null;
    }
    
    public static ChangeSetWithLinksWrapper convertToChangeSetWithLinksWrapper(
            IRemoteActivity activity) {
        IChangeSet changeSet = activity.getChangeSet();
        if (changeSet == null) return null;
        
        // Collects one link per work item, in the order the activity lists them.
        List<IFileSystemWorkItem> linkProxies = activity.getWorkItems();
        List<ILink> links = new ArrayList<ILink>();
        for (IFileSystemWorkItem link : linkProxies) {
            links.add(link.getLink());
        }
        ItemNamespace namespace = getNamespaceFor(activity);
        
        return namespace != null ? new ChangeSetWithLinksWrapper(namespace, changeSet, links) : null;
    }

	public static ItemNamespace getNamespaceFor(IRemoteActivity activity) {
		IActivitySource source = activity.getActivitySource();
		IComponentSyncContext context = source.getModel();
		IWorkspace workspace = source.getWorkspace();
		// The workspace is preferred as the context; the baseline is read only when there is no
		// workspace, and with neither the namespace is null.
		IContextHandle connectionHandle = (workspace != null) ? workspace : source.getBaseline();
		ITeamRepository repo = context.localTeamRepository();
		
		// A ChangeSetNode supplies its own team place's repository, which replaces the model's
		// local one.
		if (activity instanceof ChangeSetNode) {
		    repo = ((ChangeSetNode)activity).teamPlace.teamRepository();
		}
		
		ItemNamespace namespace = connectionHandle != null ? ItemNamespace.getNamespace(
		        repo, connectionHandle, context.getComponent()) : null;
		return namespace;
	}

}
