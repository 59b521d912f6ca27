/*
 * Adapts history entries and port nodes to change-set wrappers. History entries can also adapt to
 * their target file wrapper or their baseline. For a history entry, the existing wrapper or
 * baseline is returned. For port nodes, a new wrapper is built on each call from the node's
 * repository, or from the namespace of its workspace connection and component. Combinations that
 * match nothing return null.
 */
package com.ibm.team.internal.filesystem.ui.adapters;

import com.ibm.team.filesystem.client.internal.namespace.ItemNamespace;
import com.ibm.team.filesystem.rcp.core.internal.changes.ports.model.CurrentPortNode;
import com.ibm.team.filesystem.rcp.core.internal.changes.ports.model.PendingPortNode;
import com.ibm.team.filesystem.ui.configuration.IHistoryEntry;
import com.ibm.team.filesystem.ui.wrapper.AbstractFileSystemItemWrapper;
import com.ibm.team.filesystem.ui.wrapper.ChangeSetInContextWrapper;
import com.ibm.team.filesystem.ui.wrapper.ChangeSetWrapper;
import com.ibm.team.filesystem.ui.wrapper.FileItemWrapper;
import com.ibm.team.repository.rcp.ui.internal.utils.EclipseAdapterFactory;
import com.ibm.team.scm.common.IBaseline;

import org.eclipse.core.runtime.IAdapterFactory;

public class ChangeSetWrapperAdapter extends EclipseAdapterFactory implements IAdapterFactory {

    @
    Override
    public Object getAdapter(Object adaptableObject, Class adapterType) {
        if (adaptableObject instanceof IHistoryEntry) {
            IHistoryEntry historyEntry = (IHistoryEntry) adaptableObject;
            ChangeSetWrapper csw = historyEntry.getChangeSet();
            
            // The instanceof tests also reject a null wrapper. An entry with no change set
            // therefore falls through, and the method returns null.
            if (adapterType == ChangeSetInContextWrapper.class && csw instanceof ChangeSetInContextWrapper)
                return csw;

            if (adapterType == ChangeSetWrapper.class && csw instanceof ChangeSetWrapper) 
                return csw;
            
            if (adapterType == FileItemWrapper.class) {
                AbstractFileSystemItemWrapper target = historyEntry.getTargetItem();
                // Only file targets adapt. Folders and other item wrappers give no adapter.
                if (target != null && target instanceof FileItemWrapper)
                    return target;
            }
            // A baseline is returned only when the entry says it is one.
            if (adapterType == IBaseline.class && historyEntry.isBaseline())
                return historyEntry.getBaseline();
            
            
        } 
        
        

        // The history-entry branch does not return when nothing matches, so control continues
        // through these later checks.
        if (adaptableObject instanceof CurrentPortNode) {
            CurrentPortNode currentPortNode = (CurrentPortNode) adaptableObject;
            // A current port node with no source change set gives no adapter.
            if (currentPortNode.getPortSourceChangeSet() != null) {
                if (adapterType == ChangeSetInContextWrapper.class) {
                    // The in-context wrapper gets its namespace from the node's workspace
                    // connection and component. The plain wrapper below needs only the repository.
                    return new ChangeSetInContextWrapper(ItemNamespace.getNamespace(currentPortNode.getWorkspaceConnection(), currentPortNode.getComponent()), currentPortNode
                            .getPortSourceChangeSet());
                } else if (adapterType == ChangeSetWrapper.class) {
                    return new ChangeSetWrapper(currentPortNode.getRepository(), currentPortNode.getPortSourceChangeSet());
                }
            }
        }

        // Pending nodes build their wrappers from getSourceChangeSet in the same two forms as
        // current port nodes.
        if (adaptableObject instanceof PendingPortNode) {
            PendingPortNode pendingPortNode = (PendingPortNode) adaptableObject;
            if (adapterType == ChangeSetInContextWrapper.class) {
                return new ChangeSetInContextWrapper(ItemNamespace.getNamespace(pendingPortNode.getWorkspaceConnection(), pendingPortNode.getComponent()), pendingPortNode
                        .getSourceChangeSet());
            } else if (adapterType == ChangeSetWrapper.class) {
                return new ChangeSetWrapper(pendingPortNode.getRepository(), pendingPortNode.getSourceChangeSet());
            }
        }
        return null;
    }
}
