/*
 * Pairs a snapshot, held by the superclass, with the workspace connection it is viewed in, and
 * resolves the workspace from that connection on each call. Equality adds a comparison of the
 * connections to the superclass check.
 */
package com.ibm.team.filesystem.ui.wrapper;

import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.common.IBaselineSet;
import com.ibm.team.scm.common.IWorkspace;

import org.eclipse.jface.util.Util;

/**
 * Wrap a logical relationship between an {@link IWorkspace} and an {@link IBaselineSet}.
 * 
 * @see IWorkspace
 * @see IBaselineSet
 */
public class SnapshotWrapper extends RawSnapshotWrapper {

    private IWorkspaceConnection workspaceConnection;

    public SnapshotWrapper(IWorkspaceConnection workspaceConn, IBaselineSet bset) {
        super(bset);
        this.workspaceConnection = workspaceConn;
    }
    
    public  IWorkspace getWorkspace() {
        return workspaceConnection.getResolvedWorkspace();
    }

    public IWorkspaceConnection getWorkspaceConnection() {
        return workspaceConnection;
    }
    
    @Override
    public boolean equals(Object obj) {
        if (!super.equals(obj)) {
            return false;
        }
        
        if (! (obj instanceof SnapshotWrapper)) {
            return false;
        }
        
        SnapshotWrapper other = (SnapshotWrapper)obj;
        
        // Util.equals treats two null connections as equal, so two wrappers of one snapshot that
        // both lack a connection still match.
        if (!Util.equals(this.workspaceConnection, other.workspaceConnection)) {
            return false;
        }
    
        if (!super.equals(obj)) {
            return false;
        }
        
        return true;
    }

}
