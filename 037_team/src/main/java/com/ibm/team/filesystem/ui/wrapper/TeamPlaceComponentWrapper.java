/*
 * Marks a workspace component wrapper whose connection is a stream, and rejects any other
 * connection at construction.
 */
package com.ibm.team.filesystem.ui.wrapper;

import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.common.IComponent;

import org.eclipse.core.runtime.Assert;

/**
 * A wrapper for {@link WorkspaceComponentWrapper} linked to a team place.
 *
 */
public class TeamPlaceComponentWrapper extends WorkspaceComponentWrapper {

    /**
     * The superclass rejects a null connection before isStream is called here;
     * WorkspaceComponentWrapper.newWrapper picks this class only for streams.
     */
    protected TeamPlaceComponentWrapper(IWorkspaceConnection workspaceConnection, IComponent component) {
        super(workspaceConnection, component);
        Assert.isTrue(workspaceConnection.isStream(), "The workspace connection must be a stream");
    }


}
