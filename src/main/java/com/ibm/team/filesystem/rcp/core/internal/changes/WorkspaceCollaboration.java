/*
 * Holds a default incoming and outgoing connection for a workspace, plus per-component overrides
 * keyed by each component's item id. Lookups by component return that component's override if one
 * exists, otherwise the matching default. Setting an override to null or to a facade equal to the
 * default removes the entry, so the maps keep only overrides that differ. Resetting either default
 * clears both override maps and returns the connection of the replaced default.
 */
package com.ibm.team.filesystem.rcp.core.internal.changes;

import com.ibm.team.filesystem.client.internal.utils.ConnectionFacade;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.scm.client.IConnection;
import com.ibm.team.scm.common.IComponentHandle;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IProgressMonitor;

public class WorkspaceCollaboration {
    
    private ConnectionFacade      incomingCollaboration;
    private ConnectionFacade      outgoingCollaboration;
    
    /**
     * Override maps keyed by component item id; the setters keep an entry only while its facade is
     * non-null and not equal to the matching default.
     */
    private final Map<UUID, ConnectionFacade> incomingComponentCollaborations = new HashMap<UUID, ConnectionFacade>();
    private final Map<UUID, ConnectionFacade> outgoingComponentCollaborations = new HashMap<UUID, ConnectionFacade>();
    
    public WorkspaceCollaboration(ConnectionFacade incomingDesc, ConnectionFacade outgoingDesc) {
        Assert.isNotNull(incomingDesc);
        Assert.isNotNull(outgoingDesc);
        this.incomingCollaboration = incomingDesc;
        this.outgoingCollaboration = outgoingDesc;
    }
    
    /**
     * The asserts run before wrapping, so a null connection fails here rather than producing a
     * facade around null.
     */
    public WorkspaceCollaboration(IConnection incomingDesc,IConnection outgoingDesc) {
        Assert.isNotNull(incomingDesc);
        Assert.isNotNull(outgoingDesc);
        incomingCollaboration = new ConnectionFacade(incomingDesc);
        outgoingCollaboration = new ConnectionFacade(outgoingDesc);
    }
    
    public ConnectionFacade getIncomingCollaboration() {
        return incomingCollaboration;
    }
    
    public ConnectionFacade getOutgoingCollaboration() {
        return outgoingCollaboration;
    }
    
    public void setIncomingComponentCollaboration(IComponentHandle component, ConnectionFacade descriptor) {
        // A null descriptor, or one equal to the default, deletes any override so the lookup falls
        // back to the default; e.g. passing the default facade itself for component X removes X's
        // entry instead of storing a duplicate.
        if (descriptor != null && !descriptor.equals(incomingCollaboration)) {
            incomingComponentCollaborations.put(component.getItemId(), descriptor);
        } else {
            incomingComponentCollaborations.remove(component.getItemId());
        }
    }

    public void setOutgoingComponentCollaboration(IComponentHandle component, ConnectionFacade descriptor) {
        if (descriptor != null && !descriptor.equals(outgoingCollaboration)) {
            outgoingComponentCollaborations.put(component.getItemId(), descriptor);
        } else {
            outgoingComponentCollaborations.remove(component.getItemId());
        }
    }
    
    /**
     * Replaces the incoming collaboration
     * Any componentCollaboration data will be cleared
     * @return old collaboration that has been replaced
     */
    public IConnection resetIncomingCollaboration(IConnection newCollaboration, IProgressMonitor monitor) {
        IConnection old;
        try {
            // A failure while fetching the old connection is swallowed and null is returned in its
            // place, so the reset still completes.
            old = incomingCollaboration.getConnection(monitor);
        } catch (TeamRepositoryException e) {
            old = null;
        }
        // clear componentCollaboration data
        incomingComponentCollaborations.clear();
        outgoingComponentCollaborations.clear();
        // set new collaboration
        incomingCollaboration = null;
        if(newCollaboration != null) {
            incomingCollaboration = new ConnectionFacade(newCollaboration);
        }
        return old;
    }
    
    /**
     * Replaces the outgoing collaboration
     * Any componentCollaboration data will be cleared
     * @return old collaboration that has been replaced
     */
    public IConnection resetOutgoingCollaboration(IConnection newCollaboration, IProgressMonitor monitor) {
        // Get old collaboration
        IConnection old;
        try {
            // As with the incoming reset, a failed fetch yields null rather than aborting the
            // replacement.
            old = outgoingCollaboration.getConnection(monitor);
        } catch (TeamRepositoryException e) {
            old = null;
        }
        // clear componentCollaboration data
        incomingComponentCollaborations.clear();
        outgoingComponentCollaborations.clear();
        // set new collaboration
        outgoingCollaboration = null;
        if(newCollaboration != null) {
            outgoingCollaboration = new ConnectionFacade(newCollaboration);
        }
        return old;
    }
    
    public ConnectionFacade getIncomingCollaboration(IComponentHandle component) throws TeamRepositoryException {
        // An override takes precedence; with none, the default is returned, which may be null
        // after a reset with null.
        ConnectionFacade collaboration = incomingComponentCollaborations.get(component.getItemId());
        return collaboration != null ? collaboration : incomingCollaboration;
    }

    public ConnectionFacade getOutgoingCollaboration(IComponentHandle component) throws TeamRepositoryException {
        ConnectionFacade collaboration = outgoingComponentCollaborations.get(component.getItemId());
        return collaboration != null ? collaboration : outgoingCollaboration;
    }
    
    public void setIncomingComponentCollaboration(IComponentHandle component, IConnection connection) {
        // A null connection maps to a null facade, which removes the override; otherwise a fresh
        // facade is built and compared against the default by equals.
        setIncomingComponentCollaboration(component, connection == null ?  (ConnectionFacade) null : new ConnectionFacade(connection));
    }
    
    public void setOutgoingComponentCollaboration(IComponentHandle component, IConnection connection) {
        // Same mapping for the outgoing side: null removes the override, otherwise a new facade is
        // stored unless it equals the outgoing default.
        setOutgoingComponentCollaboration(component, connection == null ? (ConnectionFacade) null : new ConnectionFacade(connection));
    }
    
}
