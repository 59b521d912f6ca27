/*
 * Describes a component added to or removed from a remote activity as a subcomponent. It gives the
 * handle and the resolved component, plus flags for whether the component is inaccessible, missing
 * from the workspace or in the stream.
 */
package com.ibm.team.filesystem.rcp.core.internal.changes.model;

import com.ibm.team.filesystem.common.changemodel.FileChange;
import com.ibm.team.foundation.rcp.core.IModelAccessor;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IComponentHandle;

public interface ISubcomponentChange extends IModelAccessor {

    /**
     * Only two kinds exist, so a subcomponent change is either an addition or a removal.
     */
    public enum ChangeType {
        Addition, Removal
    }

    IRemoteActivity getRemoteActivity();
    
    IComponentHandle getComponentHandle();

    IComponent getComponent();

    ChangeType getChangeType();

    FileChange getSubComponentInfoChange();

    boolean isComponentInaccessible();

    boolean isComponentMissingFromWorkspace();
    
    boolean isInStream();
    
    /**
     * 
     * @return the workspace connection for the RemoteActivity that contains this
     *         subcomponent change.
     */
    IWorkspaceConnection getContainingWorkspaceConnection();
}
